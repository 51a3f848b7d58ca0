/*
 * Attaches a new SendChatLogger to each chat the chat manager reports as created, so its messages
 * are logged.
 */
package com.syverio.messaging;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManagerListener;

class SendChatListener implements ChatManagerListener {
        
        @Override		
		public void chatCreated(Chat chat, boolean flag) {
                chat.addMessageListener(new SendChatLogger(this));
        }
}
