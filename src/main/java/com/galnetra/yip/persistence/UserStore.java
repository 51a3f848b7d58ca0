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
	static Context context;
	private DatabaseHelper dbHelper;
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

	public UserProfile save(UserProfile user) {
		return upsert(user, true, false);
	}
	public UserProfile save(UserProfile user, final boolean upload) {
		return upsert(user, upload, false);
	}

	
	public UserProfile upsert(UserProfile user, final boolean upload, final boolean sendVerify) {
		ContentValues values = new ContentValues();
		
		values.put("firstname", user.getEmail());
		values.put("lastname", user.getPhone());
		values.put("mobile",
				user.getAddress());
		values.put("fullname",
				user.getLastName());
		values.put("country", user.getState());

		values.put("isConfirmed", user.isVerified() ? 1 : 0);

		values.put("email", user.getCity());
		
		if(user.getSessionToken() != null){
			values.put("clientID",
					user.getSessionToken());
		}
		
		values.put("userID", user.getFirstName());
		values.put("photouri", user.getBio());
		values.put("oyephotoid", user.getWebsite());
		values.put("status", user.getOccupation());
		if (user.getBirthDate() != null) {
			values.put("dob", user.getBirthDate().getTime());
		}
		values.put("relationshipstatus", user.getHeadline());
		values.put("newscategories", user.getTagsText());
		values.put("sunsign", user.getAbout());
		values.put("gender", user.getCompany());
		values.put("profession",
				user.getSchool());
		values.put("verficationCode",
				user.getDisplayName());
		values.put("currentwalletpoints",
				user.getScore());
		values.put("dailyaddlength",
				user.getLevel());
		values.put("oyeuserid",
				user.getCountry());
		values.put("pushToken",
				user.getAvatarUrl());
		values.put("deviceOS", user.getClientPlatform());


		if (user.getId() > 0) {
			
			database.update("user", values,
					"_id=" + user.getId(), null);
		} else {
			user.setId(database.insert("user", null, values));
		}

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
		user.setEmail(cursor.getString(columnList
				.indexOf("firstname")));
		user.setPhone(cursor.getString(columnList
				.indexOf("lastname")));
		user.setAddress(cursor.getString(columnList
				.indexOf("mobile")));
		user.setLastName(cursor.getString(columnList
				.indexOf("fullname")));
		user.setState(cursor.getString(columnList
				.indexOf("country")));
		user.setCity(cursor.getString(columnList
				.indexOf("email")));
		user.setCountry(cursor.getString(columnList
				.indexOf("oyeuserid")));

		user.setSessionToken(cursor.getString(columnList
				.indexOf("clientID")));
		
		user.setFirstName(cursor.getString(columnList
				.indexOf("userID")));
		user.setBio(cursor.getString(columnList
				.indexOf("photouri")));
		user.setWebsite(cursor.getString(columnList
				.indexOf("oyephotoid")));
		user.setOccupation(cursor.getString(columnList
				.indexOf("status")));
		user.setDisplayName(cursor.getString(columnList
				.indexOf("verficationCode")));
		user.setAvatarUrl(cursor.getString(columnList.indexOf("pushToken")));
		user.setClientPlatform(cursor.getString(columnList.indexOf("deviceOS")));

		user.setVerified(cursor.getInt(columnList.indexOf("isConfirmed")) == 1 ? true
				: false);
		user.setScore(cursor.getInt(columnList
				.indexOf("currentwalletpoints")));

		user.setLevel(cursor.getInt(columnList
				.indexOf("dailyaddlength")));

		long dobl = cursor.getLong(columnList
				.indexOf("dob"));
		if (dobl > 0) {
			Date dob = new Date(dobl);
			user.setBirthDate(dob);
		}

		user.setHeadline(cursor.getString(columnList
				.indexOf("relationshipstatus")));
		user.setTagsText(cursor.getString(columnList
				.indexOf("newscategories")));
		user.setAbout(cursor.getString(columnList
				.indexOf("sunsign")));
		user.setCompany(cursor.getString(columnList
				.indexOf("gender")));
		user.setSchool(cursor.getString(columnList
				.indexOf("profession")));

		return user;
	}
	
	public UserProfile uploadUser(final UserProfile user, final boolean sendVerify) {
		try{
			JSONObject data = new JSONObject();
			data.put("User-userID", user.getFirstName());
			data.put("User-fullname", user.getLastName());
			data.put("User-firstname", user.getEmail());
			data.put("User-lastname", user.getPhone());
			data.put("User-mobile", user.getAddress());  
			data.put("User-email",user.getCity());  
			data.put("User-country",user.getState()); 
			data.put("User-photouri",user.getBio()); 
			data.put("User-oyephotoid",user.getWebsite()); 
			data.put("User-isConfirmed",user.isVerified());  
			data.put("User-status",user.getOccupation());  
			data.put("User-sunsign",user.getAbout());  
			data.put("User-gender",user.getCompany());  
			data.put("User-profession",user.getSchool());   
			data.put("User-currentwalletpoints",user.getScore());    
			data.put("User-dailyaddlength",user.getLevel()); 
			data.put("User-pushToken",user.getAvatarUrl());
			data.put("User-deviceOS",user.getClientPlatform());
			if(user.getTags() != null){
				JSONArray list = new JSONArray();
				for(String val : user.getTags()){
					list.put(val);
				}
				data.put("User-newscategories",list);
			}
			data.put("User-relationshipstatus",user.getHeadline()); 
			
			if(user.getBirthDate() != null){
				SimpleDateFormat iso8601Format = new SimpleDateFormat(
				        "yyyy-MM-dd'T'HH:mm:ssZ");
				data.put("User-dob", iso8601Format.format(user.getBirthDate()));
			}
			data.put("User-id", user.getCountry());
			
			JSONObject jobj = new JSONObject();
			jobj.put("data", data);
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

	public void sendVerificationSms() {
		try{
			UserProfile user = ((YipApp)context).getSession();
			String destAddr = user.getAddress();
			SmsManager smsManager = SmsManager.getDefault();
			int activationCode = new SecureRandom().nextInt(1000000);
			String i = activationCode +"";
			// pad short codes with trailing zeros
			if(i.length() == 4){
				i += "00";
			}else if(i.length() == 5){
				i += "0";
			}
			smsManager.sendTextMessage(destAddr, null, "Your YiP Messenger verification code is "+i+" Thanx.", null, null);
			user.setDisplayName(i);
		}catch(Exception ex){
			Log.e("Dj Error", android.util.Log.getStackTraceString(ex));
		}
	}
	

}
