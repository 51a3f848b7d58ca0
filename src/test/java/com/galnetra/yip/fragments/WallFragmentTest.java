/*
 * Tests the main wall tab. It covers syncing a post saved on the stub back end into WallDao and
 * its list row, paging stored rows into the list as it is scrolled to the end, and reading wall
 * and comment responses whose authors lack a name or a photo id. WallTestCase helpers upload
 * resources, save records and start MainActivity on tab 1. waitFor polls until the background sync
 * has stored the post before any row is read. The text helper is shared with WallCommentsTest for
 * reading a TextView inside a row.
 */
package com.galnetra.yip.fragments;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetra.yip.MainActivity;
import com.galnetra.yip.R;
import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.utils.ServerConfig;
import com.syverio.holder.ItemViewHolder;

import com.galnetra.yip.data.wall.WallComment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WallFragmentTest extends WallTestCase {

	@Test
	public void syncSavesAndShowsChangedPosts() throws Exception {
		String photo = upload("face.png", new byte[] {1, 2, 3});
		String poster = newUser("Bo Poster", photo);
		String image = upload("view.jpg", new byte[] {4, 5, 6});
		// Posts an image (content type "2") with every field the row shows, so each one can be
		// checked against its view.
		String id = save(new JSONObject().put("WallMaster-category", "general").put("WallMaster-contentType", "2")
				.put("WallMaster-photoResourceID", image).put("WallMaster-desc", "Sunset").put("WallMaster-subj", "Evening")
				.put("WallMaster-url", "http://example.com/sun").put("WallMaster-uploadedBy", poster)
				.put("WallMaster-size", "0.5").put("WallMaster-uploadedOn", now()));
		// A comment flagged isLike counts as an up vote, not as a comment, so the counters are
		// expected to read "1 0 0".
		save(new JSONObject().put("WallComments-comment", "1").put("WallComments-isLike", true)
				.put("WallComments-parentId", id).put("WallComments-createdBy", poster));
		MainActivity main = startMain(1);
		waitFor(() -> WallDao.getInstance().getItem(id) != null);
		WallItem item = WallDao.getInstance().getItem(id);
		assertEquals(poster, item.getItemFrom());
		assertEquals(photo, item.getUserPhoto());
		View row = row(main.wall.wallList, id);
		assertEquals("Bo Poster", text(row, R.id.name));
		assertEquals("Evening", text(row, R.id.txtStatusMsg));
		assertEquals("http://example.com/sun", text(row, R.id.txtUrl).trim());
		assertEquals("0.5", text(row, R.id.txtSize));
		assertFalse(text(row, R.id.timestamp).isEmpty());
		// The feed image URL is the resource base URL followed by the uploaded resource id.
		assertEquals(ServerConfig.resourceUrl + image, ((ItemViewHolder) row.getTag()).feedImage.getUrl());
		assertEquals(View.VISIBLE, row.findViewById(R.id.profilewallPic).getVisibility());
		assertEquals("1 0 0", text(row, R.id.upcount) + " " + text(row, R.id.downcount) + " " + text(row, R.id.commentscount));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void storedRowsArePagedInAtTheEndOfTheList() throws Exception {
		long now = System.currentTimeMillis();
		app.onCreate();
		// Stores twelve posts one minute apart, with the newest first; page0 is a video and the
		// rest are text posts.
		for (int i = 0; i < 12; i++) {
			WallItem item = new WallItem();
			item.setWallItemId("page" + i);
			item.setContentType(i == 0 ? "1" : "3");
			item.setContentId("clip" + i);
			item.setDescription("post " + i);
			item.setItemFrom("1");
			item.setUploadedOn(new Date(now - i * 60000));
			WallDao.getInstance().saveItem(item);
		}
		// Sets the last sync to one hour after every stored post.
		WallDao.getInstance().setLastSync(new Date(now + 3600000));
		MainActivity main = startMain(1);
		ListView list = main.wall.wallList;
		// Only the first 5 stored rows are shown at startup.
		assertEquals(5, main.wall.adapter.getCount());
		// a video's download started first
		row(list, "page0").findViewById(R.id.feedImage1).performClick();
		// Each round scrolls to the last row and idles for 1100 ms so the next page can load; five
		// rounds are enough to reach all 12 rows.
		for (int i = 0; i < 5; i++) {
			list.setSelection(list.getCount() - 1);
			idle(1100);
		}
		assertEquals(12, main.wall.adapter.getCount());
		// a row whose post is no longer stored is drawn from the list's own entry
		WallDao.getInstance().deleteItem("page11");
		assertEquals("post 11", text(row(list, "page11"), R.id.detailMsg));
	}

	@Test
	public void postsAndCommentsOfAnAuthorWithoutNameOrPhotoIdAreRead() throws Exception {
		MainActivity main = startMain(1);
		String id = "author" + System.currentTimeMillis();
		// Every field is set to the id so the post can be parsed. The author entry under
		// userphotos has only a photoid and no name.
		JSONObject post = new JSONObject().put("WallMaster-uploadedOn", "1").put("WallMaster-changedOn", "1");
		for (String field : new String[] {"id", "category", "contentType", "url", "photoResourceID", "desc", "uploadedBy", "size", "subj"}) {
			post.put("WallMaster-" + field, id);
		}
		JSONObject nameless = new JSONObject().put(id, new JSONObject().put("photoid", "p"));
		// Feeds the response straight into handleWallResponse, with the wall fragment as its
		// second argument, skipping the network.
		main.wall.handleWallResponse(new JSONObject().put("data", new JSONArray().put(post)).put("userphotos", new JSONArray().put(nameless)), main.wall);
		// The photo id must be stored even though the author has no name.
		assertEquals("p", WallDao.getInstance().getItem(id).getUserPhoto());

		JSONObject comment = new JSONObject().put("WallComments-comment", "Nice").put("WallComments-parentId", id)
				.put("WallComments-createdBy", id).put("WallComments-createdOn", "1");
		// This author entry has a name but no photoid, and the comment listener must still fill in
		// the name.
		JSONObject photoless = new JSONObject().put(id, new JSONObject().put("name", "Bo Poster"));
		List<WallComment> comments = new ArrayList<WallComment>();
		// Builds the listener with the post's row holder, taken from the row's tag, and calls
		// onResponse directly.
		new CommentsResponseListener(main.wall, id, comments, WallDao.getInstance().getItem(id), (ItemViewHolder) row(main.wall.wallList, id).getTag())
				.onResponse(new JSONObject().put("data", new JSONArray().put(comment)).put("userphotos", new JSONArray().put(photoless)));
		assertEquals("Bo Poster", comments.get(0).getName());
	}
}
