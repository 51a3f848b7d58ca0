/*
 * Seeds the schedulehistory table directly through the database helper and checks the stored
 * history two ways. ScheduleHistoryStore should return one entry per other user, newest first, and
 * ScheduleHistoryAdapter should render those entries. The session and MConnManager.currentUser are
 * both set to the same profile before any row is inserted or loaded.
 */
package com.syverio.scheduler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnetra.yip.R;
import com.galnetra.yip.YipTestCase;
import com.galnetra.yip.database.DatabaseHelper;
import com.galnetra.yip.persistence.UserProfile;
import com.syverio.messaging.ChatMessage;
import com.syverio.messaging.MConnManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ScheduleHistoryTest extends YipTestCase {

	@Test
	public void historyHasOneRowAPartnerNewestFirstAndSmileysBecomeImages() {
		UserProfile me = new UserProfile();
		me.setOyeUserId("me");
		app.setSession(me);
		MConnManager.currentUser = me;
		// Bob's two rows carry statuses READ and null, and the test expects a count of 1 for bob
		// and 0 for carol's single FUTURE row.
		insert("bob", "bob", "me", "Earlier", 500, "READ", "+15550001");
		insert("bob", "bob", "me", "Hi :-D there", 1000, null, "+15550001");
		insert("carol", "me", "carol", "lURL/sdcard/a.jpg", 2000, "FUTURE", null);

		List<ChatMessage> history = ScheduleHistoryStore.getInstance().loadHistory();
		assertEquals(2, history.size());
		// Carol's row at time 2000 sorts ahead of bob's newest at 1000. With a null mobile, her
		// expected display name equals her user id, while bob's is his mobile number.
		assertEquals("carol", history.get(0).getDisplayName());
		assertEquals(0, history.get(0).getCount());
		assertEquals("+15550001", history.get(1).getDisplayName());
		assertEquals(1, history.get(1).getCount());

		ScheduleHistoryAdapter adapter = new ScheduleHistoryAdapter(app, new ArrayList<ChatMessage>(history));
		FrameLayout parent = new FrameLayout(app);
		View row = adapter.getView(0, null, parent);
		// The stored lURL-prefixed message is expected to show as the word Image.
		assertEquals("Image", ((TextView) row.findViewById(R.id.scheduleHistoryText)).getText().toString());
		// Passing the first row back as convertView checks that a reused view is rebound to the
		// second entry.
		row = adapter.getView(1, row, parent);
		assertEquals("+15550001", ((TextView) row.findViewById(R.id.scheduleHistorySenderName)).getText().toString());
		Spanned text = (Spanned) ((TextView) row.findViewById(R.id.scheduleHistoryText)).getText();
		assertEquals("Hi :-D there", text.toString());
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		// In "Hi :-D there" the smiley fills indices 3 to 5, so the span runs from 3 to the
		// exclusive end 6, and the text keeps the original characters.
		assertEquals(3, text.getSpanStart(spans[0]));
		assertEquals(6, text.getSpanEnd(spans[0]));
		assertEquals(R.drawable.emo_im_laughing, shadowOf(spans[0].getDrawable()).getCreatedFromResId());
	}

	/**
	 * Null status or mobile arguments are stored as null column values.
	 */
	private void insert(String other, String sender, String receiver, String message, long time, String status, String mobile) {
		ContentValues values = new ContentValues();
		values.put("otheruserid", other);
		values.put("senderuserid", sender);
		values.put("receivinguserid", receiver);
		values.put("message", message);
		values.put("timeOfMessage", time);
		values.put("status", status);
		values.put("mobile", mobile);
		DatabaseHelper.getInstance(app).getWritableDatabase().insert("schedulehistory", null, values);
	}
}
