/*
 * UI-thread step after an edit or delete. It redraws the chat list, and if the affected contact's
 * conversation is open, it reloads its cursor and swaps it into the message adapter. It then
 * scrolls to the last row.
 */
package com.syverio.messaging;

class MessageEditDeleteRefresh implements Runnable {
	
		/**
		 * The thread that posted this refresh; run does not read it.
		 */
		final MessageEditDeleteThread owner;
		private final CharSequence contact;
		
		MessageEditDeleteRefresh (MessageEditDeleteThread task, CharSequence contact)
	    {
			super();
			owner = task;
	    	this.contact = contact;
	    }
		@Override                                                                 
		public void run() {
            if (MConnManager.mainActivity != null && MConnManager.mainActivity.chatAdapter != null) {
                MConnManager.mainActivity.chatAdapter.notifyDataSetChanged(); // refresh
            }
		
            // Contact ids are compared ignoring case; contact must be non-null.
            if(MConnManager.currentChatId != null && MConnManager.mainActivity != null && contact.toString().equalsIgnoreCase(MConnManager.currentChatId)
            		&& MConnManager.mainActivity != null && MConnManager.mainActivity.messageAdapter !=null) {		
			
            	MessageStore messagestore = MessageStore.getInstance();
			
            	MConnManager.mainActivity.messageCursor=messagestore.getConversationCursor(MConnManager.currentChatId);           	   		      

            	MConnManager.mainActivity.messageAdapter.changeCursor(MConnManager.mainActivity.messageCursor);					
            	MConnManager.mainActivity.messageAdapter.notifyDataSetChanged();
			
            	// Scrolls to the newest message, the cursor's last row.
            	MConnManager.mainActivity.chatList.setSelection(MConnManager.mainActivity.messageCursor.getCount() - 1); 
            }
		}
	}
