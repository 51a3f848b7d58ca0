/*
 * Runnable that redraws the main activity's message adapter from its current cursor.
 */
package com.syverio.messaging;

class SavedMessageRedraw implements Runnable {
	SavedMessageRedraw() {
	}

	@Override
	public void run() {
		MConnManager.mainActivity.messageAdapter.notifyDataSetChanged(); // refresh
	}
}
