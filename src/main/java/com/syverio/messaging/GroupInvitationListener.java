/*
 * Handles multi-user chat invitations, taking the room id from the room address before '@'. A
 * non-blank reason is treated as the group's name. If no stored group has that id, the group is
 * saved and synced, then the room is joined with no history. The room is then registered in
 * MConnManager.groupChats and the group is fetched online. Any exception is printed, and the
 * invitation gets no further handling.
 */
package com.syverio.messaging;

import android.util.Log;

import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.usergroup.UserGroupManager;
import com.galnetra.yip.utils.ServerConfig;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

/**
 * A Listener that will be fired anytime an invite is received.
 * 
 */
class GroupInvitationListener implements InvitationListener  {
	
		/**
		 * Manager that turns the rebuilt room address into the MultiUserChat that gets joined.
		 */
		private final MultiUserChatManager chatManager;

		GroupInvitationListener (MultiUserChatManager manager)
		{
			chatManager=manager;
		}
		@Override									
		public void invitationReceived(XMPPConnection conn, MultiUserChat room,
				String inviter, String reason, String password, Message message) {
			// Invitations with a reason are accepted, others are declined.

			try {
				String mucName = room.getRoom();
				UserGroup gDetails = new UserGroup();
				// For example, a room 'g1@muc' gives the id 'g1'.
				String nameKey = mucName.substring(0, mucName.indexOf("@"));					
				gDetails.setOyeGroupId(nameKey);
										
				// The room is rebuilt from the id and ServerConfig.mucHost, not taken from the
				// invitation's room object.
				MultiUserChat multichat= chatManager.getMultiUserChat(gDetails.getOyeGroupId()+"@"+ServerConfig.mucHost);				
				if (reason!=null && !(reason==null || reason.trim().equalsIgnoreCase(""))) {			
					Log.v(MConnManager.TAG, "Grp invite rec"+ nameKey);
					List<UserGroup> listToCheck = UserGroupManager.getInstance().loadAllGroups();
					
					boolean groupExists = false;
					
					// Ids are compared ignoring case, and stored groups with a null id are
					// skipped.
					for (UserGroup details : listToCheck) {
						if(details.getOyeGroupId() != null && details.getOyeGroupId().equalsIgnoreCase(nameKey)){
							groupExists = true;
							break;
						}
					}
					
					// A repeated invite for a group already stored only logs, so the group is not
					// saved or joined twice here.
					if(!groupExists)
					{
								
						gDetails.setGroupName(reason);
						Log.v(MConnManager.TAG, "Grp invite rec reason"+ reason);
					
						// The reason text becomes the group name before the group is saved.
						UserGroupManager.getInstance().saveGroupAndSync(gDetails,false);
					
					    Log.v(MConnManager.TAG, "Grp invite rec after backend");
					    
					    
					    DiscussionHistory history = new DiscussionHistory();
				        // join without any earlier messages of the group
				        history.setMaxStanzas(0);
				        			        
				        // Passes the connection's user as both the nickname and the password, and
				        // waits up to Smack's default reply timeout.
				        multichat.join(MConnManager.connection.getUser(),
				        		MConnManager.connection.getUser(),
				        		history,
				        		SmackConfiguration.getDefaultPacketReplyTimeout());
				        
					
						// Keyed by the group id, the same id that was saved above.
						MConnManager.groupChats.put(gDetails.getOyeGroupId(), multichat);
									
						UserGroupManager.getInstance().fetchGroupOnline(gDetails.getOyeGroupId());
					
					}
					else
					{
						Log.v(MConnManager.TAG, "Grp exists"+ nameKey);										
					}
				}
				else {					
					// Declines with a fixed busy reason addressed to the inviter.
					MultiUserChatManager.getInstanceFor(MConnManager.connection).decline(nameKey, inviter, "I'm busy right now");					
					}
				
			 } catch (Exception e1) {				
				// Errors from parsing, saving or joining are only printed; no decline is sent for
				// them.
				e1.printStackTrace();
			}   								    
			}
	}
