package com.syverio.messaging;

import com.galnetra.yip.R;

/**
 * Background handler for an incoming message: builds a ChatMessage, stores it, informs the UI, and
 * shows a notification with text as the ticker.
 */
class IncomingTextThread extends Thread {
	
		private final CharSequence text;
		private final CharSequence sender;
		private final String secretMessage;
		private final String messageId;
		private final String caption;
		private final CharSequence groupMemberId;
		private final Object timestamp;
		private final Object mobile;
		
		IncomingTextThread (CharSequence text,
				CharSequence sender,
				String secretMessage,
				String messageId,
				String caption,
				CharSequence groupMemberId,
				Object timestamp,
				Object mobile
				)
	    {
			this.text  = text;
			this.sender = sender;
			this.secretMessage = secretMessage;
			this.messageId = messageId;
			this.caption = caption;
			this.groupMemberId = groupMemberId;
			this.timestamp =timestamp;
			this.mobile = mobile;
	    }
		@Override
		public void run() {
			ChatMessage chatMessage =new ChatMessage();
			 chatMessage.setLastName(text.toString());	    	
			 chatMessage.setTag(text.toString());
			 chatMessage.setStatusText(sender.toString());	    	
			 chatMessage.setFirstName(sender.toString());	    			
			 // currentUser must be set before this thread runs.
			 chatMessage.setAvatarUrl(MConnManager.currentUser.getCountry());
			 chatMessage.setRegion(secretMessage);
			 chatMessage.setGroupName(messageId);
			 // caption, text and sender must be non-null; only groupMemberId, timestamp and mobile may be null.
			 chatMessage.setPhotoPath(caption.toString());
			 
			 if(groupMemberId!=null)
			      chatMessage.setZip(groupMemberId.toString());
			 
			 if(timestamp!=null)
			 chatMessage.setLastSeen((Long)timestamp);
			 
			 if(mobile!=null)
			 chatMessage.setCountry(mobile.toString()); 
				   
			 MessageStore messagestore = MessageStore.getInstance();
				
			  MessageStore.fillContactInfo(chatMessage);
				
				// Marked READ when the chat with the sender in statusText is visible, so no unread
				// state is stored.
				if (MConnManager.mainActivity != null && MConnManager.mainActivity.chatFragment!=null && MConnManager.mainActivity.chatFragment.isVisible() && (chatMessage.getStatusText().equalsIgnoreCase(MConnManager.currentChatId))) {		    		
		    		chatMessage.setAddress("READ");		    		
		    	} 
												   
				messagestore.insertMessage(chatMessage);

		    	if(MConnManager.mainActivity !=null)
		    		MConnManager.mainActivity.onChatMessageReceived(chatMessage);
					
				// The notification comes last, after the insert; the file handler notifies before
				// storing.
				MConnManager.showNotification(R.drawable.ic_launcher, chatMessage.getDisplayName(), text.toString());
				
		  }
	}
