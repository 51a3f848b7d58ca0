package com.galnetra.yip.fragments;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galnetra.yip.MainActivity;
import com.galnetra.yip.R;
import com.galnetra.yip.comments.CommentsFragment;
import com.galnetra.yip.data.wall.DownloadRecord;
import com.galnetra.yip.data.wall.WallDao;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WallCommentsTest extends WallTestCase {

	@Test
	public void commentsListNewestFirstAndANewOneWithASmileyCounts() throws Exception {
		String poster = newUser("Bo Poster", null);
		String id = post(poster, "3", null, "Comment me");
		for (String text : new String[] {"first", "second"}) {
			save(new JSONObject().put("WallComments-comment", text).put("WallComments-parentId", id).put("WallComments-createdBy", poster));
			Thread.sleep(5);
		}
		MainActivity main = startMain(1);
		waitFor(() -> WallDao.getInstance().getItem(id) != null);
		assertEquals(2, WallDao.getInstance().getItem(id).getCommentsCount());
		row(main.wall.wallList, id).findViewById(R.id.Comment).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		Dialog dialog = ((CommentsFragment) main.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment")).getDialog();
		ListView comments = (ListView) dialog.findViewById(R.id.commentsListView);
		waitFor(() -> comments.getAdapter() != null);
		assertEquals(2, comments.getAdapter().getCount());
		assertEquals("second", ((DownloadRecord) comments.getAdapter().getItem(0)).getUri());

		EditText text = (EditText) dialog.findViewById(R.id.chat_message);
		dialog.findViewById(R.id.chat_insert_button).performClick();
		GridView smileys = (GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		smileys.performItemClick(null, 0, 0);
		text.append("hi");
		assertEquals(1, text.getText().getSpans(0, text.length(), ImageSpan.class).length);
		dialog.findViewById(R.id.chat_send_button).performClick();
		assertEquals(":-)   hi", ((DownloadRecord) comments.getAdapter().getItem(0)).getUri());
		waitFor(() -> WallDao.getInstance().getItem(id).getCommentsCount() == 3);
		JSONObject sent = query("WallComments", "parentId", id).getJSONObject(2);
		assertEquals(":-)   hi", sent.getString("WallComments-comment"));
		assertEquals(me.getCountry(), sent.getString("WallComments-createdBy"));
	}
}
