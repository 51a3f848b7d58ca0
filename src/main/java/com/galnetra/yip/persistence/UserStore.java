/*
 * Persists user profiles in a local SQLite table, posts them to the update-fields endpoint, and
 * sends the phone verification SMS for the session user. A single instance is built lazily from a
 * static context set through setContext, and it holds one writable database. upsert writes the
 * profile and then optionally uploads it. The server's reply goes to UserUpdateListener, which may
 * write the session user back here with upload turned off.
 */
package com.galnetra.yip.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.SmsManager;
import android.util.Log;

import com.android.volley.toolbox.JsonObjectRequest;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.database.DatabaseHelper;
import com.galnetra.yip.utils.ServerConfig;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserStore {

	private SQLiteDatabase database;
	private static UserStore instance;
	/**
	 * UserUpdateListener and sendVerificationSms also read this field as the application object
	 * that holds the session user.
	 */
	static Context context;
	private DatabaseHelper dbHelper;
	/**
	 * The order matters: fromCursor finds each column's cursor index by its position here, e.g.
	 * _id at 0 and clientID at 7.
	 */
	private String[] columns = 
			{ 
					"_id",
					"firstname",
					"lastname",
					"mobile", 
					"fullname",
					"country",
					"email", "clientID",
					"oyeuserid",
					"userID", "photouri",
					"oyephotoid", "status",
					"dob", "relationshipstatus",
					"sunsign", "gender",
					"profession", "newscategories",
					"verficationCode", "currentwalletpoints",
					"dailyaddlength", "isConfirmed", "pushToken", "deviceOS" 
			};
	
	private final List<String> columnList = Arrays.asList(columns);

	public static void setContext(Context ctx) {
		context = ctx;
	}

	/**
	 * Returns null until setContext is called. A later context change does not rebuild the
	 * existing instance.
	 */
	public static UserStore getInstance() {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new UserStore();
		}
		return instance;
	}

	private UserStore() {
		dbHelper = DatabaseHelper.getInstance(context);
		openDatabase();
	}

	public void openDatabase() {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Uploads by default. Neither save overload asks the server to send a verification.
	 */
	public UserProfile save(UserProfile user) {
		return upsert(user, true, false);
	}
	public UserProfile save(UserProfile user, final boolean upload) {
		return upsert(user, upload, false);
	}

	
	/**
	 * Writes every profile field except the id, and skips clientID and dob when they are null. The
	 * sendVerify flag only travels in the upload body.
	 */
	public UserProfile upsert(UserProfile user, final boolean upload, final boolean sendVerify) {
		ContentValues values = new ContentValues();
		
		values.put("firstname", user.getFirstName());
		values.put("lastname", user.getLastName());
		values.put("mobile",
				user.getMobile());
		values.put("fullname",
				user.getFullName());
		values.put("country", user.getCountry());

		values.put("isConfirmed", user.isVerified() ? 1 : 0);

		values.put("email", user.getEmail());
		
		// Skipping a null client id means an update keeps the value already stored instead of
		// erasing it.
		if(user.getClientId() != null){
			values.put("clientID",
					user.getClientId());
		}
		
		values.put("userID", user.getUserId());
		values.put("photouri", user.getPhotoUri());
		values.put("oyephotoid", user.getOyePhotoId());
		values.put("status", user.getStatus());
		// The birth date is stored as epoch milliseconds. A null date leaves the stored value as
		// it was on update.
		if (user.getBirthDate() != null) {
			values.put("dob", user.getBirthDate().getTime());
		}
		values.put("relationshipstatus", user.getRelationshipStatus());
		values.put("newscategories", user.getNewsCategoriesText());
		values.put("sunsign", user.getSunSign());
		values.put("gender", user.getGender());
		values.put("profession",
				user.getProfession());
		values.put("verficationCode",
				user.getVerificationCode());
		values.put("currentwalletpoints",
				user.getCurrentWalletPoints());
		values.put("dailyaddlength",
				user.getDailyAddLength());
		values.put("oyeuserid",
				user.getOyeUserId());
		values.put("pushToken",
				user.getPushToken());
		values.put("deviceOS", user.getClientPlatform());


		// A positive id updates that row in place. An id with no matching row changes nothing and
		// inserts nothing.
		if (user.getId() > 0) {
			
			database.update("user", values,
					"_id=" + user.getId(), null);
		} else {
			// insert returns the new row id, or -1 on failure, and that value is kept as the
			// profile's id.
			user.setId(database.insert("user", null, values));
		}

		// The upload is queued after the local write, so the returned profile carries the local id
		// but nothing from the server's reply.
		if (upload) {
			uploadUser(user, sendVerify);
		}

		return user;
	}

	public List<UserProfile> getAll() {
		List<UserProfile> users = new ArrayList<UserProfile>();

		Cursor cursor = database.query("user", columns, null, null,
				null, null, null);

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			UserProfile user = fromCursor(cursor);
			users.add(user);
			cursor.moveToNext();
		}

		cursor.close();
		return users;
	}

	public UserProfile fromCursor(Cursor cursor) {
		UserProfile user = new UserProfile();
		user.setId(cursor.getLong(columnList.indexOf("_id")));
		user.setFirstName(cursor.getString(columnList
				.indexOf("firstname")));
		user.setLastName(cursor.getString(columnList
				.indexOf("lastname")));
		user.setMobile(cursor.getString(columnList
				.indexOf("mobile")));
		user.setFullName(cursor.getString(columnList
				.indexOf("fullname")));
		user.setCountry(cursor.getString(columnList
				.indexOf("country")));
		user.setEmail(cursor.getString(columnList
				.indexOf("email")));
		user.setOyeUserId(cursor.getString(columnList
				.indexOf("oyeuserid")));

		user.setClientId(cursor.getString(columnList
				.indexOf("clientID")));
		
		user.setUserId(cursor.getString(columnList
				.indexOf("userID")));
		user.setPhotoUri(cursor.getString(columnList
				.indexOf("photouri")));
		user.setOyePhotoId(cursor.getString(columnList
				.indexOf("oyephotoid")));
		user.setStatus(cursor.getString(columnList
				.indexOf("status")));
		user.setVerificationCode(cursor.getString(columnList
				.indexOf("verficationCode")));
		user.setPushToken(cursor.getString(columnList.indexOf("pushToken")));
		user.setClientPlatform(cursor.getString(columnList.indexOf("deviceOS")));

		// Only a stored 1 counts as verified, matching the 1 or 0 that upsert writes.
		user.setVerified(cursor.getInt(columnList.indexOf("isConfirmed")) == 1 ? true
				: false);
		user.setCurrentWalletPoints(cursor.getInt(columnList
				.indexOf("currentwalletpoints")));

		user.setDailyAddLength(cursor.getInt(columnList
				.indexOf("dailyaddlength")));

		// A stored value of 0 or less leaves the birth date unset.
		long dobl = cursor.getLong(columnList
				.indexOf("dob"));
		if (dobl > 0) {
			Date dob = new Date(dobl);
			user.setBirthDate(dob);
		}

		user.setRelationshipStatus(cursor.getString(columnList
				.indexOf("relationshipstatus")));
		user.setNewsCategoriesText(cursor.getString(columnList
				.indexOf("newscategories")));
		user.setSunSign(cursor.getString(columnList
				.indexOf("sunsign")));
		user.setGender(cursor.getString(columnList
				.indexOf("gender")));
		user.setProfession(cursor.getString(columnList
				.indexOf("profession")));

		return user;
	}
	
	/**
	 * Sends the profile under User- prefixed keys inside a top-level data object. The local row id
	 * is not sent; User-id carries the oye user id instead.
	 */
	public UserProfile uploadUser(final UserProfile user, final boolean sendVerify) {
		// Any exception while building or queuing the request is swallowed, and the profile is
		// returned unchanged.
		try{
			JSONObject data = new JSONObject();
			data.put("User-userID", user.getUserId());
			data.put("User-fullname", user.getFullName());
			data.put("User-firstname", user.getFirstName());
			data.put("User-lastname", user.getLastName());
			data.put("User-mobile", user.getMobile());  
			data.put("User-email",user.getEmail());  
			data.put("User-country",user.getCountry()); 
			data.put("User-photouri",user.getPhotoUri()); 
			data.put("User-oyephotoid",user.getOyePhotoId()); 
			data.put("User-isConfirmed",user.isVerified());  
			data.put("User-status",user.getStatus());  
			data.put("User-sunsign",user.getSunSign());  
			data.put("User-gender",user.getGender());  
			data.put("User-profession",user.getProfession());   
			data.put("User-currentwalletpoints",user.getCurrentWalletPoints());    
			data.put("User-dailyaddlength",user.getDailyAddLength()); 
			data.put("User-pushToken",user.getPushToken());
			data.put("User-deviceOS",user.getClientPlatform());
			// News categories are sent as a JSON array. When the list is null the key is left out.
			if(user.getNewsCategories() != null){
				JSONArray list = new JSONArray();
				for(String val : user.getNewsCategories()){
					list.put(val);
				}
				data.put("User-newscategories",list);
			}
			data.put("User-relationshipstatus",user.getRelationshipStatus()); 
			
			if(user.getBirthDate() != null){
				// Formatted in the device's default time zone, with a numeric offset suffix such
				// as +0530.
				SimpleDateFormat iso8601Format = new SimpleDateFormat(
				        "yyyy-MM-dd'T'HH:mm:ssZ");
				data.put("User-dob", iso8601Format.format(user.getBirthDate()));
			}
			data.put("User-id", user.getOyeUserId());
			
			JSONObject jobj = new JSONObject();
			jobj.put("data", data);
			// sendVerify sits at the top level beside data and is added only when true.
			if(sendVerify){
				jobj.put("sendVerify", true);
			}
			JsonObjectRequest jObjRequest = new JsonObjectRequest(
					JsonObjectRequest.Method.POST, ServerConfig.updateFieldsUrl,
					jobj, new UserUpdateListener(this), new UserUpdateErrorListener(this));
			YipApp.getInstance().getRequestQueue().add(jObjRequest);
		} catch(Exception ex){
		}
		return user;
	}

	/**
	 * Sends a random code by SMS to the session user's mobile and stores it on the session profile
	 * only; it is not written to the table here. Any failure is logged, and in that case the
	 * stored code is left unchanged.
	 */
	public void sendVerificationSms() {
		try{
			UserProfile user = ((YipApp)context).getSession();
			String destAddr = user.getMobile();
			SmsManager smsManager = SmsManager.getDefault();
			// nextInt(1000000) yields 0 to 999999. For example, 12345 becomes "123450" and 4321
			// becomes "432100", while six-digit codes are sent as drawn.
			int activationCode = new SecureRandom().nextInt(1000000);
			String code = activationCode +"";
			// pad short codes with trailing zeros
			if(code.length() == 4){
				code += "00";
			}else if(code.length() == 5){
				code += "0";
			}
			smsManager.sendTextMessage(destAddr, null, "Your YiP Messenger verification code is "+code+" Thanx.", null, null);
			user.setVerificationCode(code);
		}catch(Exception ex){
			Log.e("Dj Error", android.util.Log.getStackTraceString(ex));
		}
	}
	

}
