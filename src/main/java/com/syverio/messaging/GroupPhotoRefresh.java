/*
 * Runnable that redraws the adapter from the given app's getMainAdapter.
 */
package com.syverio.messaging;

import com.galnetra.yip.YipApp;

class GroupPhotoRefresh implements Runnable {
	private final YipApp app;

	GroupPhotoRefresh(YipApp app) {
		this.app = app;
	}

	@Override
	public void run() {
		app.getMainAdapter().notifyDataSetChanged();
	}
	}
