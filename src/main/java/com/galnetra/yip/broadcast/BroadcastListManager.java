/*
 * Stores broadcast lists and their members in two SQLite tables, mirrors them into the app
 * session, and posts each saved list to the update-fields server endpoint with Volley. setContext
 * must run before getInstance, and the first instance opens the writable database into a static
 * field that the static fromCursor also uses to load members. save writes the list row, then each
 * member row, collects member user ids, hands the list to the app and optionally uploads it. When
 * the server answers with an id for a list that had none, the response handler stores that id and
 * saves again without uploading.
 */
package com.galnetra.yip.broadcast;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syverio.updatefields.response.UpdateApiResponse;
import com.syverio.updatefields.response.UpdateRequestEntryResponse;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.database.DatabaseHelper;
import com.galnetra.yip.utils.JsonUtils;
import com.galnetra.yip.utils.ServerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BroadcastListManager {
	private static BroadcastListManager instance;
	static Context context;	
	/**
	 * Static so the static fromCursor can query members; it stays null until the first instance is
	 * built.
	 */
	private static SQLiteDatabase database;	
	private static String[] listColumns = { 
			"_id", "oyebclistid",
			"bclistname", "photouri", "oyephotoid"
	};
	private static String[] memberColumns = { 
			"_id", "oyebclistid",
			"oyeuserid", "localbclistid", "localuserid"
	};
	private DatabaseHelper dbHelper;
	/**
	 * Position lookups for fromCursor and memberFromCursor, matching the order of the query
	 * projections above.
	 */
	private static final List<String> listColumnNames = Arrays.asList(listColumns);
	private static final List<String> memberColumnNames = Arrays.asList(memberColumns);
	/**
	 * Lists posted and still waiting for an answer, oldest first. Each response or error removes
	 * the list of its own request.
	 */
	static List<BroadcastList> pendingLists = new ArrayList<BroadcastList>();
	
	public static void setContext(Context context) {
		BroadcastListManager.context = context;
	}
	
	public static BroadcastListManager getInstance() {
		if(context == null) return null;
	    if (instance == null) instance = new BroadcastListManager();
	    return instance;    
	}
	
	private BroadcastListManager() {
		dbHelper = DatabaseHelper.getInstance(context);		
		openDatabase();
	}
	
	public void openDatabase() {
		database = dbHelper.getWritableDatabase();
	}
	
	public BroadcastList save(BroadcastList list) {
		return save(list, true);
	}
	
	public BroadcastList save(BroadcastList list, boolean upload) {
		ContentValues values = new ContentValues();		
		values.put("oyebclistid", list.getOyeBroadcastListId());
		values.put("bclistname", list.getName());
		values.put("photouri", list.getPhotoUri());
		values.put("oyephotoid", list.getOyePhotoId());
		
		if(list.getId() > 0) {
			database.update("broadcastlist", values, "_id=" + list.getId(), null);
		}
		else {
			long id = database.insert("broadcastlist", null, values);
			list.setId(id);
		}
		
		// Only members with a non-empty user id are collected; members with ids "a", null and ""
		// give just ["a"].
		List<String> memberIds = new ArrayList<String>();
		
		if(list.getMembers() != null && list.getMembers().size() > 0) {
			for(BroadcastMember member : list.getMembers()) {
				values = new ContentValues();
				
				if(member.getOyeUserId() != null && member.getOyeUserId().length() > 0) { 
					memberIds.add(member.getOyeUserId());
				}
				
				values.put("oyebclistid", list.getId());
				values.put("oyeuserid", member.getOyeUserId());
				values.put("localbclistid", list.getId());
				
				// Positive member ids update the existing row, others are inserted and receive
				// their new id, so saving the same list again does not duplicate members.
				if(member.getId() > 0) {
					database.update("broadcastlistmember", values, "_id=" + member.getId(), null);
				}
				else {
					long id = database.insert("broadcastlistmember", null, values);
					member.setId(id);
				}
			}						
		}
		
		list.setMemberOyeUserIds(memberIds);
		YipApp app = (YipApp)context.getApplicationContext();
		app.updateBroadcastList(list);
		
		if(upload) uploadList(list);
		
		return list;
	}
	
	public BroadcastList getById(long id) {
		// first check in memory
		YipApp app = (YipApp)context.getApplicationContext();
		
		// Session lists are searched first; if none matches, the table is queried, and null is
		// returned when no row has this id.
		if(app.getSession().getBroadcastLists() != null && app.getSession().getBroadcastLists().size() > 0) {
			for(BroadcastList a : app.getSession().getBroadcastLists()) {
				if(a.getId() == id) return a;
			}
		}
		
		Cursor cursor = database.query("broadcastlist", listColumns, "_id = " + id, null, null, null, "bclistname");
		cursor.moveToFirst();
		BroadcastList result = null;
		
		if (!cursor.isAfterLast()) {
			result = fromCursor(cursor);
		}
		
		cursor.close();
		return result;
	}
	
	public List<BroadcastList> getAll() {
		YipApp app = (YipApp)context.getApplicationContext();		
		List<BroadcastList> lists = new ArrayList<BroadcastList>();
		
		Cursor cursor = database.query("broadcastlist", listColumns, null, null, null, null, "bclistname");
		cursor.moveToFirst();
				
		while (!cursor.isAfterLast()) {
			BroadcastList list = fromCursor(cursor);
			lists.add(list);
			cursor.moveToNext();
		}
		
		cursor.close();
		// Replaces the session's lists with this fresh read, so getById's in-memory search finds
		// these same objects.
		app.getSession().setBroadcastLists(lists);
		
		return lists;
	}
	
	public static BroadcastList fromCursor(Cursor cursor) {
		BroadcastList list = new BroadcastList();
		list.setId(cursor.getLong(listColumnNames.indexOf("_id")));
		list.setOyeBroadcastListId(cursor.getString(listColumnNames.indexOf("oyebclistid")));		
		list.setName(cursor.getString(listColumnNames.indexOf("bclistname")));
		list.setPhotoUri(cursor.getString(listColumnNames.indexOf("photouri")));
		list.setOyePhotoId(cursor.getString(listColumnNames.indexOf("oyephotoid")));
		
		// Runs one member query per list row, tied to the list through localbclistid, which save
		// sets to the local list id.
		Cursor memberCursor = database.query("broadcastlistmember", memberColumns, "localbclistid = " + list.getId(), null, null, null, null);
		memberCursor.moveToFirst();
		
		while (!memberCursor.isAfterLast()) {
			BroadcastMember member = memberFromCursor(memberCursor);
			list.addMember(member);
			memberCursor.moveToNext();
		}
		
		memberCursor.close();
		
		return list;
	}
	
	public static BroadcastMember memberFromCursor(Cursor cursor) {
		BroadcastMember member = new BroadcastMember();
		member.setId(cursor.getLong(memberColumnNames.indexOf("_id")));
		member.setOyeBroadcastListId(cursor.getString(memberColumnNames.indexOf("oyebclistid")));
		member.setOyeUserId(cursor.getString(memberColumnNames.indexOf("oyeuserid")));
		member.setLocalBroadcastListId(cursor.getInt(memberColumnNames.indexOf("localbclistid")));
		member.setLocalUserId(cursor.getInt(memberColumnNames.indexOf("localuserid")));		
		return member;
	}
				
	public BroadcastList uploadList(final BroadcastList list) {
		try {			
			JSONObject data = new JSONObject();			
			
			// For a list never uploaded the id is null, and JSONObject.put with a null value
			// removes the key, so the request then carries no id field.
			data.put("BroadcastList-id", list.getOyeBroadcastListId());
			data.put("BroadcastList-bclistname", list.getName());
			data.put("BroadcastList-oyephotoid", list.getOyePhotoId());
			
			JSONArray memberIds = new JSONArray();
			
			for(String userId : list.getMemberOyeUserIds()) {							
				memberIds.put(userId);
			}
			
			data.put("BroadcastList-listMemberOyeUserIDs", memberIds);

			JSONObject postData = new JSONObject();
			postData.put("data", data);
			
			// Added before the request is queued so either callback has an entry to remove;
			// BroadcastList does not override equals, so remove drops this exact object.
			pendingLists.add(list);
			
			YipApp.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.POST, ServerConfig.updateFieldsUrl, postData, new Response.Listener<JSONObject>() { 
	            @Override
	            public void onResponse(JSONObject response) {
	            	try{
	            		YipApp app = (YipApp)context;
	            		pendingLists.remove(list);
	            		if(response != null && !response.isNull("data")) {
	            			UpdateApiResponse updateApiRes = JsonUtils.mapTo(response.getJSONObject("data"), UpdateApiResponse.class);
	            			
	            			if(updateApiRes.getDetails() != null && updateApiRes.getDetails().size() > 0) {
	            				// Only the first detail entry and its first id are used; ids
	            				// ["x7", "x8"] set the remote id to "x7".
	            				UpdateRequestEntryResponse entryResponse = updateApiRes.getDetails().get(0);
	            				
	            				if(entryResponse.getData() != null && entryResponse.getData().getIds() != null && 
	            						entryResponse.getData().getIds().size() > 0) {	            					
	            					// Only a list without a remote id takes the returned one, and
	            					// saving with upload false writes it locally without posting
	            					// the list a second time.
	            					if(list.getOyeBroadcastListId() == null || list.getOyeBroadcastListId().length() == 0) {
	            						BroadcastList pendingList = list;
	            						pendingList.setOyeBroadcastListId(entryResponse.getData().getIds().get(0));
	            						pendingList = save(pendingList, false);	            						
	            					}
	            				}
	            			}
	            		}
	            	}
	            	catch (Exception e) {
	            		System.out.println("updatefield response: " + e);
	            	}
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	// On failure the list leaves the pending queue with no retry and keeps any
	            	// missing remote id.
	            	pendingLists.remove(list);
	            	if(error != null) System.out.println("updatefield response: " + error.toString());
	            }
	     }));
		} catch(Exception e) {
		
		}
		
		// Returns the same object at once; a new remote id, if any, arrives later through the
		// response callback.
		return list;
	}
}
