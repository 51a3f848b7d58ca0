/*
 * Stores user groups and their members in two SQLite tables, keeps the session's in-memory groups
 * list in step with them, and posts group changes to the server as JSON on the app's shared Volley
 * queue. setContext must run before getInstance, which returns null until then. The single
 * instance opens the writable database into a static field, which the static cursor helpers also
 * use. A save writes the group row, rewrites its member rows and refreshes the main list entry;
 * when syncing, it also posts the group, and the create response can assign a server id and
 * trigger a second, non-syncing save. Server fetches add to pendingPhotoUpdates, which
 * PhotoSyncTask drains in the background.
 */
package com.galnetra.yip.usergroup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syverio.messaging.MConnManager;
import com.syverio.updatefields.response.UpdateApiResponse;
import com.syverio.updatefields.response.UpdateRequestEntryResponse;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.database.DatabaseHelper;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.utils.JsonUtils;
import com.galnetra.yip.utils.ServerConfig;
import com.galnetra.yip.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps user groups in the usergroup and usergroupmember tables, mirrors them in the session's
 * groups list, and posts changes to the server through Volley. Groups are held as UserGroup
 * objects.
 */
public class UserGroupManager {
	
	private DatabaseHelper dbHelper;
	/**
	 * Static so that groupFromCursor and memberFromCursor can query member rows. It stays null
	 * until the first getInstance call, so those helpers need an instance to exist first.
	 */
	private static SQLiteDatabase database;
	
	/**
	 * Expected to be the YipApp application object, because findGroupByOyeId and the response
	 * listeners cast it to YipApp directly.
	 */
	static Context appContext;
	public static void setContext(Context context) {appContext = context;}
	
	private static UserGroupManager instance;	
	private UserGroupManager() {
		dbHelper = DatabaseHelper.getInstance(appContext);
		openDatabase();
	}
	/**
	 * Creates the single instance lazily. While no context has been set it returns null, so calls
	 * made before setContext get null.
	 */
	public static UserGroupManager getInstance() {
		if(appContext == null) return null;
		if(instance == null) {
			instance = new UserGroupManager();
		}
		return instance;
	}
	
	public void openDatabase() {
		database = dbHelper.getWritableDatabase();
	}
	
	private static String[] groupColumns;
	private static String[] memberColumns;
	 
	static {
		// The cursor helpers look up each column's index by name in the list wrapped around this
		// array, so the query projection and the reads stay aligned whatever the order.
		groupColumns = new String[] {
			"_id",
			"oyegroupid",
			"groupname",
			"photouri",
			"photothumbnailuri",
			"oyephotoid",
			"createdbyoyeuserid"
		};
		
		memberColumns = new String[] {
				"_id",
				"oyegroupid",
				"oyeuserid",
				"localgroupid",
				"localuserid",
				"fullname",
				"mobile"
		};
	}
	
	/**
	 * Declared after the static block on purpose. Static initializers run in text order, so placed
	 * earlier, Arrays.asList would receive a null array and class loading would fail.
	 */
	private final static List<String> groupColumnList = Arrays.asList(groupColumns);
	private final static List<String> memberColumnList = Arrays.asList(memberColumns);
		
	/**
	 * Shorthand for a save that also posts the group to the server.
	 */
	public UserGroup saveGroup(UserGroup group) {
		return saveGroupAndSync(group, true);
	}
	
