/*
 * Reloads the open conversation's cursor from MessageStore for currentChatId and swaps it into the
 * message adapter. It then redraws and scrolls the list to the cursor's last row.
 */
package com.syverio.messaging;

class ConversationRefresh implements Runnable {
	    ConversationRefresh() {
	    }

	    @Override
	    public void run() {
	    	MessageStore messagestore = MessageStore.getInstance();
	    	MConnManager.mainActivity.messageCursor = messagestore.getConversationCursor(MConnManager.currentChatId);
	    	MConnManager.mainActivity.messageAdapter.changeCursor(MConnManager.mainActivity.messageCursor);
	    	MConnManager.mainActivity.messageAdapter.notifyDataSetChanged();
	    	// getCount() - 1 is the index of the newest row, for example 9 for ten messages.
	    	MConnManager.mainActivity.chatList.setSelection(MConnManager.mainActivity.messageCursor.getCount() - 1);
	    }
	}
