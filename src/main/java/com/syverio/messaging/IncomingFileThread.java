package com.syverio.messaging;

import com.galnetra.yip.R;
import com.galnetra.yip.utils.MediaFileUtils;
import com.galnetra.yip.utils.StringUtils2;

import java.io.File;

/**
 * Background handler for an incoming file message: stores it, shows a notification, then downloads
 * depending on size. sizeMb is a decimal megabyte string; a non-numeric value throws. For example,
 * "2.5" is labelled DOWNLOADING but is fetched only on Wi-Fi.
 */
class IncomingFileThread extends Thread {
		private final CharSequence title;
		private final String sizeMb;
		private final CharSequence path;
		private final String fileType;
		private final String kind;
		private final String caption;
		private final String id;
		private final CharSequence note;
		private final Object timestamp;
		private final Object thumb;
		private final String sourceUri;
		private final File destFile;
		IncomingFileThread (CharSequence title, 
				String sizeMb,
				CharSequence path,
				String fileType,
				String kind,
				String caption,
				String id,
				CharSequence note,
				Object timestamp,
				Object thumb,
				String sourceUri,
				File destFile
				)
	    {
			this.title = title;
			this.sizeMb = sizeMb;
			this.path = path;
			this.fileType = fileType;
			this.kind = kind;
			this.caption = caption;
			this.id = id;
			this.note = note;
			this.timestamp = timestamp;
			this.thumb = thumb;
			this.sourceUri = sourceUri;
			this.destFile = destFile;
	    }
		@Override
		public void run() {
			ChatMessage chatMessage =new ChatMessage();
			 chatMessage.setTag(title.toString());	    	
			 
			 
			 // files of 3MB or more are not downloaded automatically
			 if(sizeMb!=null && Double.valueOf(sizeMb)>=3)
				 chatMessage.setLastName("lURL-DOWNLOAD");
			 else
				 chatMessage.setLastName("lURL-DOWNLOADING");
			 
			 chatMessage.setStatusText(path.toString());	    	
			 chatMessage.setFirstName(path.toString());	    			
			 // currentUser must be set before this thread runs.
			 chatMessage.setAvatarUrl(MConnManager.currentUser.getCountry());
			 chatMessage.setRegion(fileType);
			 chatMessage.setCity(kind);
			 chatMessage.setGroupName(caption);
			 chatMessage.setPhotoPath(id.toString());
			 
			 if(sizeMb!=null)
				 chatMessage.setLatitude(Double.valueOf(sizeMb));
			 
			 if(note!=null)
			      chatMessage.setZip(note.toString());
			 
			 if(timestamp!=null)
			 chatMessage.setLastSeen((Long)timestamp);
			 
			 if(thumb!=null)
			 chatMessage.setCountry(thumb.toString()); 
				   
			 MessageStore messagestore = MessageStore.getInstance();
			 
			 // Contact details are filled in before getDisplayName is used for the notification.
			 MessageStore.fillContactInfo(chatMessage);
			 
			 String tickerInfo = "File";
			 if(kind!=null) {
				 if(kind.equalsIgnoreCase("IMAGE")) {
					 tickerInfo = "Image";
				 } else if(kind.equalsIgnoreCase("VIDEO")) {
					 tickerInfo = "Video";
				 }
			 }
			 MConnManager.showNotification(R.drawable.ic_launcher, chatMessage.getDisplayName(), tickerInfo);
				    	
		    	// The lower priority applies to the rest of this thread: the store insert and the
		    	// download.
		    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		    	
				// Marked READ when the chat with the sender in statusText is visible, so no unread
				// state is stored.
				if (MConnManager.mainActivity != null && MConnManager.mainActivity.chatFragment!=null && MConnManager.mainActivity.chatFragment.isVisible() && (chatMessage.getStatusText().equalsIgnoreCase(MConnManager.currentChatId))) {		    		
		    		chatMessage.setAddress("READ");		    		
		    	} 
												   
				// Inserted before the UI is told and before any download starts.
				messagestore.insertMessage(chatMessage);

		    	if(MConnManager.mainActivity !=null)
		    		MConnManager.mainActivity.onChatMessageReceived(chatMessage);
		    	
		    	// if file size <=1MB, we download straightaway, up to 3MB only on WIFI
		    	if(sizeMb!=null){
		    		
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
					// Without a size, the file is always downloaded, whatever the network.
					MediaFileUtils.downloadFile(sourceUri, destFile, null, chatMessage);						
				}
		  }
	}
