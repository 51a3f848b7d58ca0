/*
 * Stores a hashed password for each sender and recipient pair in a local SQLite table. It mirrors
 * each saved entry into the session's sec-pass list and can post it to the update-fields endpoint.
 * A single instance is built lazily from a static context set through setContext, and it holds one
 * writable database. save removes the other rows for the pair, then updates or inserts, uploads if
 * asked, and finally syncs the session list.
 */
package com.galnetra.yip.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.toolbox.JsonObjectRequest;
import com.syverio.messaging.MConnManager;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.database.DatabaseHelper;
import com.galnetra.yip.utils.ServerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SecPassStore {
	
	private SQLiteDatabase database;
	private static SecPassStore instance;
	static Context context;
	private DatabaseHelper dbHelper;
	private String[] columns = 
			{ 
					"_id",
					"fromoyeuserid",
					"tooyeuserid",
					"hashedpassword" 
			};
	
	private final List<String> columnList = Arrays.asList(columns);

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static SecPassStore getInstance() {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new SecPassStore();
		}
		return instance;
	}

	private SecPassStore() {
		dbHelper = DatabaseHelper.getInstance(context);
		openDatabase();
	}

	public void openDatabase() {
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Saves the entries in list order and queues one request per element when upload is set. An
	 * exception thrown by any save stops the remaining ones.
	 */
	public void saveAll(List<UserSecPass> secPasses, final boolean upload) {
		for(UserSecPass obj : secPasses){
			save(obj, upload);
		}
	}

	public UserSecPass save(UserSecPass obj,final boolean upload) {		

		// remove earlier entries from the same sender to the same recipient, other than this one
		 Cursor cursor = database.query("usersecpass",
		 columns, "fromoyeuserid = ? and tooyeuserid = ? and _id != ?", new String[] { String.valueOf(obj.getFromUserId()),
		 String.valueOf(obj.getToUserId()), String.valueOf(obj.getId()) }, null,
		 null, null);
		 cursor.moveToFirst();
		 
		 while (!cursor.isAfterLast()) {
			 	long duplicateId = cursor.getLong(columnList
			 			.indexOf("_id"));
	             database.delete("usersecpass",
	                     "_id = " + duplicateId, null);
	             cursor.moveToNext();
	     }
		 cursor.close();

		ContentValues values = new ContentValues();
		values.put("fromoyeuserid",
				obj.getFromUserId());
		values.put("tooyeuserid",
				obj.getToUserId());
		values.put("hashedpassword",
				obj.getHashedPassword());

		if (obj.getId() > 0) {
			database.update("usersecpass", values,
					"_id=" + obj.getId(), null);
		} else {
			// insert returns -1 on failure, and that value becomes the object's id.
			obj.setId(database.insert("usersecpass", null, values));
		}

		if (upload) {
			uploadSecPass(obj);
		}
		
		YipApp app = YipApp.getInstance();

		// update the matching secPass of the session, or add this one
		List<UserSecPass> secPasses = app.getSession().getSecPasses();
		boolean updated = false;
		// Example: the session holds an entry for sender A to recipient B. Saving A to B with a
		// new hash replaces that entry's hash in place, and the list size stays the same. Saving A
		// to C finds no match and appends obj itself, so the caller and the session then share
		// that instance.
		if (secPasses != null && secPasses.size() > 0) {
			for (UserSecPass secPass : secPasses) {
				// Nulls are checked only on the session entry. obj's ids are passed to equals,
				// where a null argument compares unequal.
				if (secPass.getToUserId() != null && secPass.getToUserId().equals(
						obj.getToUserId())) {
					if (secPass.getFromUserId() != null) {
						if (secPass.getFromUserId().equals(obj.getFromUserId())) {
							secPass.setHashedPassword(obj.getHashedPassword());
							updated = true;
							break;
						}
					}
				}
			}
		}

		if (!updated) {
			YipApp.getInstance().getSession().getSecPasses().add(obj);
		}

		return obj;
	}
	
	/**
	 * Clears the table only. The session's sec-pass list and the server are left as they are.
	 */
	public void deleteAll(){
		database.execSQL("delete from usersecpass");
	}


	public List<UserSecPass> getAll() {
		List<UserSecPass> objs = new ArrayList<UserSecPass>();

		Cursor cursor = database.query("usersecpass", columns, null, null,
				null, null, null);

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			UserSecPass obj = fromCursor(cursor);
			objs.add(obj);
			cursor.moveToNext();
		}

		cursor.close();
		return objs;
	}

	public UserSecPass fromCursor(Cursor cursor) {
		UserSecPass secPass = new UserSecPass();
		
		secPass.setId(cursor.getLong(columnList
				.indexOf("_id")));
		secPass.setFromUserId(cursor.getString(columnList
				.indexOf("fromoyeuserid")));
		secPass.setToUserId(cursor.getString(columnList
				.indexOf("tooyeuserid")));
		secPass.setHashedPassword(cursor.getString(columnList
				.indexOf("hashedpassword")));
		
		return secPass;
	}
	
	/**
	 * Sends the sender, recipient and hashed password under UserSecPass- prefixed keys inside a
	 * top-level data object. Errors while building or queuing the request are swallowed, and obj
	 * is returned unchanged.
	 */
	public UserSecPass uploadSecPass(UserSecPass obj) {
		try{
			JSONObject data = new JSONObject();
			
			data.put("UserSecPass-fromoyeuserid", obj.getFromUserId());
			data.put("UserSecPass-tooyeuserid", obj.getToUserId());
			data.put("UserSecPass-hashedpassword", obj.getHashedPassword());

			
			JSONObject jobj = new JSONObject();
			jobj.put("data", data);
			JsonObjectRequest jObjRequest = new JsonObjectRequest(
					JsonObjectRequest.Method.POST, ServerConfig.updateFieldsUrl,
					jobj, new SecPassListener(this), new SecPassErrorListener(this));
			YipApp.getInstance().getRequestQueue().add(jObjRequest);
		} catch(Exception ex){
		}
		return obj;
	}
	
}
