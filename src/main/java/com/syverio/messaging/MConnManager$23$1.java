package com.syverio.messaging;

	/**
	 * UI-thread refresh after a receipt: requeries only if the receipt's user is still the open
	 * chat, then redraws whatever cursor is current.
	 */
	class MConnManager$23$1 implements Runnable {
			
			final MConnManager$23 owner;
			private final String user;
			
			MConnManager$23$1 (MConnManager$23 listener, String user)
		    {
		    	owner = listener;
		    	this.user = user;
		    }
			@Override
			public void run() {
				MessageStore messagestore = MessageStore.getInstance();
				
				// Checked again because the open chat may have changed while this was queued.
				if(MConnManager.currentChatUser != null && MConnManager.mainActivity != null && user.equalsIgnoreCase(MConnManager.currentChatUser)) {
						MConnManager.mainActivity.conversationCursor=messagestore.getConversationCursor(MConnManager.currentChatUser);						
				}
				
				if(MConnManager.mainActivity != null && MConnManager.mainActivity.conversationAdapter != null && MConnManager.mainActivity.conversationCursor !=null) {
					MConnManager.mainActivity.conversationAdapter.setCursor(MConnManager.mainActivity.conversationCursor);					
			        MConnManager.mainActivity.conversationAdapter.notifyDataSetChanged();
			        // Scrolls to the newest row after the redraw.
			        MConnManager.mainActivity.conversationList.setSelection(MConnManager.mainActivity.conversationCursor.getCount() - 1);
				}
			}
		}
