package com.syverio.messaging;

import com.galnetra.yip.utils.MediaFileUtils;

/**
 * Resolves the content uri to a file path off the UI thread, then sends it with the rURL prefix
 * under the message's id.
 */
class MConnManager$19 extends Thread {
	private final String uri;
	private final ChatMessage message;
	MConnManager$19(String u, ChatMessage chatMessage) {
		uri = u;
		message = chatMessage;
	}

	@Override
	public void run() {
		String absoluteFilePath=MediaFileUtils.getAbsoluteFilePath(uri, MConnManager.getContext().getContentResolver());
		MConnManager.sendMessage(message.getAvatarUrl(),"rURL"+ absoluteFilePath, message.getId());
	 }
}
