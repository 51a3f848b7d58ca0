/*
 * Runnable that puts the given text into the location view's message field, but only while that
 * view is shown on screen.
 */
package com.syverio.messaging;

import android.widget.TextView;

import com.galnetra.yip.R;

class LocationMessageRefresh implements Runnable {
	    private final String message;

	    LocationMessageRefresh(String message) {
	        this.message = message;
	    }

	    @Override
	    public void run() {
	        if (MConnManager.mainActivity.locationView.isShown()) {
	            TextView messageText = (TextView) MConnManager.mainActivity.locationView.findViewById(R.id.location_add_message);
	            messageText.setText(message);
	        }
	    }
	}
