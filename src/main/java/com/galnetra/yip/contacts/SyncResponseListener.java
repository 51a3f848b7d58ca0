/*
 * Applies the server's reply to the contact-number upload by reading three optional arrays under
 * data. The contacts array updates each matched kind's oyeUserId, status, secret password and
 * photo id, and queues changed photos. The groups array merges names, photos and members into
 * known groups or builds new ones, and saves the changed groups in one batch. A non-empty
 * passwords array replaces all stored UserSecPass entries. Contacts are then saved without a new
 * upload, the contacts page reloads if it is showing, queued photos start downloading, and syncing
 * is cleared.
 */
package com.galnetra.yip.contacts;

import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.syverio.messaging.MConnManager;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.persistence.SecPassStore;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.persistence.UserSecPass;
import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.usergroup.UserGroupManager;
import com.galnetra.yip.usergroup.UserGroupMember;
import com.galnetra.yip.utils.JsonUtils;
import com.galnetra.yip.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class SyncResponseListener implements Response.Listener<JSONObject> {
  final ContactManager owner;
  
  SyncResponseListener(ContactManager owner) {
    this.owner = owner;
  }

	@Override
	public void onResponse(JSONObject response)
	{
		YipApp app = (YipApp) ContactManager.context;
		try {
		  // The contact photo queue is emptied first, so only changes from this reply get
		  // downloaded.
		  owner.pendingContactPhotos.clear();
			UserProfile session = app.getSession();
			boolean notify = false;
			if (response != null && !response.isNull("data") &&
			     !response.getJSONObject("data").isNull("contacts")) {
			  // Both maps are built from the session contacts, loading them if needed, so the
			  // kinds and contacts changed below are the cached objects that saveContacts writes
			  // later.
			  Map<String, ContactNumber> kindByAddress = owner.getContactKindsByAddress();
			  Map<String, Contact> contactByAddress = owner.getContactsByAddress();
			  JSONArray jsonArray = response.getJSONObject("data").getJSONArray("contacts");
			  if (jsonArray != null && jsonArray.length() >0) {
			     for (int i = 0 ; i < jsonArray.length(); i++) {
			       JSONObject jsonObj = jsonArray.getJSONObject(i);
			       // An entry needs both oyeuserid and mobile; mobile is looked up as it is in the
			       // address maps.
			       if (jsonObj == null || jsonObj.isNull("oyeuserid") || jsonObj.isNull("mobile")) {
			         continue;
			       }
			       String oyeUserId = jsonObj.getString("oyeuserid");
             String photoId;
             // A null photo id becomes "", which skips the photo step below.
             if (jsonObj.isNull("oyephotoid")) {
               photoId = "";
             } else {
               photoId = jsonObj.getString("oyephotoid");
             }
             String password = null;
             if (!jsonObj.isNull("secretmessagepassword")) {
               password = jsonObj.getString("secretmessagepassword");
             }
             if (password != null && password.length() > 0) {
               ContactNumber number = kindByAddress.get(jsonObj.getString("mobile"));
               number.setSecretMessagePassword(password);
               notify = true;
             }
			       if (oyeUserId != null && oyeUserId.length() > 0) {
			         ContactNumber number = kindByAddress.get(jsonObj.getString("mobile"));
			         number.setOyeUserId(oyeUserId);
			         if (!jsonObj.isNull("status")) {
			           number.setStatus(jsonObj.getString("status"));
			         }
			         if (photoId != null && photoId.length() > 0) {
			           Contact contact = contactByAddress.get(jsonObj.getString("mobile"));
			           // The photo is queued when it differs from the kind's stored id. When the
			           // kind has none, it is queued when it differs from the contact's oyePhotoId.
			           // For example, kind "" with oyePhotoId "p1": server "p1" queues nothing,
			           // server "p2" queues a download.
			           if ((StringUtils2.isNotEmpty(number.getOyePhotoId()) &&
			               !photoId.equals(number.getOyePhotoId())) ||
			               (StringUtils2.isEmpty(number.getOyePhotoId()) && !photoId.equals(contact.getOyePhotoId()))) {
			             number.setOyePhotoId(photoId);
    			         Map<String, String> map = new HashMap<String, String>();
                   map.put("oyephotoid", photoId);
                   map.put("addressornumber", jsonObj.getString("mobile"));
                   map.put("oyeuserid", oyeUserId);
                   owner.pendingContactPhotos.add(map);
			           }
			            
			         }
			         // Any matched user, like any password, marks the contacts to be saved after
			         // all arrays are read.
			         notify = true;
			       }
			     }
			  }
			}
			
			if (response != null && !response.isNull("data") &&
           !response.getJSONObject("data").isNull("groups")) {
			  try {
          JSONArray jsonArray = response.getJSONObject("data").getJSONArray("groups");
          if (jsonArray != null && jsonArray.length() >0) {
             UserGroupManager groupMgr = UserGroupManager.getInstance(); 
             // Server groups are matched against the session groups, or against a fresh load from
             // UserGroupManager when the session has none.
             List<UserGroup> groups = session.getGroups();           
             if (groups == null || groups.size() == 0) {
        		    groups = groupMgr.loadAllGroups();
             }             
             List<UserGroup> updateList = new ArrayList<UserGroup>();
             for (int i = 0 ; i < jsonArray.length(); i++) {
               // A group that cannot be read is skipped alone; the others are still saved.
               try {
               JSONObject jsonObj = jsonArray.getJSONObject(i);
               if (jsonObj == null || jsonObj.get("id") == null || jsonObj.isNull("id")) {
                 continue;
               }
               String oyeGroupId = jsonObj.getString("id");
               UserGroup group = null;
               // A server group id is matched against getOyeGroupId.
               for (UserGroup grp: groups) {
                 if (grp != null && grp.getOyeGroupId() != null && grp.getOyeGroupId().equals(oyeGroupId)) {
                   group = grp;
                   break;
                 }
               } 
               if (group != null) {
                 boolean update = false;
                 // memberIds is the server's member id list. Ids from userGroupMembers that it
                 // lacks are appended to it, and any local member whose id is not in it is removed
                 // later.
                 List<String> memberIds = (List<String>) JsonUtils.mapTo(jsonObj.get("groupMemberOyeUserIDs"), List.class);
                 group.setMemberOyeUserIds(memberIds);
                 String groupName = jsonObj.getString("groupname");
                 if (StringUtils2.isNotEmpty(groupName)) {
                   group.setGroupName(groupName);
                 }
                 // getString throws when oyephotoid is missing, and the catch for each group then
                 // skips the rest of this group.
                 String photoId = jsonObj.getString("oyephotoid");
                 if (StringUtils2.isNotEmpty(photoId)) {
                   // getOyePhotoId holds a photo id for groups. A download is queued when the id
                   // changed or none was stored.
                   if ((StringUtils2.isNotEmpty(group.getOyePhotoId()) &&
                       !photoId.equals(group.getOyePhotoId())) ||
                       StringUtils2.isEmpty(group.getOyePhotoId())) {
                     group.setOyePhotoId(photoId);
                     Map<String, String> map = new HashMap<String, String>();
                     map.put("oyephotoid", photoId);
                     map.put("oyegroupid", jsonObj.getString("id"));
                     owner.pendingGroupPhotos.add(map);  
                   }                   

                 }
                 List<Map<String, String>> items = (List<Map<String, String>>) JsonUtils.mapTo(jsonObj.get("userGroupMembers"), List.class);
                 // Each server member either updates the local member with the same oyeUserId, or
                 // is added as a new member carrying this group's id.
                 for (Map<String, String> item: items) {
                   if (!memberIds.contains(item.get("oyeuserid"))) {
                     memberIds.add(item.get("oyeuserid"));
                   }
                   boolean found = false;
                   for (UserGroupMember memb: group.getMembers()) {
                     if (memb.getOyeUserId() != null && memb.getOyeUserId().equals(item.get("oyeuserid"))) {
                       found = true;
                       // For example, a local fullname X against a server fullname Y sets update,
                       // while an equal name and mobile changes nothing.
                       if (memb.getFullName() == null || !memb.getFullName().equals(item.get("fullname"))) {
                         update = true;
                       }
                       memb.setFullName(item.get("fullname"));
                       if (memb.getMobile() == null || !memb.getMobile().equals(item.get("mobile"))) {
                         update = true;
                       }
                       memb.setMobile(item.get("mobile"));
                     }
                   }
                   if (!found) {
                     UserGroupMember member = new UserGroupMember();
                     member.setFullName(item.get("fullname"));
                     member.setMobile(item.get("mobile"));
                     member.setOyeUserId(item.get("oyeuserid"));
                     member.setOyeGroupId(oyeGroupId);
                     group.getMembers().add(member);
                     update = true;
                   }
                 }
                 // Members to remove are collected first and removed after the loop, since
                 // removing from getMembers while iterating over it would throw
                 // ConcurrentModificationException.
                 List<UserGroupMember> removedMembers = new ArrayList<UserGroupMember>();
                 for (UserGroupMember memb: group.getMembers()) {
                   if (memb.getOyeUserId() != null && !memberIds.contains(memb.getOyeUserId())) {
                     removedMembers.add(memb);
                   }
                 }
                 if (removedMembers.size() > 0) {
                   update = true;
                   group.getMembers().removeAll(removedMembers);
                 }
                 
                 // Only member changes set update, so a name or photo change alone does not add
                 // the group here; a new photo is saved later by GroupPhotoTask.
                 if (update) {
                   updateList.add(group);
                 }
               } else {
                 // For an unknown group, id is renamed to oyegroupid before mapping. It is kept
                 // only when the mapped group has a non-empty group name.
                 String groupId = jsonObj.getString("id");
                 jsonObj.remove("id");
                 jsonObj.put("oyegroupid", groupId);
                 String photoId = jsonObj.getString("oyephotoid");
                 if (StringUtils2.isNotEmpty(photoId)) {
                   Map<String, String> map = new HashMap<String, String>();
                   map.put("oyephotoid", photoId);
                   map.put("oyegroupid", groupId);
                   owner.pendingGroupPhotos.add(map);  
                 }                 
                 // The mapped group is new and has no local id yet; saveAllGroups stores it.
                 group = JsonUtils.mapTo(jsonObj, UserGroup.class);
                 if (StringUtils2.isNotEmpty(group.getGroupName())) {
                   updateList.add(group);
                 }
               }
               } catch (Exception ee) {
                 System.out.println(ee.getMessage());
               }
             }
             if (updateList.size() > 0) {
               // Changed and new groups are saved in one call with sync false.
               groupMgr.saveAllGroups(updateList, false);
             }
          }
			  } catch (Exception ee) {
			  }
			}
      if (response != null && !response.isNull("data") &&
          !response.getJSONObject("data").isNull("passwords")) {
        try {
          JSONArray jsonArray = response.getJSONObject("data").
              getJSONArray("passwords");
          // Each entry is mapped to UserSecPass. A mapping failure aborts this whole step and
          // leaves the stored passwords untouched.
          List<UserSecPass> pwds = new ArrayList<UserSecPass>();
          if (jsonArray != null && jsonArray.length() >0) {
            for (int i = 0 ; i < jsonArray.length(); i++) {
              JSONObject jsonObj = jsonArray.getJSONObject(i);
              if (jsonObj == null) {
                continue;
              }
              pwds.add(JsonUtils.mapTo(jsonObj, UserSecPass.class));
            }
          }
          if (pwds.size() > 0) {
            // save pwds
            SecPassStore.getInstance().deleteAll();
            SecPassStore.getInstance().saveAll(pwds, false);
          }
        } catch (Exception ee) {
          System.out.println(ee.getMessage());
        }
      }
			if (notify) {
			  // sync false stops saveContacts from uploading again, which would bring another
			  // reply back into this listener; it rebuilds the roster instead.
			  ContactManager.getInstance().saveContacts(session.getContacts(), false);
			}
			// The list is reloaded and its empty view hidden only when the pager shows page index
			// 4; the adapter refresh is posted to the UI thread.
			if (YipApp.getMainActivity() != null &&
			    MConnManager.mainActivity != null && 
			    MConnManager.mainActivity.pager != null && MConnManager.mainActivity.pager.getCurrentItem() == 4) {
			  if (app.getMainAdapter() != null) {
			    app.getMainAdapter().loadContacts();
			    ListView list = (ListView) YipApp.getMainActivity().findViewById(R.id.fragment_contacts_list);
		      if (app.getMainAdapter().getCount() == 0 && list != null) {
		        list.getEmptyView();
		      }
          if (list != null && list.getEmptyView() != null) {
            list.getEmptyView().setVisibility(View.GONE);
          }
			    MConnManager.mainActivity.runOnUiThread(new SyncNotifyRunnable(this));
			  }
			}
			// Downloads start only after the contact and group saves above, and only when this
			// reply queued something.
			if (owner.pendingContactPhotos.size() > 0) {
			  owner.saveContactPhotos();
			}
			if (owner.pendingGroupPhotos.size() > 0) {
			  owner.saveGroupPhotos();
			}
			app.syncing = false;

		} catch (Exception e) {
		  System.out.println("updatefield response: " + e);  
      // Any exception outside the per-step catches ends processing here, so the later steps,
      // including starting the photo tasks, are skipped, but syncing is still cleared.
      app.syncing = false;
		}
	}

}
