/*
 * Keeps one row per download in the SQLite "downloads" table, matched by the contenturi column.
 * getInstance builds a single instance once setContext has supplied a context, and that instance
 * holds a writable database from the shared DatabaseHelper that every method uses. insertDownload
 * adds a row and the update methods change matching rows. The two getters read the first matching
 * row, and getDownloadStatus also checks that a video's file is still on external storage.
 */
package com.galnetra.yip.data.wall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.galnetra.yip.database.DatabaseHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

public class DownloadStore {
	private static DownloadStore instance;
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	private String[] columns = { "_id",
			"contenturi",
			DatabaseHelper.DOWNLOADED_SIZE,
			DatabaseHelper.DOWNLOAD_STATUS };
	public final List<String> columnNames = Arrays.asList(columns);

	private static Context appContext;

	private DownloadStore() {
		dbHelper = DatabaseHelper.getInstance(appContext);
		openDatabase();
	}
	public static void setContext(Context context) {
		appContext = context;
	}

	/**
	 * Returns null until setContext has been called. The first call after that builds the
	 * instance, and later setContext calls do not change the helper it already holds.
	 */
	public static DownloadStore getInstance() {
		if (appContext == null) {
			return null;
		}

		if (instance == null) {
			instance = new DownloadStore();
		}
		return instance;
	}

	public void openDatabase() {
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * The new row starts with DOWNLOADED_SIZE 0. The result is the row id from
	 * SQLiteDatabase.insert, or -1 if the insert failed.
	 */
	public Long insertDownload(String contenturi, int status) {
		ContentValues dropdown = new ContentValues();

		dropdown.put("contenturi", contenturi);
		dropdown.put(DatabaseHelper.DOWNLOADED_SIZE, 0);
		dropdown.put(DatabaseHelper.DOWNLOAD_STATUS, status);

		return db.insert("downloads", null, dropdown);
	}

	public void updateFilePath(String contentURI, String filePath) {
		ContentValues cv = new ContentValues();

		cv.put(DatabaseHelper.DOWNLOADED_SIZE, filePath);

		// Every row with this contenturi is changed, so duplicate rows all get the same value.
		db.update("downloads", cv,
				"contenturi = ?", new String[] { String.valueOf(contentURI) });
	}

	public void updateStatus(String contentURI, int status) {
		ContentValues cv = new ContentValues();
		
		cv.put(DatabaseHelper.DOWNLOAD_STATUS, status);

		int ret = db.update("downloads", cv,
				"contenturi = ?", new String[] { String.valueOf(contentURI) });
		Log.v("updating staus to download", String.valueOf(ret));
	}

	/**
	 * Reads the DOWNLOADED_SIZE column of the first matching row as a long; -1 means no row
	 * matched.
	 */
	public long getDownloadId(String contenturi) {
		Cursor c = null;
		c = db.query("downloads",
				new String[] { DatabaseHelper.DOWNLOADED_SIZE },
				"contenturi = ?",
				new String[] { contenturi }, null, null, null);

		long downloadId = -1;
		if (c.getCount() > 0 ) {
			if( c.moveToFirst()){
				downloadId = c.getLong(0);
			}
		}
		c.close();
		return downloadId;
	}
	
	/**
	 * Returns -1 when no row matches, when the query throws, or when a video's file is missing.
	 * videoFlag must not be null.
	 */
	public int getDownloadStatus(String contenturi,String contentUrl,String videoFlag) {
		int downloadStatus = -1;
		Cursor c = null;
		// For videos the status counts only while the file is still on external storage
		if(videoFlag.equals("1") && contentUrl !=null && !contentUrl.equals("null")){
			
			@SuppressWarnings("deprecation")
			File videoPath =new File(Environment.getExternalStorageDirectory()
			   				+ "/YiP/Videos");
			
			// Takes the text after the last '/'; with no '/', lastIndexOf gives -1 and the whole
			// URL is used. For ".../a%20b.mp4", decoding below gives "a b.mp4", and if decoding
			// fails the raw name is kept.
			String videoFileName=contentUrl.substring(contentUrl.lastIndexOf("/")
		   				+ 1);
			try {
				videoFileName=URLDecoder.decode(contentUrl.substring(contentUrl.lastIndexOf("/")
		   				+ 1),"UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			}
			File cachepictureFile = new File(videoPath,videoFileName);
			
			if(!cachepictureFile.exists()){
				System.out.println(" **DOES NOT exist "+cachepictureFile.getAbsolutePath());
				return downloadStatus;
			}
		}
		try {
			c = db.query("downloads",
					new String[] { DatabaseHelper.DOWNLOAD_STATUS },
					"contenturi = ?",
					new String[] { contenturi }, null, null, null);
	
			if (c.getCount() > 0 ) {
				if( c.moveToFirst()){
					downloadStatus = c.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(c != null)
				c.close();
		}
		return downloadStatus;
	}

}
