/*
 * Stanza listener for messages that looks up the stored record with the same packet id. A
 * recipient_unavailable error marks the message UNSEND unless it is already RECEIVED. Otherwise,
 * bodies with OYEEDT or OYEDEL, and ids with no stored message, go to MConnManager.forwardMessage.
 * Other stanzas are ignored.
 */
package com.syverio.messaging;

import java.util.Map;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;

class MessageErrorListener implements StanzaListener {
      @Override
      public void processPacket(Stanza packet) 
      {
              

              if(packet instanceof Message) {
            	    Message message=(Message)packet;
            	  
                    System.err.println("packet is "+message);
                    
                    MessageStore messagestore = MessageStore.getInstance();
          			// Its entries are read below, so getMessageDetails must return a map even for
          			// unknown ids.
          			Map<String, Object> deliveryDetails =messagestore.getMessageDetails(message.getPacketID());
					
                    XMPPError error = packet.getError();
                    if (error != null
                            && error.getCondition() != null) {
                        XMPPError.Condition condition = error
                                .getCondition();
                        error.getCondition();

                        if (condition
                                .equals(XMPPError.Condition.recipient_unavailable)) {
                            // the delivery receipt may have arrived before the error,
                            // so take care of that as well
                            if(deliveryDetails.get("status")!=null && 
                            		(deliveryDetails.get("status").equals("RECEIVED"))) {
                            	// Already RECEIVED: keep that status and do not overwrite it with
                            	// UNSEND.
                            	return;
                            }
                         
                            messagestore.updateStatus(-1000, "UNSEND", message.getBody(), message.getPacketID());
                            return;
                        }
                    }
                    
                    // edit/delete notices and messages missing from the store
                    if(((message.getBody()!=null) && (message.getBody().contains("OYEEDT") || message.getBody().contains("OYEDEL")))
                    		|| 
                    		(deliveryDetails.get("message")==null)) {
                    	MConnManager.forwardMessage(message);
                    	return;
                    }
                    
            }                
      }
};
