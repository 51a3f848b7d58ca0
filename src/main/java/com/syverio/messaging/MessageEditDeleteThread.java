/*
 * Applies an edit or delete of one stored message off the UI thread. It then updates the matching
 * chat history entry and posts MessageEditDeleteRefresh. An edit stores newText. A delete first
 * removes the local media file when the message has a type, then stores
 * ServerConfig.deletedMessageText.
 */
package com.syverio.messaging;

import android.net.Uri;

import com.galnetra.yip.MainActivity;
import com.galnetra.yip.utils.MediaFileUtils;
import com.galnetra.yip.utils.ServerConfig;

import java.io.File;
import java.util.Map;

class MessageEditDeleteThread extends Thread {
	
		private final boolean isEdit;
		private final String messageId;
		private final String newText;
		private final CharSequence chatName;
		
		MessageEditDeleteThread (boolean edit, String messageId, String text, CharSequence name)
	    {
			isEdit = edit;
			this.messageId = messageId;
			this.newText = text;
			chatName = name;
	    }  
		@Override
		public void run() {
			MessageStore messagestore = MessageStore.getInstance();
			if(isEdit)
				messagestore.updateMessageText(messageId, newText);
			else {
				// on delete, also remove a media file already stored on the device
				
				Map<String, Object> messageDetails = messagestore.getMessageDetails(messageId);
				// Only messages with a non-empty type go through the file removal.
				if(messageDetails.get("type")!=null){
				  
					String messageType = (String) messageDetails.get("type");
				      
				   if(messageType!=null && !messageType.equalsIgnoreCase("")){
					
					   // substring(4) drops the first four characters and the rest is parsed as a
					   // uri; a body shorter than four characters throws.
					   String mainBody = messageDetails.get("message").toString().substring(4);			
					   String fileLocalPath= MediaFileUtils.getFilePathFromUri(MConnManager.getAppContext().getContentResolver(), Uri.parse(mainBody));
					   // A uri with no resolvable path skips the file step, and only the text
					   // changes.
					   if(fileLocalPath!=null){
						   File f = new File(fileLocalPath);
						   if (f.exists())f.delete();
					   }
				   }
				}
				
				// The deleted message keeps its row; only its text is replaced.
				messagestore.updateMessageText(messageId, ServerConfig.deletedMessageText);
			}
			
			
			if(MConnManager.mainActivity  != null && MainActivity.chatHistory != null) {
				
				// Only the first history entry for this chat is updated, then the loop stops.
				for(int i=0;i<MainActivity.chatHistory.size();i++) {
					ChatMessage me = MainActivity.chatHistory.get(i);
					if(chatName.toString().equalsIgnoreCase(me.getOtherUserId())) {
						if(isEdit) {
							me.setMessage(newText);
							me.setOriginalMessage(newText);
							me.setSecretMessage(newText);
						} else {
							me.setMessage(ServerConfig.deletedMessageText);
							me.setOriginalMessage(ServerConfig.deletedMessageText);
							me.setSecretMessage(ServerConfig.deletedMessageText);
						}

						
						break;
					}
				}
			}
					
			if (MConnManager.mainActivity != null)
				MConnManager.mainActivity.runOnUiThread(new MessageEditDeleteRefresh(this,chatName));
		}
	}
