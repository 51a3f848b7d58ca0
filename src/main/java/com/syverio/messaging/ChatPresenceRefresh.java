/*
 * Copies each chat history entry's presence from MConnManager, then redraws the chat list if its
 * adapter exists. Any exception is printed and swallowed.
 */
package com.syverio.messaging;

import com.galnetra.yip.MainActivity;

class ChatPresenceRefresh implements Runnable {
	@Override
	public void run() {
		try {
			for (int j = 0; j < MainActivity.chatHistory.size(); j++) {
				ChatMessage me = MainActivity.chatHistory.get(j);
				String status = MConnManager.getPresenceStatus(me.getOtherUserId());
				// A null or Offline status becomes an empty string, so offline contacts show no
				// presence text.
				if (status == null || (status.equalsIgnoreCase("Offline"))) {
					status = "";
				}
				me.setPresence(status);														   																   
			}
			if (MConnManager.mainActivity.chatAdapter != null) {
				MConnManager.mainActivity.chatAdapter.notifyDataSetChanged(); // refresh
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
