/*
 * Pages full screen through the image messages exchanged with one user, starting at a given
 * message. onCreate queries the message store, walks the cursor to find the row whose text matches
 * the "message" extra, and uses that row's index as the first page. A second query of the same
 * images feeds the pager adapter.
 */
package com.galnetra.yip;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.syverio.messaging.MessageStore;
import com.galnetra.yip.utils.FullScreenImageAdapter;
import com.galnetra.yip.utils.ImageLoader;

public class FullScreenContentView extends Activity {

	private FullScreenImageAdapter pagerAdapter;
	private ViewPager viewPager;
	private ImageLoader mediaLoader;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_content_view);
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		mediaLoader = new ImageLoader(getApplicationContext());
		Intent intent = getIntent();
		int position = intent.getIntExtra("position", 0);
		String userid = intent.getStringExtra("userID");
		String message = intent.getStringExtra("message");
		MessageStore messageStore = MessageStore.getInstance();
		Cursor cursor = messageStore.getImageMessages(userid);
		// With an empty cursor, moveToFirst fails and isAfterLast is true, so the loop is skipped
		// and the "position" extra stays.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			// The column index is found by name in the store's column list; the match ignores
			// case.
			String chatMessage = cursor.getString(MessageStore.columnList.indexOf("message"));
			if(chatMessage.equalsIgnoreCase(message)){
				// The row index becomes the page index. Example: a match on the third row gives
				// page 2.
				position = cursor.getPosition();
				break;
			}
			cursor.moveToNext();
		}
		// The start index taken from the first query assumes this second query returns rows in the
		// same order.
		pagerAdapter = new FullScreenImageAdapter(this,
				messageStore.getImageMessages(userid));
		viewPager.setAdapter(pagerAdapter);
		// displaying selected image first
		viewPager.setCurrentItem(position);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.full_screen_content_view, menu);
		return true;
	}

}
