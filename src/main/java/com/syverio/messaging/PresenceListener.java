/*
 * Roster listener that reacts only to presence changes; the three entry callbacks do nothing. A
 * status of Online is reported to the main activity for the bare user, and Offline is reported as
 * an empty status. A null or other status is ignored.
 */
package com.syverio.messaging;

import java.util.Collection;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.RosterListener;

class PresenceListener implements RosterListener {
		
		@Override
		public void entriesAdded(Collection<String> addresses) {		
		}

		@Override
		public void entriesDeleted(Collection<String> addresses) {		
		}

		@Override
		public void entriesUpdated(Collection<String> addresses) {			
		}

		@Override
		public void presenceChanged(Presence presence) {
			
			System.out.println("Presence changed: " + presence.getFrom() + " "
					+ presence);
			String user;
			
			if(presence.getStatus()!=null)
			{			
				if(presence.getStatus().equalsIgnoreCase("Online")){										    
					
				    if(MConnManager.mainActivity!=null){
					    
					    // The user is the part of the sender before '@'; for example,
					    // 'ann@host/phone' gives 'ann'.
					    user=presence.getFrom().substring(0, presence.getFrom().indexOf("@"));					    
					    // The status is passed as received, so its case is kept.
					    MConnManager.mainActivity.onUserStatusChanged(user,presence.getStatus());					
				    }
				    
				}
				else if(presence.getStatus().equalsIgnoreCase("Offline")){
					if(MConnManager.mainActivity!=null){
						user=presence.getFrom().substring(0, presence.getFrom().indexOf("@"));				
						MConnManager.mainActivity.onUserStatusChanged(user,"");					
				    }
				}
			}
		}		
	}
