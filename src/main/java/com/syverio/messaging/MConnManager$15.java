package com.syverio.messaging;

class MConnManager$15 implements Runnable {
	MConnManager$15() {
	}

	@Override
	public void run() {
		// Redraws rows from the existing cursor; data must already be in it.
		MConnManager.mainActivity.messageAdapter.notifyDataSetChanged(); // refresh
	}
}
