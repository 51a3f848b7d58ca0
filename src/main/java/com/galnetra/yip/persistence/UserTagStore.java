/*
 * Stores the user's tags as rows of oyeuserid and tagname in the SQLite "usertags" table, and
 * registers the user as a customer for each tag that carries a company ID. As in DownloadStore,
 * getInstance builds a single instance after setContext, and it keeps a writable database from
 * DatabaseHelper. saveTag removes other rows with the same name, then updates or inserts the tag,
 * optionally posts it through syncTag, and adds its name to the session's followed IDs.
 * registerUsers reads MConnManager.currentUser and MConnManager.mainActivity, so both must be set
 * before it runs.
 */
package com.galnetra.yip.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvavex.model.Customer;
import com.belvavex.sdk.ClpConfig;
import com.syverio.messaging.MConnManager;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.database.DatabaseHelper;
import com.galnetra.yip.utils.ServerConfig;
import com.galnetra.yip.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class UserTagStore {

	public final String errorTag = "TRACK_ERR";
	private DatabaseHelper dbHelper;

	private SQLiteDatabase db;

	private static UserTagStore instance;
	private String[] columns = { "_id",
			"oyeuserid", "tagname" };
	private final List<String> columnNames = Arrays.asList(columns);
	
	static Context appContext;
	
	private UserTagStore() {
		
		dbHelper = DatabaseHelper.getInstance(appContext);
		openDatabase();
	}
	
	public SharedPreferences getPrefs(Context context, String className) {
		return context.getSharedPreferences(className,
                Context.MODE_PRIVATE);
    }
	
	/**
	 * Returns an empty string both when nothing is stored and when the stored app version differs,
	 * so callers cannot tell the two cases apart.
	 */
	private String readRegistrationId(Context context,String className) {
	    String registrationId;
	    SharedPreferences prefs = getPrefs(context, className);
	    registrationId = prefs.getString("registration_id", "");
	    Log.i("RegisterID", registrationId);
	    if (StringUtils2.isEmpty(registrationId)) {
	        Log.i("Error: getRegistrationId", "Registration not found.");
	        return "";
	    }


	    // A stored registration ID from another app version is not used
	    int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
	    // The version is read through MConnManager.mainActivity, not the context argument, so that
	    // activity must be set.
	    int currentVersion = getAppVersion(MConnManager.mainActivity.getApplicationContext());
	    // A missing stored version reads as Integer.MIN_VALUE, which no valid positive version
	    // code equals, so it also yields an empty string.
	    if (registeredVersion != currentVersion) {
	        Log.i("Error: getRegistration", "App version changed.");
	        return "";
	    }
	    return registrationId;
	}
	
	/**
	 * NameNotFoundException is rethrown as an unchecked RuntimeException, so a failure stops the
	 * caller instead of returning a default.
	 */
	public int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	/**
	 * Tags with an empty company ID are skipped. Failures inside registerCustomer are only
	 * printed, and the loop goes on to the next tag.
	 */
	public void registerUsers(List<TagMaster> tags)
	{
		for(TagMaster tag : tags)
		{
			String companyId = tag.getTagCompanyId();
			if(!StringUtils2.isEmpty(companyId))
			{	
				// ClpConfig.url is a shared static, so it points at this tag's host only until the
				// next iteration replaces it, after this tag's registerCustomer call.
				ClpConfig.url = "https://" + tag.getTagName() + ServerConfig.clpPath;
			Customer customer = new Customer();
			// The registration ID is read again for each tag from the preferences file named after
			// the main activity's local class name.
			String registrationId=readRegistrationId(MConnManager.mainActivity,MConnManager.mainActivity.getLocalClassName());
			// A non-numeric company ID makes parseInt throw outside the try block, which ends the
			// loop for the remaining tags.
			customer.id = Integer.parseInt(companyId);
			// The verification code stands in for firstName when the user ID is empty, and for
			// lastName when the full name is empty.
			if(StringUtils2.isEmpty(MConnManager.currentUser.getUserId()))
				customer.firstName = MConnManager.currentUser.getVerificationCode();
			else
				customer.firstName = MConnManager.currentUser.getUserId();
			if(StringUtils2.isEmpty(MConnManager.currentUser.getFullName()))
				customer.lastName = MConnManager.currentUser.getVerificationCode();
			else
				customer.lastName = MConnManager.currentUser.getFullName();
			// The personal fields come from the user's profile, and those it lacks are not sent;
			// the password is made for this customer, not shared by all.
			customer.username = MConnManager.currentUser.getFullName();
			customer.password = UUID.randomUUID().toString();
			customer.loginId = MConnManager.currentUser.getOyeUserId();
			// Apart from gender and the two device fields, the fields below are constants that are
			// the same for every customer.
			customer.statusId = "5";
			customer.customerCode = "185524";
			customer.externalId = MConnManager.currentUser.getOyeUserId();
			customer.phoneNumber = MConnManager.currentUser.getMobile();
			customer.status= "Active";
			customer.type = "Purch";
			customer.createdDate = "2015-1-1 11:11:11" ;
			customer.modifiedDate = "2015-1-1 11:11:11";
			customer.active = 1;
			customer.lastLogin = "2015-1-1 11:11:11";
			customer.lastActivity = "2015-1-1 11:11:11";
			customer.gender = MConnManager.currentUser.getGender();
			customer.marketingOptIn = "Y";
			customer.emailOptIn = "Y";
			customer.smsOptIn = "Y";
			customer.pushOptIn = "Y";
			customer.newsOptIn = "Y";
			customer.partnerOptIn = "Y";
			customer.source= "YIP";
			customer.sourceDate = "2015-1-1 11:11:11";
			customer.channel = "YIP";
			customer.channelDate = "2015-1-1 11:11:11";
			customer.deviceId= registrationId;
			customer.deviceToken = registrationId;
			customer.deviceType = "Phone";
			customer.lastUpdate = "2015-1-1l11:11:11";
			customer.verified = "Y";
			
			try {
				MConnManager.mainActivity.clpClient.registerCustomer(customer);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
			
		}
	}
	
	public static void setContext(Context context){
		appContext = context;
	}
	
	public static UserTagStore getInstance() {
		if (appContext == null){
			return null;
		}
		
		if (instance == null) {
			instance = new UserTagStore();
		}
		return instance;
	}

	public void openDatabase() {
		db = dbHelper.getWritableDatabase();
	}

	
	public void saveTags(List<UserTag> tags, boolean delete) {
		for(UserTag tag : tags){
			saveTag(tag, delete);
		}
	}
	
	/**
	 * Other rows whose tagname equals the tag's tagName are deleted before the tag is updated or
	 * inserted.
	 */
	public UserTag saveTag(UserTag tag, boolean delete) {

			// Remove other rows with the same tag name; the tag's own row is updated below
			Cursor cursor = db.query("usertags", columns,
					"tagname = ? and _id != ?", new String[] { String.valueOf(tag.getTagName()), String.valueOf(tag.getId()) }, null, null, null);
			// Example: with rows (1, "news") and (4, "news"), saving tag 4 named "news" deletes
			// row 1 and updates row 4. Saving a new tag with id 0 deletes both rows and then
			// inserts.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				long originalId = cursor.getLong(columnNames.indexOf("_id"));
				db.delete("usertags", "_id"
						+ " = " + originalId, null);
				cursor.moveToNext();
			}
			cursor.close();
		
		
		
		ContentValues values = new ContentValues();
		values.put("oyeuserid", tag.getOyeUserId());
		values.put("tagname", tag.getTagName());

		// An id above zero means the tag already has a row. Otherwise the inserted row id is
		// stored on the tag, and it becomes -1 if the insert fails.
		if (tag.getId() > 0) {
			db.update("usertags", values, "_id" + "=" + tag.getId(), null);
		} else {
			long id = db.insert("usertags", null, values);
			tag.setId(id);
		}
		// The tag is posted to the server only when delete is true. The request is queued and
		// saveTag does not wait for it.
		if(delete){
			syncTag(tag);
		}
		// The name is appended to the list that getFollowedIds returns unless it is already there,
		// so repeated saves add it once.
		List<String> myFollowings = YipApp.getInstance().getSession().getFollowedIds();
		if (!myFollowings.contains(tag.getTagName()))
			myFollowings.add(tag.getTagName());
		
		return tag;

	}
	
	/**
	 * Only the row with the tag's id is removed, and no server call is made. An id of zero, or one
	 * not in the table, deletes nothing.
	 */
	public void deleteTag(UserTag tag) {
		long id = tag.getId();
		System.out.println("Comment deleted with id: " + id);
		db.delete("usertags", "_id" + " = "
				+ id, null);
	}

	public void deleteAllTags() {			
			db.execSQL("delete from usertags");
	}


	/**
	 * Returns every row as a UserTag, or an empty list when the table is empty.
	 */
	public List<UserTag> getAllTags() {
		List<UserTag> tags = new ArrayList<UserTag>();

		Cursor cursor = db.query("usertags",
				columns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			UserTag tag = tagFromCursor(cursor);
			tags.add(tag);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return tags;

	}
	
	
	/**
	 * The cursor must have been queried with the columns array, because each value is read at that
	 * column's position in columnNames.
	 */
	public UserTag tagFromCursor(Cursor cursor) {

		UserTag tag = new UserTag();
		tag.setId(cursor.getLong(columnNames.indexOf("_id")));
		tag.setOyeUserId(cursor.getString(columnNames.indexOf("oyeuserid")));
		tag.setTagName(cursor.getString(columnNames.indexOf("tagname")));
		return tag;
	}
	
	/**
	 * Posts {"data": {"UserTag-oyeuserid", "UserTag-tagname"}} to ServerConfig.updateFieldsUrl on
	 * the app's Volley queue and returns the same tag at once. Exceptions while building or
	 * queueing are swallowed, and a failed request is only printed, so the local row never depends
	 * on the outcome.
	 */
	public UserTag syncTag(UserTag tag) {
		try {
			JSONObject finalData = new JSONObject();
			
			finalData.put("UserTag-oyeuserid", tag.getOyeUserId());
			finalData.put("UserTag-tagname", tag.getTagName());
			
			JSONObject postData = new JSONObject();
			postData.put("data", finalData);
			
            JsonObjectRequest req  = new JsonObjectRequest(Request.Method.POST, 
            		ServerConfig.updateFieldsUrl, postData , new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                        	try {
                        		YipApp app = (YipApp) appContext;	
                        		if(response == null){return;}
                            	response.isNull("data");
                        	}catch(Exception ex) {
                            	return;
                            }
                          }
                        }, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError e) {
								if (e != null){
									System.out.println("updatefield response: " + e.toString());
								}
								
								
							}
						});
            
            RequestQueue queue = YipApp.getInstance().getRequestQueue();
        	queue.add(req);
			
		} catch (Exception ex) {

		}
		return tag;
	}

}
