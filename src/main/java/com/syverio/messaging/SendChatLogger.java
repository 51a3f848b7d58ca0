/*
 * Chat message listener that logs each message's string form at debug level under the YIP tag.
 */
package com.syverio.messaging;

import android.util.Log;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

class SendChatLogger implements ChatMessageListener {
		
		/**
		 * Back reference to the creating listener; processMessage does not use it.
		 */
		final SendChatListener owner;
		
	    SendChatLogger (SendChatListener listener)
	    {
	    	owner = listener;
	    }
		@Override		
		public void processMessage(Chat chat, Message message) {			
			Log.d("YIP", message.toString());
		}
	}
