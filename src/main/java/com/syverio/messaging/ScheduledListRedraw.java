/*
 * Runnable that tells the main activity's message adapter to redraw its list.
 */
package com.syverio.messaging;

class ScheduledListRedraw implements Runnable {
	
    ScheduledListRedraw() {
    }
    
	@Override
	public void run() {
		MConnManager.mainActivity.messageAdapter.notifyDataSetChanged();
	}
}
