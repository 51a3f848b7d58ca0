/*
 * Background thread that records one incoming file message. It builds a ChatMessage with a
 * placeholder body, notifies the user, stores it and hands it to the activity. It then downloads
 * the file based on its size in megabytes. Sizes up to 1 download at once, up to 3 only on WiFi,
 * and larger ones not here. A null size always downloads.
 */
package com.syverio.messaging;

import com.galnetra.yip.R;
import com.galnetra.yip.utils.MediaFileUtils;
import com.galnetra.yip.utils.StringUtils2;

import java.io.File;

class IncomingFileThread extends Thread {
		private final CharSequence content;
		/**
		 * Size in megabytes as a decimal string, or null when unknown; each check parses it with
		 * Double.valueOf, so it must be numeric.
		 */
		private final String sizeMb;
		private final CharSequence sender;
		private final String fileType;
		private final String kind;
		private final String messageId;
		private final String caption;
		private final CharSequence groupMemberId;
		/**
		 * Must be a Long when non-null, since it is cast directly.
		 */
		private final Object timestamp;
		private final Object mobile;
		private final String sourceUri;
		private final File destFile;
		IncomingFileThread (CharSequence content, 
				String sizeMb,
				CharSequence sender,
				String fileType,
				String kind,
				String messageId,
				String caption,
				CharSequence groupMemberId,
				Object timestamp,
				Object mobile,
				String sourceUri,
				File destFile
				)
	    {
			this.content = content;
			this.sizeMb = sizeMb;
			this.sender = sender;
			this.fileType = fileType;
			this.kind = kind;
			this.messageId = messageId;
			this.caption = caption;
			this.groupMemberId = groupMemberId;
			this.timestamp = timestamp;
			this.mobile = mobile;
			this.sourceUri = sourceUri;
			this.destFile = destFile;
	    }
		@Override
		public void run() {
			ChatMessage chatMessage =new ChatMessage();
			 // The raw content is kept as the original message while the visible body holds a
			 // download placeholder.
			 chatMessage.setOriginalMessage(content.toString());	    	
			 
			 
			 // files of 3MB or more are not downloaded automatically
			 if(sizeMb!=null && Double.valueOf(sizeMb)>=3)
				 chatMessage.setMessage("lURL-DOWNLOAD");
			 else
				 chatMessage.setMessage("lURL-DOWNLOADING");
			 
			 // The sender is also the other party, so the message is filed under the sender's
			 // conversation.
			 chatMessage.setSenderId(sender.toString());	    	
			 chatMessage.setOtherUserId(sender.toString());	    			
			 // currentUser must be set before this thread runs.
			 chatMessage.setReceiverId(MConnManager.currentUser.getOyeUserId());
			 chatMessage.setSecretMessage(fileType);
			 chatMessage.setMessageType(kind);
			 chatMessage.setMessageId(messageId);
			 chatMessage.setCaption(caption.toString());
			 
			 if(sizeMb!=null)
				 chatMessage.setMessageSize(Double.valueOf(sizeMb));
			 
			 if(groupMemberId!=null)
			      chatMessage.setGroupUserId(groupMemberId.toString());
			 
			 if(timestamp!=null)
			 chatMessage.setMessageTime((Long)timestamp);
			 
			 if(mobile!=null)
			 chatMessage.setMobile(mobile.toString()); 
				   
			 MessageStore messagestore = MessageStore.getInstance();
			 
			 MessageStore.fillContactInfo(chatMessage);
			 
			 // Image or Video is chosen by kind, ignoring case; File is used for any other kind or
			 // a null kind.
			 String tickerInfo = "File";
			 if(kind!=null) {
				 if(kind.equalsIgnoreCase("IMAGE")) {
					 tickerInfo = "Image";
				 } else if(kind.equalsIgnoreCase("VIDEO")) {
					 tickerInfo = "Video";
				 }
			 }
			 // The notification is shown before storing and uses the display name that
			 // fillContactInfo just set.
			 MConnManager.showNotification(R.drawable.ic_launcher, chatMessage.getDisplayName(), tickerInfo);
				    	
		    	// The storing and downloading that follow run at background priority.
		    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		    	
				// Marked READ when the chat with the sender in senderId is visible, so no unread
				// state is stored.
				if (MConnManager.mainActivity != null && MConnManager.mainActivity.chatFragment!=null && MConnManager.mainActivity.chatFragment.isVisible() && (chatMessage.getSenderId().equalsIgnoreCase(MConnManager.currentChatId))) {		    		
		    		chatMessage.setStatus("READ");		    		
		    	} 
												   
				// The message is inserted first, then handed to the activity.
				messagestore.insertMessage(chatMessage);

		    	if(MConnManager.mainActivity !=null)
		    		MConnManager.mainActivity.onChatMessageReceived(chatMessage);
		    	
		    	// if file size <=1MB, we download straightaway, up to 3MB only on WIFI
		    	if(sizeMb!=null){
		    		
					// For example, sizeMb '0.8' downloads now and '2.5' only on WiFi. With '4',
					// the placeholder stays for a manual download.
					if(Double.valueOf(sizeMb) <=1){						
						MediaFileUtils.downloadFile(sourceUri, destFile, null, chatMessage);
					}
					else if(Double.valueOf(sizeMb) <=3){
						if(StringUtils2.isWifiConnected(MConnManager.getAppContext())){
							MediaFileUtils.downloadFile(sourceUri, destFile, null, chatMessage);						
						}
					}
				}
				else {
					// With no size known, the file is always downloaded.
					MediaFileUtils.downloadFile(sourceUri, destFile, null, chatMessage);						
				}
		  }
	}
