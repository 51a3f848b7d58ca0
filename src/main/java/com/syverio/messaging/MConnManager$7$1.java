package com.syverio.messaging;

/**
 * UI-thread step after an edit or delete: redraws recent chats and, if the edited chat is open,
 * requeries it and scrolls to the end.
 */
class MConnManager$7$1 implements Runnable {
	
		final MConnManager$7 owner;
		private final CharSequence contact;
		
		MConnManager$7$1 (MConnManager$7 task, CharSequence contact)
	    {
			super();
			owner = task;
	    	this.contact = contact;
	    }
		@Override                                                                 
		public void run() {
            if (MConnManager.mainActivity.chatAdapter != null) {
                MConnManager.mainActivity.chatAdapter.notifyDataSetChanged(); // refresh
            }
		
            if(MConnManager.currentChatUser != null && MConnManager.mainActivity != null && contact.toString().equalsIgnoreCase(MConnManager.currentChatUser)
            		&& MConnManager.mainActivity != null && MConnManager.mainActivity.conversationAdapter !=null) {		
			
            	MessageStore messagestore = MessageStore.getInstance();
			
            	// A requery is required because the stored text changed; notifying with the old
            	// cursor would keep stale rows.
            	MConnManager.mainActivity.conversationCursor=messagestore.getConversationCursor(MConnManager.currentChatUser);           	   		      

            	MConnManager.mainActivity.conversationAdapter.setCursor(MConnManager.mainActivity.conversationCursor);					
            	MConnManager.mainActivity.conversationAdapter.notifyDataSetChanged();
			
            	// Scrolls to the newest row once the new cursor is in place.
            	MConnManager.mainActivity.conversationList.setSelection(MConnManager.mainActivity.conversationCursor.getCount() - 1); 
            }
		}
	}
