/*
 * Keeps ad items in the local SQLite table adds: save inserts or updates one row, markViewed sets
 * one flag, getAll reads every row back, and deleteAll empties the table. setContext must be
 * called before getInstance, which returns null until then; the first getInstance builds the
 * single instance and opens a writable database through DatabaseHelper. The columns array fixes
 * the projection order that fromCursor relies on to find each value by position.
 */
package com.galnetra.yip.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnetra.yip.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AddsRepository {
	private static Context context;
	private static AddsRepository instance;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Projection used by getAll and getUploadableCursor; fromCursor finds each value by its
	 * position in this array, so any cursor passed to it must come from this same projection.
	 */
	private String[] columns = { 
			"_id", "category", 
			"punchline", 
			"contenturi", 
			"thunmbnailuri", 
			"contenttype", 
			"customerid", 
			"isviewed",
			"adddate",
			"oyeaddid",
			"oyeContentResourceID",
			"oyeThunmbNailResourceID",
			"walletpoints"
	};
	
	public final List<String> columnNames = Arrays.asList(columns);
	
	public static void setContext(Context context) {
		AddsRepository.context = context;
	}
	
	public static AddsRepository getInstance() {
		// Returns null rather than building a repository with no context to give DatabaseHelper.
		if(context == null) return null;
	    if (instance == null) {    
	        instance = new AddsRepository();
	    }    
	    
	    return instance;    
	}
	
	private AddsRepository() {
		dbHelper = DatabaseHelper.getInstance(context);
		
		openDatabase();
	}
	
	public void openDatabase() {
		database = dbHelper.getWritableDatabase();
	}
	
	public AddItem save(AddItem item) {
		return save(item, true);
	}
	
	public AddItem save(AddItem item, boolean upload) {
		ContentValues values = new ContentValues();
		
		values.put("category", item.getCategory());
		values.put("punchline", item.getPunchline());
		values.put("contenturi", item.getContentUri());
		values.put("thunmbnailuri", item.getThumbnailUri());
		values.put("contenttype", item.getContentType());
		values.put("customerid", item.getCustomerId());
		values.put("isviewed", item.isViewed() ? 1 : 0);
		values.put("oyeaddid", item.getOyeAddId());
		values.put("oyeContentResourceID", item.getOyeContentResourceId());
		values.put("oyeThunmbNailResourceID", item.getOyeThumbNailResourceId());
		
		// A null date leaves adddate out of the values, so an update keeps the stored date and an
		// insert leaves the column to the table.
		if(item.getAddDate() != null) values.put("adddate", item.getAddDate().getTime());
		values.put("walletpoints", item.getWalletPoints());
		
		// A positive id means the row exists and is updated in place; otherwise insert returns the
		// new row id, which is written back so a second save of the same item updates instead of
		// inserting again, while a failed insert returns -1 and leaves the item still counted as
		// unsaved.
		if(item.getId() > 0) {
			database.update("adds", values, "_id=" + item.getId(), null);
		}
		else {
			long id = database.insert("adds", null, values);
			item.setId(id);
		}
		
		if(upload) sync(item);
		
		return item;
	}
	
	public void markViewed(long id) {
		ContentValues values = new ContentValues();
		
		values.put("isviewed", 1);
		
		// Ids of 0 or less are ignored, matching save's rule that such items have no row yet.
		if(id > 0) {
			database.update("adds", values, "_id=" + id, null);
		}
	}
	
	public void deleteAll() {
		database.execSQL("delete from adds");
	}
	
	public List<AddItem> getAll() {
		List<AddItem> adds = new ArrayList<AddItem>();
		
		Cursor cursor = database.query("adds", columns, null, null, null, null, null);
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop runs
		// zero times and an empty list is returned.
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			AddItem add = fromCursor(cursor);
			adds.add(add);
			cursor.moveToNext();
		}
		
		cursor.close();
		return adds;
	}
	
	public Cursor getUploadableCursor() {
		// Only rows with a non-null contenturi are included; the caller owns the returned cursor
		// and must close it.
		return database.query("adds", columns, "contenturi NOT NULL" , null, null, null, null);
	}
	
	public AddItem fromCursor(Cursor cursor) {
		AddItem add = new AddItem();
		add.setId(cursor.getLong(columnNames.indexOf("_id")));
		add.setCategory(cursor.getString(columnNames.indexOf("category")));
		add.setPunchline(cursor.getString(columnNames.indexOf("punchline")));
		add.setContentUri(cursor.getString(columnNames.indexOf("contenturi")));
		add.setThumbnailUri(cursor.getString(columnNames.indexOf("thunmbnailuri")));
		add.setContentType(cursor.getString(columnNames.indexOf("contenttype")));
		add.setCustomerId(cursor.getString(columnNames.indexOf("customerid")));				
		add.setViewed(cursor.getInt(columnNames.indexOf("isviewed")) == 1);
		add.setWalletPoints(cursor.getInt(columnNames.indexOf("walletpoints")));
		add.setOyeAddId(cursor.getString(columnNames.indexOf("oyeaddid")));
		
		// A NULL adddate reads as 0 here, so it and any value of 0 or less leave the item's date
		// null.
		long d = cursor.getLong(columnNames.indexOf("adddate"));
		add.setOyeContentResourceId(cursor.getString(columnNames.indexOf("oyeContentResourceID")));
		add.setOyeThumbNailResourceId(cursor.getString(columnNames.indexOf("oyeThunmbNailResourceID")));
		
		if(d > 0) add.setAddDate(new Date(d));
		
		return add;
	}
	
	public AddItem sync(final AddItem addItem) {
		return null;
	}
}
