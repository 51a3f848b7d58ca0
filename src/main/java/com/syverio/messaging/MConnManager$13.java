package com.syverio.messaging;

class MConnManager$13 implements Runnable {
	    MConnManager$13() {
	    }

	    @Override
	    public void run() {
	    	MessageStore messagestore = MessageStore.getInstance();
	    	// Requeries the open conversation so newly stored messages appear, then scrolls to the
	    	// last row.
	    	MConnManager.mainActivity.conversationCursor = messagestore.getConversationCursor(MConnManager.currentChatUser);
	    	MConnManager.mainActivity.conversationAdapter.setCursor(MConnManager.mainActivity.conversationCursor);
	    	MConnManager.mainActivity.conversationAdapter.notifyDataSetChanged();
	    	MConnManager.mainActivity.conversationList.setSelection(MConnManager.mainActivity.conversationCursor.getCount() - 1);
	    }
	}
