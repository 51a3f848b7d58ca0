package com.syverio.messaging;

import com.galnetra.yip.utils.MediaFileUtils;

/**
 * Uploads the file behind the content uri off the UI thread, then sends the id the resource
 * server gave it with the rURL prefix under the message's id.
 */
class PendingMediaUpload extends Thread {
	private final String uri;
	private final ChatMessage message;
	PendingMediaUpload(String localUri, ChatMessage chatMessage) {
		uri = localUri;
		message = chatMessage;
	}

	@Override
	public void run() {
		String resourceId=MediaFileUtils.uploadFileForId(uri, MConnManager.getAppContext().getContentResolver());
		MConnManager.sendMessage(message.getReceiverId(),"rURL"+ resourceId, message.getId());
	 }
}