	/**
	 * Saves the groups in list order. A null or unnamed group is skipped by saveGroupAndSync
	 * without stopping the rest.
	 */
	public void saveAllGroups(List<UserGroup> groups, boolean sync) {
		Iterator<UserGroup> it = groups.iterator();
		while(it.hasNext()) {
			UserGroup group = it.next();
			saveGroupAndSync(group, sync);
		}
	}
	/**
	 * Returns null and writes nothing when the group is null or its name is blank after trimming.
	 * Otherwise it returns the same object, updated with its local id, member ids and deduplicated
	 * member list.
	 */
	public UserGroup saveGroupAndSync(UserGroup group, boolean sync) {
		if(group == null || group.getGroupName() == null || group.getGroupName().trim().equalsIgnoreCase("")) return null;
		ContentValues values = new ContentValues();
		values.put("oyegroupid", group.getOyeGroupId());
		values.put("groupname", group.getGroupName());
		values.put("photouri", group.getPhotoUri());
		values.put("photothumbnailuri", group.getPhotoThumbnailUri());
		values.put("oyephotoid", group.getOyePhotoId());
		values.put("createdbyoyeuserid", group.getCreatedByOyeUserId());
		// check if row is new
		if(group.getId() > 0)
			database.update("usergroup", values, 
					"_id=" + group.getId(), null);
		else
			group.setId(database.insert("usergroup", null, values));

		// oyeuserids collects each kept member's server user id once, in first-seen order, and
		// newmembers holds the matching member objects.
		List<String> oyeuserids = new ArrayList<String>();
		List<UserGroupMember> newmembers = new ArrayList<UserGroupMember>();
		// The group's member rows are written anew on every save, so a member no longer in the list
		// leaves the table.
		database.delete("usergroupmember", "localgroupid = ?", new String[] { String.valueOf(group.getId()) });
		if(group.getMembers() != null && group.getMembers().size() > 0) {
			Iterator<UserGroupMember> i = group.getMembers().iterator();
			while(i.hasNext()) {
				UserGroupMember member = i.next();
				ContentValues m = new ContentValues();
				// Members without a user id are dropped, and a repeated id keeps only its first
				// member. For example, members A, B, A produce rows for A and B only.
				if(!StringUtils2.isNotEmpty(member.getOyeUserId())) continue;
				if(!oyeuserids.contains(member.getOyeUserId())) {
					oyeuserids.add(member.getOyeUserId());
					newmembers.add(member);
				}
				else continue;
				// Both group columns of the member row take the group's local id, and rows are
				// found again later through localgroupid.
				m.put("oyegroupid", group.getId());
				m.put("oyeuserid", member.getOyeUserId());
				m.put("localgroupid", group.getId());
				m.put("fullname", member.getFullName());
				m.put("mobile", member.getMobile());
				member.setId(database.insert("usergroupmember", null, m));
			}
		}
		// The group's lists are replaced with the deduplicated ones, so the in-memory object
		// matches the rows just written.
		group.setMemberOyeUserIds(oyeuserids);
		group.setMembers(newmembers);
		
		String oyegroupid = group.getOyeGroupId();
    	// The group's entry in the main list is refreshed on every save, synced or not.
    	YipApp yipapp = (YipApp) appContext.getApplicationContext();    	
		yipapp.updateGroup(group);

		if(sync) {
			// The messaging update goes out only for a group that already has a server id. The
			// POST below is sent in either case, and for a new group its response fills in the id.
			if(oyegroupid != null && !oyegroupid.equalsIgnoreCase(""))
				MConnManager.updateGroup(group);
	    	this.createGroupOnline(group);
		}
		
    	return group;

	}
	
	/**
	 * Changes only the name column and the main list entry; nothing is sent to the server. An
	 * unknown server id does nothing.
	 */
	public void renameGroup(String oyegroupid, String newname) {
		UserGroup group = findGroupByOyeId(oyegroupid);
		if(group != null) {
			group.setGroupName(newname);
			ContentValues values = new ContentValues();
			values.put("groupname", group.getGroupName());
			database.update("usergroup", values, "_id=" + group.getId(), null);
	    	YipApp.getInstance().updateGroup(group);
		}
	}
	
	/**
	 * Stores the new photo id and queues the change in ContactManager's pending group photos, not
	 * in this class's pendingPhotoUpdates. Nothing is posted to the server, and an unknown server
	 * id does nothing.
	 */
	public void updateGroupPhoto(String oyegroupid, String oyephotoid) {
		UserGroup group = findGroupByOyeId(oyegroupid);
		if(group != null) {
			group.setOyePhotoId(oyephotoid);
			ContentValues values = new ContentValues();
			values.put("oyephotoid", group.getOyePhotoId());
			database.update("usergroup", values, "_id=" + group.getId(), null);
			Map<String,String> map = new HashMap<String,String>();
			map.put("oyephotoid", oyephotoid);
			map.put("oyegroupid", group.getOyeGroupId());
			ContactManager.getInstance().pendingGroupPhotos.add(map);
			ContactManager.getInstance().saveGroupPhotos();
			YipApp.getInstance().updateGroup(group);
		}
	}
	
