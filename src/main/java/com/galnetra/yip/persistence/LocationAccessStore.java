/*
 * Keeps location-sharing permissions from a sender to a recipient in a local SQLite table and can
 * post each saved one to the update-fields endpoint. A single instance is built lazily from a
 * static context, which setContext must supply first, and it holds one writable database. save
 * removes the other rows for the same sender and recipient, then updates or inserts the row. If
 * asked, it then queues a Volley request whose replies go to the two location-access listener
 * classes.
 */
package com.galnetra.yip.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.toolbox.JsonObjectRequest;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.database.DatabaseHelper;
import com.galnetra.yip.utils.ServerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class LocationAccessStore {
	
	private SQLiteDatabase database;
	private static LocationAccessStore instance;
	/**
	 * LocationAccessListener also reads this field as the application object. It must be set
	 * before getInstance will build a store.
	 */
	static Context context;
	private DatabaseHelper dbHelper;
	private String[] columns = 
			{ 
					"_id",
					"fromoyeuserid",
					"tooyeuserid",
					"locationshareallowed",

			};
	
	private final List<String> columnList = Arrays.asList(columns);

	public static void setContext(Context ctx) {
		context = ctx;
	}

	/**
	 * Returns null until setContext has been called. Once built, the instance keeps the helper
	 * from the first context, even if setContext is called again later.
	 */
	public static LocationAccessStore getInstance() {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new LocationAccessStore();
		}
		return instance;
	}

	private LocationAccessStore() {
		dbHelper = DatabaseHelper.getInstance(context);
		openDatabase();
	}

	public void openDatabase() {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Rows are deleted before the write. For a new access with id 0, every row already stored for
	 * the same sender and recipient is removed, so the inserted row replaces them.
	 */
	public UserLocationAccess save(UserLocationAccess obj,final boolean upload) {		

		// remove earlier entries from the same sender to the same recipient, other than this one
		 Cursor cursor = database.query("userlocationaccesss",
		 columns, "fromoyeuserid = ? and tooyeuserid = ? and _id != ?", new String[] { String.valueOf(obj.getFromUserId()),
		 String.valueOf(obj.getToUserId()), String.valueOf(obj.getId()) }, null,
		 null, null);
		 cursor.moveToFirst();
		 
		 while (!cursor.isAfterLast()) {
			 	long duplicateId = cursor.getLong(columnList
			 			.indexOf("_id"));
	             database.delete("userlocationaccesss",
	                     "_id = " + duplicateId, null);
	             cursor.moveToNext();
	     }
		 cursor.close();

		// The id is not put in the values, so an update keeps the row id and an insert gets a new
		// one.
		ContentValues values = new ContentValues();
		values.put("fromoyeuserid",
				obj.getFromUserId());
		values.put("tooyeuserid",
				obj.getToUserId());
		values.put("locationshareallowed",
				obj.getLocationShareAllowed() ? 1 : 0);

		if (obj.getId() > 0) {
			database.update("userlocationaccesss", values,
					"_id=" + obj.getId(), null);
		} else {
			// insert returns the new row id, or -1 if the insert fails, and that value becomes the
			// object's id.
			obj.setId(database.insert("userlocationaccesss", null, values));
		}

		// The upload is queued after the local write and runs asynchronously, so the returned
		// object carries nothing from the server's reply.
		if (upload) {
			uploadAccess(obj);
		}

		return obj;
	}
	
	 public void delete(UserLocationAccess access) {
	        long id = access.getId();
	        System.out.println("Comment deleted with id: " + id);
	        database.delete("userlocationaccesss",
	                "_id = " + id, null);
	 }	


	public List<UserLocationAccess> getAll() {
		List<UserLocationAccess> objs = new ArrayList<UserLocationAccess>();

		Cursor cursor = database.query("userlocationaccesss", columns, null, null,
				null, null, null);

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			UserLocationAccess obj = fromCursor(cursor);
			objs.add(obj);
			cursor.moveToNext();
		}

		cursor.close();
		return objs;
	}

	public UserLocationAccess fromCursor(Cursor cursor) {
		UserLocationAccess access = new UserLocationAccess();
		
		access.setId(cursor.getLong(columnList
				.indexOf("_id")));
		access.setFromUserId(cursor.getString(columnList
				.indexOf("fromoyeuserid")));
		access.setToUserId(cursor.getString(columnList
				.indexOf("tooyeuserid")));
		access.setLocationShareAllowed(cursor.getInt(columnList
				.indexOf("locationshareallowed")) == 1);

		return access;
	}
	
	/**
	 * Sends the sender, recipient and flag under UserLocationAccess- prefixed keys inside a
	 * top-level data object; the local row id is not sent. Any exception while building or queuing
	 * the request is swallowed, and obj is returned unchanged.
	 */
	public UserLocationAccess uploadAccess(UserLocationAccess obj) {
		try{
			JSONObject data = new JSONObject();
			
			data.put("UserLocationAccess-fromoyeuserid", obj.getFromUserId());
			data.put("UserLocationAccess-tooyeuserid", obj.getToUserId());
			data.put("UserLocationAccess-locationshareallowed", obj.getLocationShareAllowed());

			
			JSONObject jobj = new JSONObject();
			jobj.put("data", data);
			JsonObjectRequest jObjRequest = new JsonObjectRequest(
					JsonObjectRequest.Method.POST, ServerConfig.updateFieldsUrl,
					jobj, new LocationAccessListener(this), new LocationAccessErrorListener(this));
			YipApp.getInstance().getRequestQueue().add(jObjRequest);
		} catch(Exception ex){
		}
		return obj;
	}
	
}
