/*
 * Runnable that redraws the adapter returned by the given app's getMainAdapter.
 */
package com.syverio.messaging;

import com.galnetra.yip.YipApp;

class ContactStatusRefresh implements Runnable {
	private final YipApp app;

	ContactStatusRefresh(YipApp app) {
		this.app = app;
	}

	@Override
	public void run() {
		app.getMainAdapter().notifyDataSetChanged(); // refresh
	}
}
