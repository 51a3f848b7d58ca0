/*
 * Checks the wall's comment dialog and the comment row adapter. The first test seeds a text post
 * with two comments and opens the CommentsFragment dialog from the post's row. It then checks that
 * comments are listed newest first, that a sent comment raises the post's count, and that smileys
 * picked from a grid dialog are sent as text codes. volleyThreads is compared before and after
 * opening and sending, so neither step may leave extra threads running. The second test feeds a
 * single reused row view through one CommentAdapter for four records, to check that each row shows
 * only its own name and text.
 */
package com.galnetra.yip.fragments;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galnetra.yip.MainActivity;
import com.galnetra.yip.R;
import com.galnetra.yip.comments.CommentsFragment;
import com.galnetra.yip.data.wall.WallComment;
import com.galnetra.yip.data.wall.WallDao;
import com.syverio.adapter.CommentAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WallCommentsTest extends WallTestCase {

	@Test
	public void commentsListNewestFirstAndANewOneWithASmileyCounts() throws Exception {
		String poster = newUser("Bo Poster", null);
		String id = post(poster, "3", null, "Comment me");
		for (String text : new String[] {"first", "second"}) {
			save(new JSONObject().put("WallComments-comment", text).put("WallComments-parentId", id).put("WallComments-createdBy", poster));
			// The pause gives the two comments distinct creation times, so "second" is reliably
			// the newest and listed first.
			Thread.sleep(5);
		}
		MainActivity main = startMain(1);
		waitFor(() -> WallDao.getInstance().getItem(id) != null);
		assertEquals(2, WallDao.getInstance().getItem(id).getCommentsCount());
		long threads = volleyThreads();
		row(main.wall.wallList, id).findViewById(R.id.Comment).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals(threads, volleyThreads());
		// The dialog is found through its fragment tag "NoticeDialogFragment".
		Dialog dialog = ((CommentsFragment) main.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment")).getDialog();
		ListView comments = (ListView) dialog.findViewById(R.id.commentsListView);
		waitFor(() -> comments.getAdapter() != null);
		assertEquals(2, comments.getAdapter().getCount());
		assertEquals("second", ((WallComment) comments.getAdapter().getItem(0)).getText());

		EditText text = (EditText) dialog.findViewById(R.id.chat_message);
		// One smiley followed by "hi" leaves one ImageSpan in the field; the comment is sent as
		// ":-)" followed by three spaces and then "hi".
		smiley(dialog, 0);
		text.append("hi");
		assertEquals(1, text.getText().getSpans(0, text.length(), ImageSpan.class).length);
		dialog.findViewById(R.id.chat_send_button).performClick();
		assertEquals(threads, volleyThreads());
		// The new comment is expected at the top of the list right after the click, before the
		// back end has counted it.
		assertEquals(":-)   hi", ((WallComment) comments.getAdapter().getItem(0)).getText());
		waitFor(() -> WallDao.getInstance().getItem(id).getCommentsCount() == 3);
		// Index 2 is taken as the newly sent comment, which relies on query returning comments in
		// creation order.
		JSONObject sent = query("WallComments", "parentId", id).getJSONObject(2);
		assertEquals(":-)   hi", sent.getString("WallComments-comment"));
		assertEquals(me.getOyeUserId(), sent.getString("WallComments-createdBy"));

		// edits before, after and between smileys; the dialog is closed before the answer comes
		text.append("to");
		// Because the field is empty after sending, the edits trace as follows: "to", then smiley
		// 1 at the end, then "Up " at the front, then an "x" that is added and removed, then
		// smiley 0 at the front. The result is sent as ":-)   Up to:-(   ".
		text.setSelection(2);
		smiley(dialog, 1);
		text.getText().insert(0, "Up ");
		text.append("x");
		text.getText().delete(text.length() - 1, text.length());
		text.setSelection(0);
		smiley(dialog, 0);
		assertEquals(2, text.getText().getSpans(0, text.length(), ImageSpan.class).length);
		dialog.findViewById(R.id.chat_send_button).performClick();
		((CommentsFragment) main.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment")).dismiss();
		// The fragment is dismissed before the back end answers, and the fourth comment must still
		// be counted.
		main.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> WallDao.getInstance().getItem(id).getCommentsCount() == 4);
		assertEquals(":-)   Up to:-(   ", query("WallComments", "parentId", id).getJSONObject(3).getString("WallComments-comment"));
	}

	/**
	 * Opens the smiley picker from the insert button, takes the GridView as the first child of the
	 * latest dialog's content, and clicks the given position.
	 */
	static void smiley(Dialog comments, int position) {
		comments.findViewById(R.id.chat_insert_button).performClick();
		GridView smileys = (GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		smileys.performItemClick(null, position, 0);
	}

	@Test
	public void reusedRowsShowTheNameAndTextOfTheirOwnComment() throws Exception {
		// The null name checks the fallback "unknown". The last two records are marked disliked
		// and liked, and are expected to show as ":-( disliked by" and ":-) liked by" lines.
		String[] notes = {"Bo Poster", "Cy", "Di", null};
		List<WallComment> records = new ArrayList<WallComment>();
		for (int i = 0; i < notes.length; i++) {
			WallComment record = new WallComment();
			record.setName(notes[i]);
			record.setText("comment " + i);
			record.setDate(new Date());
			record.setDisliked(i == 2);
			record.setLiked(i == 3);
			records.add(record);
		}
		CommentAdapter adapter = new CommentAdapter(app, R.layout.wi_comments_line_view, records);
		View row = null;
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < records.size(); i++) {
			// Passes the previous row back in as convertView, so any field the adapter failed to
			// reset would show an earlier record's value.
			row = adapter.getView(i, row, null);
			shown.add(WallFragmentTest.text(row, R.id.commentorname) + "|" + WallFragmentTest.text(row, R.id.textCommentsWallItem));
		}
		assertEquals("[Bo|comment 0, Cy|comment 1, Di| :-( disliked by Di, unknown|  :-) liked by unknown]", shown.toString());
	}
}
