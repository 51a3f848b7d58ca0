/*
 * Background thread that records one incoming text message. It fills a ChatMessage from the
 * constructor values, adds contact info, and marks it READ when that sender's chat is open. It
 * then stores the message, hands it to the activity and shows a notification with the text.
 */
package com.syverio.messaging;

import com.galnetra.yip.R;

class IncomingTextThread extends Thread {
	
		private final CharSequence text;
		private final CharSequence sender;
		private final String secretMessage;
		private final String messageId;
		private final String caption;
		private final CharSequence groupMemberId;
		/**
		 * Must be a Long when non-null, since it is cast directly.
		 */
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
			 chatMessage.setMessage(text.toString());	    	
			 chatMessage.setOriginalMessage(text.toString());
			 // The sender is also the other party, which keys the conversation by sender.
			 chatMessage.setSenderId(sender.toString());	    	
			 chatMessage.setOtherUserId(sender.toString());	    			
			 // currentUser must be set before this thread runs.
			 chatMessage.setReceiverId(MConnManager.currentUser.getOyeUserId());
			 chatMessage.setSecretMessage(secretMessage);
			 chatMessage.setMessageId(messageId);
			 // caption, text and sender must be non-null; only groupMemberId, timestamp and mobile may be null.
			 chatMessage.setCaption(caption.toString());
			 
			 if(groupMemberId!=null)
			      chatMessage.setGroupUserId(groupMemberId.toString());
			 
			 if(timestamp!=null)
			 chatMessage.setMessageTime((Long)timestamp);
			 
			 if(mobile!=null)
			 chatMessage.setMobile(mobile.toString()); 
				   
			 MessageStore messagestore = MessageStore.getInstance();
				
			  MessageStore.fillContactInfo(chatMessage);
				
				// Marked READ when the chat with the sender in senderId is visible, so no unread
				// state is stored.
				if (MConnManager.mainActivity != null && MConnManager.mainActivity.chatFragment!=null && MConnManager.mainActivity.chatFragment.isVisible() && (chatMessage.getSenderId().equalsIgnoreCase(MConnManager.currentChatId))) {		    		
		    		chatMessage.setStatus("READ");		    		
		    	} 
												   
				// Stored before the activity callback and the notification.
				messagestore.insertMessage(chatMessage);

		    	if(MConnManager.mainActivity !=null)
		    		MConnManager.mainActivity.onChatMessageReceived(chatMessage);
					
				// The notification carries the full text and is shown even when the message was
				// marked READ.
				MConnManager.showNotification(R.drawable.ic_launcher, chatMessage.getDisplayName(), text.toString());
				
		  }
	}
