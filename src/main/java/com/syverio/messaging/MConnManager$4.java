package com.syverio.messaging;

import com.galnetra.yip.YipApp;

class MConnManager$4 implements Runnable {
	private final YipApp app;

	MConnManager$4(YipApp app) {
		this.app = app;
	}

	@Override
	public void run() {
		// Redraws the main adapter from the app; the data must be changed beforehand.
		app.getMainAdapter().notifyDataSetChanged();
	}
	}
