package com.syverio.messaging;

class MConnManager$14 implements Runnable {
	
    MConnManager$14() {
    }
    
	@Override
	public void run() {
		// Only redraws rows; the adapter keeps its current cursor, so nothing is requeried.
		MConnManager.mainActivity.messageAdapter.notifyDataSetChanged();
	}
}
