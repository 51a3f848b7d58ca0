/*
 * UI-thread step posted by DeliveryReceiptListener. It reloads the message cursor when the
 * receipt's user still has the open chat, then rebinds the message adapter and scrolls to the last
 * row.
 */
package com.syverio.messaging;

	class ReceiptRefresh implements Runnable {
			
			/**
			 * The listener that posted this; run does not read it.
			 */
			final DeliveryReceiptListener owner;
			private final String user;
			
			ReceiptRefresh (DeliveryReceiptListener listener, String user)
		    {
		    	owner = listener;
		    	this.user = user;
		    }
			@Override
			public void run() {
				MessageStore messagestore = MessageStore.getInstance();
				
				// Checked again here, since the open chat may change between posting and running.
				if(MConnManager.currentChatId != null && MConnManager.mainActivity != null && user.equalsIgnoreCase(MConnManager.currentChatId)) {
						MConnManager.mainActivity.messageCursor=messagestore.getConversationCursor(MConnManager.currentChatId);						
				}
				
				// This runs even when the chat changed, rebinding whatever cursor the activity
				// already holds.
				if(MConnManager.mainActivity != null && MConnManager.mainActivity.messageAdapter != null && MConnManager.mainActivity.messageCursor !=null) {
					MConnManager.mainActivity.messageAdapter.changeCursor(MConnManager.mainActivity.messageCursor);					
			        MConnManager.mainActivity.messageAdapter.notifyDataSetChanged();
			        MConnManager.mainActivity.chatList.setSelection(MConnManager.mainActivity.messageCursor.getCount() - 1);
				}
			}
		}
