/*
 * Handles XMPP delivery receipts. It marks the acknowledged message id received in MessageStore.
 * If the receipt comes from the contact whose chat is open, it posts a ReceiptRefresh to the UI
 * thread to reload that conversation.
 */
package com.syverio.messaging;

import android.util.Log;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

class DeliveryReceiptListener implements ReceiptReceivedListener {


        @Override
        public void onReceiptReceived(String fromJid, String toJid, String msgId, Stanza receipt) {
                Log.v("app", fromJid+", "+toJid+", "+msgId);

                MessageStore messagestore = MessageStore.getInstance();
                messagestore.markReceived(msgId);
                 
                
                // The user id is the part of the JID before '@'; for example, 'bob@host/res' gives
                // 'bob'.
                String user  = fromJid.substring(0, fromJid.indexOf("@"));
                
                if(MConnManager.currentChatId != null && MConnManager.mainActivity != null 
                		&& user.equalsIgnoreCase(MConnManager.currentChatId)
                		&& MConnManager.mainActivity != null && MConnManager.mainActivity.messageAdapter !=null) {					
                	// The cursor and list updates belong on the UI thread, so the refresh is
                	// posted there and not run here.
                	MConnManager.mainActivity.runOnUiThread(new ReceiptRefresh(this,user));
                }		
                
                
        }

};
