package com.syverio.messaging;

import com.galnetra.yip.YipApp;

class MConnManager$5 implements Runnable {
	private final YipApp app;
	    
	MConnManager$5(YipApp app) {
		this.app = app;
	}

	@Override
	public void run() {
		// Redraws the main adapter; the underlying list must already hold the change.
		app.getMainAdapter().notifyDataSetChanged(); // refresh	
	}
}
