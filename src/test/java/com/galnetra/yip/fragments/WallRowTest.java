/*
 * Drives the wall list on the main screen against the stub back end. Each test puts posts on the
 * back end with the WallTestCase helpers, starts the main screen on tab 1 and waits until the item
 * reaches WallDao. It then clicks a view inside the item's row and checks three things: the local
 * item, the row's text and, through query, the records the back end holds. The signed-in user is
 * `me`, which startMain creates unless a test sets it first.
 */
package com.galnetra.yip.fragments;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.galnetra.yip.MainActivity;
import com.galnetra.yip.R;
import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.persistence.UserProfile;

import org.junit.Test;

public class WallRowTest extends WallTestCase {

	@Test
	public void likeAndDislikeCountOnceEachHereAndOnTheBackEnd() throws Exception {
		String id = post(newUser("Bo Poster", null), "3", null, "Hello wall");
		MainActivity main = startMain(1);
		waitFor(() -> WallDao.getInstance().getItem(id) != null);
		// row() asks the adapter to draw each position with no view to reuse. The click reaches
		// the item through the ItemViewHolder in the row's tag.
		View row = row(main.wall.wallList, id);
		row.findViewById(R.id.likeimg).performClick();
		// The like is counted locally right after the click, with no wait. The dislike below is
		// waited for.
		assertEquals(1, WallDao.getInstance().getItem(id).getUps());
		assertEquals("1", ((TextView) row.findViewById(R.id.upcount)).getText().toString());
		row.findViewById(R.id.downimg).performClick();
		waitFor(() -> WallDao.getInstance().getItem(id).getDowns() == 1);
		assertEquals("1", ((TextView) row.findViewById(R.id.downcount)).getText().toString());
		// The back end keeps the counts under entity-prefixed keys. Ups is still 1 after the
		// dislike, so the dislike did not undo the like.
		waitFor(() -> query("WallMaster", "id", id).getJSONObject(0).getInt("WallMaster-downs") == 1);
		assertEquals(1, query("WallMaster", "id", id).getJSONObject(0).getInt("WallMaster-ups"));
		TextView downs = (TextView) row.findViewById(R.id.downcount);
		// Blanking the count lets the wait below see when the row is rebound. A second dislike
		// must then leave the count at 1.
		downs.setText("");
		long threads = volleyThreads();
		row.findViewById(R.id.downimg).performClick();
		main.wall.loadWall();
		// volleyThreads must report the same count after the repeated dislike and the reload.
		assertEquals(threads, volleyThreads());
		waitFor(() -> downs.getText().length() > 0);
		assertEquals("1", downs.getText().toString());
		assertEquals(1, WallDao.getInstance().getItem(id).getDowns());
		// Three clicks leave exactly two WallComments records under the post, so the repeated
		// dislike adds none.
		assertEquals(2, query("WallComments", "parentId", id).length());
	}


	@Test
	public void deleteRemovesTheRowAndOnlyAnOwnPostFromTheBackEnd() throws Exception {
		String other = post(newUser("Bo Poster", null), "3", null, "Not mine");
		// Setting `me` before startMain makes this second poster the session user. Its mobile is
		// built from the id's tail as startMain builds it.
		me = new UserProfile();
		me.setOyeUserId(newUser("Ann Lee", null));
		me.setMobile("+1555" + me.getOyeUserId().substring(6));
		String mine = post(me.getOyeUserId(), "3", null, "Mine");
		MainActivity main = startMain(1);
		waitFor(() -> WallDao.getInstance().getItem(mine) != null && WallDao.getInstance().getItem(other) != null);
		// Delete is clicked on both rows, but only the session user's own post should leave the
		// back end.
		row(main.wall.wallList, mine).findViewById(R.id.deleteWallButton).performClick();
		row(main.wall.wallList, other).findViewById(R.id.deleteWallButton).performClick();
		// Locally both items are gone at once, whoever posted them.
		assertNull(WallDao.getInstance().getItem(mine));
		assertNull(WallDao.getInstance().getItem(other));
		assertNull(row(main.wall.wallList, mine));
		waitFor(() -> query("WallMaster", "id", mine).length() == 0);
		// The other user's post still has its one record on the back end.
		assertEquals(1, query("WallMaster", "id", other).length());
	}

	@Test
	public void chatOpensWithThePoster() throws Exception {
		String poster = newUser("Bo Poster", null);
		String id = post(poster, "3", null, "Talk to me");
		MainActivity main = startMain(1);
		waitFor(() -> WallDao.getInstance().getItem(id) != null);
		row(main.wall.wallList, id).findViewById(R.id.startchat).performClick();
		// The click only queues the fragment transaction. Running it now lets the content
		// container be inspected.
		main.getSupportFragmentManager().executePendingTransactions();
		Fragment chat = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(chat instanceof ChatFragment);
		// The chat fragment gets the poster's id and display name as arguments.
		assertEquals(poster, chat.getArguments().getString("userid"));
		assertEquals("Bo Poster", chat.getArguments().getString("shownContactName"));
	}
}
