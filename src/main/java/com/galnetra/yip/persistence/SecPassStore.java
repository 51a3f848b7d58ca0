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
	
	public void saveAll(List<UserSecPass> links, final boolean upload) {
		for(UserSecPass obj : links){
			save(obj, upload);
		}
	}

	public UserSecPass save(UserSecPass obj,final boolean uplaod) {		

		// remove earlier entries from the same sender to the same recipient, other than this one
		 Cursor cursor = database.query("usersecpass",
		 columns, "fromoyeuserid = ? and tooyeuserid = ? and _id != ?", new String[] { String.valueOf(obj.getFromUserId()),
		 String.valueOf(obj.getToUserId()), String.valueOf(obj.getId()) }, null,
		 null, null);
		 cursor.moveToFirst();
		 
		 while (!cursor.isAfterLast()) {
			 	long commentId = cursor.getLong(columnList
			 			.indexOf("_id"));
	             database.delete("usersecpass",
	                     "_id = " + commentId, null);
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
			obj.setId(database.insert("usersecpass", null, values));
		}

		if (uplaod) {
			uploadSecPass(obj);
		}
		
		YipApp app = YipApp.getInstance();

		// update the matching link of the session, or add this one
		List<UserSecPass> links = app.getSession().getSecPasses();
		boolean updated = false;
		if (links != null && links.size() > 0) {
			for (UserSecPass link : links) {
				if (link.getToUserId() != null && link.getToUserId().equals(
						obj.getToUserId())) {
					if (link.getFromUserId() != null) {
						if (link.getFromUserId().equals(obj.getFromUserId())) {
							link.setHashedPassword(obj.getHashedPassword());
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
		UserSecPass user = new UserSecPass();
		
		user.setId(cursor.getLong(columnList
				.indexOf("_id")));
		user.setFromUserId(cursor.getString(columnList
				.indexOf("fromoyeuserid")));
		user.setToUserId(cursor.getString(columnList
				.indexOf("tooyeuserid")));
		user.setHashedPassword(cursor.getString(columnList
				.indexOf("hashedpassword")));
		
		return user;
	}
	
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