	/**
	 * Removes the group row and its member rows by local id. The session list and the server are
	 * not touched here; deleteGroupOnline is the separate server call.
	 */
	public void deleteGroup(UserGroup group) {
		long id = group.getId();
		database.delete("usergroup", "_id = " + id, null);
		database.delete("usergroupmember", "localgroupid = " + id, null);
	}
	
	/**
	 * Searches the session list first, reloading it from the database when it is empty. A query by
	 * local id is the last resort, and a group found that way is not added to the session list.
	 */
	public UserGroup findGroupById(long id) {
		UserGroup group = null;
    	YipApp yipapp = (YipApp) appContext.getApplicationContext();
    	UserProfile user = yipapp.getSession();
    	if(user.getGroups() == null || user.getGroups().size() == 0) {
    		user.setGroups(loadAllGroups());
    	}
    	if(yipapp.getSession().getGroups() != null && yipapp.getSession().getGroups().size() > 0) {
			Iterator<UserGroup> i = yipapp.getSession().getGroups().iterator();
			while(i.hasNext()) {
				UserGroup temp = i.next();
				if(temp.getId() == id) return temp;
			}
		}
		Cursor cursor = database.query("usergroup", groupColumns, 
				"_id = " + id, 
				null, null, null, "groupname");
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			group = groupFromCursor(cursor);
		}    		
		cursor.close();
		return group;
	}
	
	/**
	 * Matches the server id case-insensitively against the session list, loading the list from the
	 * database when it is empty, and skips groups with no server id. Unlike findGroupById, there
	 * is no per-id database query, so a group missing from the list gives null.
	 */
	public UserGroup findGroupByOyeId(String oyegroupid) {
		if(oyegroupid == null) return null;
		UserGroup group = null;
    	YipApp yipapp = (YipApp) appContext.getApplicationContext();    	
    	UserProfile user = ((YipApp) appContext).getSession();
    	if(user.getGroups() == null || user.getGroups().size() == 0) {
    		user.setGroups(loadAllGroups());
    	}
    	if(yipapp.getSession().getGroups() != null && yipapp.getSession().getGroups().size() > 0) {
			Iterator<UserGroup> i = yipapp.getSession().getGroups().iterator();
			while(i.hasNext()) {
				UserGroup temp = i.next();
				if(temp.getOyeGroupId() == null) continue;
				if(temp.getOyeGroupId().equalsIgnoreCase(oyegroupid))
					return temp;
			}
		}
		
		return group;
	}

	/**
	 * Groups come back ordered by name, each with its members, which costs one extra query per
	 * group. The result also replaces the session's groups list.
	 */
	public List<UserGroup> loadAllGroups() {
    	YipApp yipapp = (YipApp) appContext.getApplicationContext();    	
		List<UserGroup> groups = new ArrayList<UserGroup>();
		Cursor cursor = database.query("usergroup", groupColumns, null, null, null, null, "groupname");
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			groups.add(groupFromCursor(cursor));
			cursor.moveToNext();
		}		
		cursor.close();
		yipapp.getSession().setGroups(groups);
		return groups;
	}
	
	/**
	 * Reads the current row by column name, then queries that group's member rows and keeps one
	 * member per non-empty user id. It needs getMemberOyeUserIds on a new UserGroup to return a
	 * list, and the static database to be open.
	 */
	public static UserGroup groupFromCursor(Cursor cursor) {
		UserGroup group = new UserGroup();
		group.setId(cursor.getLong(groupColumnList.indexOf("_id")));
		group.setOyeGroupId(cursor.getString(groupColumnList.indexOf("oyegroupid")));
		group.setGroupName(cursor.getString(groupColumnList.indexOf("groupname")));
		group.setPhotoUri(cursor.getString(groupColumnList.indexOf("photouri")));
		group.setPhotoThumbnailUri(cursor.getString(groupColumnList.indexOf("photothumbnailuri")));
		group.setOyePhotoId(cursor.getString(groupColumnList.indexOf("oyephotoid")));
		group.setCreatedByOyeUserId(cursor.getString(groupColumnList.indexOf("createdbyoyeuserid")));
		
		// get members of this group
		Cursor memberCursor = database.query("usergroupmember", memberColumns, 
				"localgroupid = " + group.getId(), 
				null, null, null, null);
		memberCursor.moveToFirst();
		while(!memberCursor.isAfterLast()) {
			UserGroupMember member = memberFromCursor(memberCursor);
			// check if the item is already in the list
			if(StringUtils2.isNotEmpty(member.getOyeUserId()) && !group.getMemberOyeUserIds().contains(member.getOyeUserId())) {
				group.addMemberOyeUserId(member.getOyeUserId());
				group.addMember(member);
			}
			memberCursor.moveToNext();
		}		
		memberCursor.close();
		return group;		
	}
	
	/**
	 * Maps one member row. localgroupid and localuserid are read with getInt and widened to the
	 * long fields.
	 */
	public static UserGroupMember memberFromCursor(Cursor cursor) {
		UserGroupMember member = new UserGroupMember();
		member.setId(cursor.getLong(memberColumnList.indexOf("_id")));
		member.setOyeGroupId(cursor.getString(memberColumnList.indexOf("oyegroupid")));
		member.setOyeUserId(cursor.getString(memberColumnList.indexOf("oyeuserid")));
		member.setLocalGroupId(cursor.getInt(memberColumnList.indexOf("localgroupid")));
		member.setLocalUserId(cursor.getInt(memberColumnList.indexOf("localuserid")));
		member.setFullName(cursor.getString(memberColumnList.indexOf("fullname")));
		member.setMobile(cursor.getString(memberColumnList.indexOf("mobile")));
		return member;
	}
	
	/**
	 * Groups awaiting a create/update response, oldest first. Each response or error removes the
	 * group of its own request.
	 */
	static List<UserGroup> pendingCreates = new ArrayList<UserGroup>();
	/**
	 * Builds a body of the form {data: {...}} holding the group's fields, member details and a
	 * deduplicated list of member user ids, and posts it to updateFieldsUrl. The ids come first
	 * from memberOyeUserIds, then any extra ids from the member objects. The same object is
	 * returned at once; a server id, if any, arrives later in the response listener. An exception
	 * while building the request is caught silently and no request is queued.
	 */
	public UserGroup createGroupOnline(UserGroup group) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("UserGroup-id", group.getOyeGroupId());// the server id is the oyegroupid
			obj.put("UserGroup-groupname", group.getGroupName());
			obj.put("UserGroup-oyephotoid", group.getOyePhotoId());
			obj.put("UserGroup-createdbyoyeuserid", group.getCreatedByOyeUserId());
			JSONArray grpMembersArray = new JSONArray();
			List<String> oyeuserids = new ArrayList<String>();
			Iterator<String> i = group.getMemberOyeUserIds().iterator();
			while(i.hasNext()) {
				String member = i.next();
				if(!oyeuserids.contains(member)) {
					grpMembersArray.put(member);
					oyeuserids.add(member);
				}
			}
			// create userGroupMembers array
			if(group.getMembers() != null && group.getMembers().size() > 0) {
				JSONArray members = new JSONArray();
				Iterator<UserGroupMember> it = group.getMembers().iterator();
				while(it.hasNext()) {
					UserGroupMember mem = it.next();
					JSONObject member = new JSONObject();
					member.put("fullname", mem.getFullName());
					member.put("mobile", mem.getMobile());
					member.put("oyeuserid", mem.getOyeUserId());
					members.put(member);
					// Example: memberOyeUserIds [u1] with members u1 and u2 gives
					// groupMemberOyeUserIDs [u1, u2], while userGroupMembers lists both member
					// objects.
					if(!oyeuserids.contains(mem.getOyeUserId())) {
						grpMembersArray.put(mem.getOyeUserId());
						oyeuserids.add(mem.getOyeUserId());
					}
				}
				obj.put("UserGroup-userGroupMembers", members);
			}
			obj.put("UserGroup-groupMemberOyeUserIDs", grpMembersArray);
			JSONObject objParent = new JSONObject();
			objParent.put("data", obj);
			// add to pending list of creates
			pendingCreates.add(group);
			// The app's shared request queue
	        RequestQueue requestQueue = YipApp.getInstance().getRequestQueue();
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, ServerConfig.updateFieldsUrl, 
            		objParent, new Response.Listener<JSONObject>() { 
                @Override
                public void onResponse(JSONObject response) {

                	try {
                		YipApp context = (YipApp) appContext;
                		// The group leaves pendingCreates before any check, so every response
                		// removes it, even one whose body is unusable.
                		pendingCreates.remove(group);
                		if(response == null) return;
                		if(response.isNull("data")) return;
            			JSONObject jsonobj = response.getJSONObject("data");
            			// Only the first detail entry and its first id are used, and a missing
            			// level at any depth returns without changes.
            			UpdateApiResponse uResponse = JsonUtils.mapTo(jsonobj, UpdateApiResponse.class);
            			if(uResponse.getDetails() == null || uResponse.getDetails().size() <= 0) return;
            			UpdateRequestEntryResponse update = uResponse.getDetails().get(0);
            			if(update.getData() == null || update.getData().getIds() == null 
            					|| update.getData().getIds().size() <= 0) return;
            			// The group takes the first returned id only when it has no server id yet.
            			// Creation is announced only when that id was null, not when it was an
            			// empty string.
            			if(group.getOyeGroupId() == null 
        						|| group.getOyeGroupId().length() == 0) {
            				boolean createnotify = false;
            				if(group.getOyeGroupId() == null) createnotify = true;
            				group.setOyeGroupId(update.getData().getIds().get(0));
    	            		System.err.println("create grp before");
            				// The non-syncing save stores the new server id without posting the
            				// group a second time.
            				saveGroupAndSync(group, false);
            				if(createnotify) {
            					MConnManager.createGroup(group);
            				}
            			}
                	}catch(Exception ex) {
                		System.out.println("updatefield response: " + ex);
                	}
                }
	        }, new Response.ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError error) {
					// An error also removes the group from pendingCreates, and no retry is made.
					pendingCreates.remove(group);
					if(error == null) return;
                    System.out.println("updatefield response: " + error.toString());
                    
				}
            });
            // Add the request to the RequestQueue.
            requestQueue.add(jsObjRequest);
	        		
		}catch(Exception ex) {}
		
		return group;
	}
	
	/**
	 * Posts the server group id and the user id to remove. The response is checked only for a data
	 * field, and local member rows are not changed.
	 */
	public void removeMemberOnline(UserGroup group, String userid) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("UserGroup-id", group.getOyeGroupId());
			obj.put("UserGroup-toremoveuserid", userid);
			JSONObject objParent = new JSONObject();
			objParent.put("data", obj);
			// The app's shared request queue
	        RequestQueue requestQueue = YipApp.getInstance().getRequestQueue();
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, ServerConfig.removeUserFromGroupUrl, 
            		objParent, new Response.Listener<JSONObject>() { 
                @Override
                public void onResponse(JSONObject response) {

                	try {
                		YipApp context = (YipApp) appContext;
                		if(response == null) return;
                		if(response.isNull("data")) return;
                	}catch(Exception ex) {
                		System.out.println("removeUserFromGroupOnline response: " + ex);
                	}
                }
	        }, new Response.ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError error) {
					if(error == null) return;
                    System.out.println("removeUserFromGroupOnline response: " + error.toString());                   
				}
            });
            // Add the request to the RequestQueue.
            requestQueue.add(jsObjRequest);		        		
		}catch(Exception ex) {}
		
	}
	
	/**
	 * Posts only the server group id. Local rows are removed separately, through deleteGroup.
	 */
	public void deleteGroupOnline(UserGroup group) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("UserGroup-id", group.getOyeGroupId());
			JSONObject objParent = new JSONObject();
			objParent.put("data", obj);
			// The app's shared request queue
	        RequestQueue requestQueue = YipApp.getInstance().getRequestQueue();
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, ServerConfig.deleteUserGroupUrl, 
            		objParent, new Response.Listener<JSONObject>() { 
                @Override
                public void onResponse(JSONObject response) {

                	try {
                		YipApp context = (YipApp) appContext;
                		if(response == null) return;
                		if(response.isNull("data")) return;
                	}catch(Exception ex) {
                		System.out.println("removeUserFromGroupOnline response: " + ex);
                	}
                }
	        }, new Response.ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError error) {
					if(error == null) return;
                    System.out.println("removeUserFromGroupOnline response: " + error.toString());
				}
            });
            // Add the request to the RequestQueue.
            requestQueue.add(jsObjRequest);		        		
		}catch(Exception ex) {}
		
	}
	
	/**
	 * Fetches the group from the server and stores the received group and
	 * member info locally.
	 * @param oyegroupid
	 */
	public void fetchGroupOnline(String oyegroupid) {
		try {
            // The app's shared request queue
	        RequestQueue requestQueue = YipApp.getInstance().getRequestQueue();
            // The server id is appended to the URL path and the body is null. Inside the listener,
            // the id read from the response's data object, not this parameter, decides which group
            // is updated.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, ServerConfig.baseUrl + 
            		"/api/get/UserGroup/" + oyegroupid, 
            		null, new Response.Listener<JSONObject>() { 
                @Override
                public void onResponse(JSONObject response) {

                	try {
                		YipApp context = (YipApp) appContext;
                		if(response == null) return;
                		if(response.isNull("data")) return;
            	    	String oyegroupid = response.getJSONObject("data").getString("id");
                		// An existing group with this server id keeps its local id and is updated;
                		// otherwise a new UserGroup is inserted.
                		UserGroup group = findGroupByOyeId(oyegroupid);
                		if(group == null) group = new UserGroup();
                		group.setOyeGroupId(oyegroupid);
                		// getString throws when a field is missing, which sends handling to the
                		// catch below before anything is saved.
                		group.setCreatedByOyeUserId(response.getJSONObject("data").getString("createdbyoyeuserid"));
                		group.setGroupName(response.getJSONObject("data").getString("groupname"));
                		String oldphotoid = group.getOyePhotoId();
                		String newphotoid = response.getJSONObject("data").getString("oyephotoid");
                		group.setOyePhotoId(newphotoid);
                		newphotoid = group.getOyePhotoId();
                		// get members
                		List<UserGroupMember> newmembers = new ArrayList<UserGroupMember>();
                		List<String> oyeuserids = new ArrayList<String>();
                		JSONArray members = null;
                		if(!response.getJSONObject("data").isNull("userGroupMembers")) {
                			members = response.getJSONObject("data").getJSONArray("userGroupMembers");
                			if(members != null) {
                				for(int i =0; i<members.length(); i++) {
                					JSONObject temp = members.getJSONObject(i);
                					if(temp != null) {
                    					// saveGroupAndSync replaces the group's member rows
                    					// with these.
                    					UserGroupMember member = new UserGroupMember();
                    					member.setFullName(temp.getString("fullname"));
                    					member.setOyeUserId(temp.getString("oyeuserid"));
                    					member.setMobile(temp.getString("mobile")); 
                    					newmembers.add(member);
                    					oyeuserids.add(member.getOyeUserId());
                					}
                				}
                			}
                		}
                		// The member lists are replaced wholesale with the server's, so the save
                		// below rewrites the member rows to match exactly.
                		group.setMembers(newmembers);
            			group.setMemberOyeUserIds(oyeuserids);
            			// save updated group info
            			UserGroupManager.getInstance().saveGroupAndSync(group, false);
                		
                		// now see if the photo needs to be updated
            			if(StringUtils2.isNotEmpty(newphotoid) && ((StringUtils2.isNotEmpty(oldphotoid) 
            					&& !newphotoid.equals(oldphotoid)) || StringUtils2.isEmpty(oldphotoid))) {
            				Map<String,String> map = new HashMap<String,String>();
            				map.put("oyephotoid", newphotoid);
            				map.put("oyegroupid", group.getOyeGroupId());
            				pendingPhotoUpdates.add(map);
            				// Each queued change starts its own PhotoSyncTask, and that task works
            				// through the whole shared list.
            				updatePhotosInBackground();
            			}
                	}catch(Exception ex) {
                		System.out.println("getGroupDataFromOnline response: " + ex);
                	}
                	
                }
	        }, new Response.ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError error) {
					if(error == null) return;
                    System.out.println("getGroupDataFromOnline response: " + error.toString());
				}
            });
            // Add the request to the RequestQueue.
            requestQueue.add(jsObjRequest);		        		
		}catch(Exception ex) {
			if(ex != null)
				System.out.println("getGroupDataFromOnline response: " + ex.toString());
		}
	}
	
	/**
	 * Shared with PhotoSyncTask, which reads it on its worker thread and clears it after a full
	 * pass. Each map holds the oyephotoid and oyegroupid keys.
	 */
	public List<Map<String,String>> pendingPhotoUpdates = new ArrayList<Map<String,String>>();
	/**
	 * AsyncTask.execute must be called from the main thread, where the Volley listener that calls
	 * this method runs.
	 */
	public void updatePhotosInBackground() {
		PhotoSyncTask photoTask = new PhotoSyncTask(this);
		photoTask.execute(new Void[]{});
	}
	


	
}
