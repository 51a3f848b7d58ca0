/*
 * Runnable holding the app so it can redraw the main adapter the app returns.
 */
package com.syverio.messaging;

import com.galnetra.yip.YipApp;

class GroupRenameRefresh implements Runnable {
	private final YipApp app;
	    
	GroupRenameRefresh(YipApp app) {
		this.app = app;
	}

	@Override
	public void run() {
		app.getMainAdapter().notifyDataSetChanged(); // refresh	
	}
}
