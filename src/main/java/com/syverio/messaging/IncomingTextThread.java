package com.syverio.messaging;

import com.galnetra.yip.R;

/**
 * Background handler for an incoming message: builds a ChatMessage, stores it, informs the UI, and
 * shows a notification with text as the ticker.
 */
class IncomingTextThread extends Thread {
	
		private final CharSequence text;
		private final CharSequence body;
		private final String filePath;
		private final String mimeType;
		private final String kind;
		private final CharSequence note;
		private final Object timestamp;
		private final Object extra;
		
		IncomingTextThread (CharSequence text,
				CharSequence body,
				String filePath,
				String mimeType,
				String kind,
				CharSequence note,
				Object timestamp,
				Object extra
				)
	    {
			this.text  = text;
			this.body = body;
			this.filePath = filePath;
			this.mimeType = mimeType;
			this.kind = kind;
			this.note = note;
			this.timestamp =timestamp;
			this.extra = extra;
	    }
		@Override
		public void run() {
			ChatMessage chatMessage =new ChatMessage();
			 chatMessage.setLastName(text.toString());	    	
			 chatMessage.setTag(text.toString());
			 chatMessage.setStatusText(body.toString());	    	
			 chatMessage.setFirstName(body.toString());	    			
			 // currentUser must be set before this thread runs.
			 chatMessage.setAvatarUrl(MConnManager.currentUser.getCountry());
			 chatMessage.setRegion(filePath);
			 chatMessage.setGroupName(mimeType);
			 // kind, text and body must be non-null; only note, timestamp and extra may be null.
			 chatMessage.setPhotoPath(kind.toString());
			 
			 if(note!=null)
			      chatMessage.setZip(note.toString());
			 
			 if(timestamp!=null)
			 chatMessage.setLastSeen((Long)timestamp);
			 
			 if(extra!=null)
			 chatMessage.setCountry(extra.toString()); 
				   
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
