/*
 * Keeps wall posts in the local SQLite "wall" table and the last sync time in "wallsync", and
 * posts new items, likes and dislikes to the server through the app's Volley request queue.
 * getInstance creates one instance lazily, and only after setContext has supplied a context; the
 * constructor opens a writable database, and every method here shares that handle. upsertItem
 * writes a WallItem and stores the row _id back into it, while getLatestItems, getItemsPage and
 * getItem run queries whose rows readItem turns back into items. likeItem and dislikeItem change
 * the local count before sending their request; publishItem changes the passed item only when the
 * reply arrives.
 */
package com.galnetra.yip.data.wall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syverio.updatefields.response.UpdateApiResponse;
import com.syverio.updatefields.response.UpdateRequestEntryResponse;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.database.DatabaseHelper;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.fragments.WallAdapter;
import com.galnetra.yip.utils.JsonUtils;
import com.galnetra.yip.utils.ServerConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class WallDao {
	/**
	 * Created on the first getInstance call that finds a context, then reused on every later call.
	 */
	private static WallDao instance;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	/**
	 * readItem finds each value by the position of its name in this array, so any cursor it reads
	 * must come from a query that passes this same array; a new column needs an entry here, a
	 * column in the wall table and a line in readItem.
	 */
	private String[] columns = { "_id", "category",
			"wallitemid", "contenturi",
			"thunmbnailuri",
			"contenttype", "isviewed",
			"uploadedOn", "changedOn",
			"url", "Itemfrom",
			"sub", "ups",
			"downs", "oyeContentResourceID", "oyeThunmbNailResourceID",
			"userphoto", "username",
			"desc", "commentsCount",
			"sizeOfMessage", DatabaseHelper.DOWNLOAD_STATUS , DatabaseHelper.DOWNLOADED_SIZE}; 
	
	public final List<String> columnList = Arrays
			.asList(columns);
	
	/**
	 * Must be set through setContext before the first getInstance call; the constructor uses it to
	 * reach the DatabaseHelper, and the network callbacks cast it to YipApp.
	 */
	private static Context appContext;

	public static void setContext(Context context) {
		appContext = context;

	}

	private WallDao() {
		dbHelper = DatabaseHelper.getInstance(appContext);
		openDatabase();
	}

	/**
	 * Returns null while no context has been set, so callers must check the result.
	 */
	public static WallDao getInstance() {

		if (appContext == null)
			return null;
		if (instance == null) {
			instance = new WallDao();
		}
		return instance;
	}

	/**
	 * Called from the constructor; every query and update in this class goes through the handle
	 * stored here.
	 */
	public void openDatabase() {
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * The three count updates match rows by the server wallitemid, not _id; when no row has that
	 * id nothing is written and no row is inserted.
	 */
	public void updateCommentsCount(String wallItemId, long commentsCount)
	{
		ContentValues values = new ContentValues();
		values.put("commentsCount", commentsCount);
		database.update("wall", values, "wallitemid = ?", new String[] { String.valueOf(wallItemId) });
	}

	public void updateUps(String wallItemId, long upsCount)
	{
		ContentValues values = new ContentValues();
		values.put("ups", upsCount);
		database.update("wall", values, "wallitemid = ?", new String[] { String.valueOf(wallItemId) });
	}

	public void updateDowns(String wallItemId, long downsCount)
	{
		ContentValues values = new ContentValues();
		values.put("downs", downsCount);
		database.update("wall", values, "wallitemid = ?", new String[] { String.valueOf(wallItemId) });
	}

	
	/**
	 * itemType goes into the download-status column and localUri into oyeContentResourceID, the
	 * same pairing upsertItem and readItem use; unlike upsertItem, a null localUri is written as
	 * null here.
	 */
	public void updateResourceIds(WallItem item)
	{
		ContentValues cvUpdate = new ContentValues();
		cvUpdate.put(DatabaseHelper.DOWNLOAD_STATUS, item.getItemType());
		cvUpdate.put("oyeContentResourceID", item.getLocalUri());
		database.update("wall", cvUpdate, "wallitemid = ?", new String[] { String.valueOf(item.getWallItemId()) });

	}
	
	/**
	 * When mine is true, the row is found by _id taken from the item's rowId, so that field
	 * must already hold the local row id. Otherwise the row is looked up by wallitemid and
	 * inserted if absent.
	 */
	public WallItem upsertItem(WallItem item, boolean mine)
	{
		
		ContentValues values = new ContentValues();
		values.put("category", item.getCategory());
		values.put("wallitemid", item.getWallItemId());
		values.put("contenturi", item.getContentId());
		values.put("contenttype", item.getContentType());
		values.put("thunmbnailuri", item.getThumbnailUri());
		// Skipped when null so that an update keeps the path already stored instead of clearing
		// it.
		if(null != item.getLocalUri())
		{
			values.put("oyeContentResourceID", item.getLocalUri());
		}
		values.put("oyeThunmbNailResourceID", item.getThumbnailId());
		values.put("isviewed", item.isViewed() ? 1 : 0);
		values.put("Itemfrom", item.getItemFrom());
		values.put("sub", item.getSubject());
		values.put("desc", item.getDescription());
		values.put("ups", item.getUps());
		values.put("downs", item.getDowns());
		values.put("url", item.getUrl());
		values.put("userphoto", item.getUserPhoto());
		values.put("username", item.getUsername());
		values.put("commentsCount", item.getCommentsCount());
		values.put("sizeOfMessage", item.getSizeOfMessage());
		// itemType and sequence are kept in the download-status and downloaded-size columns;
		// readItem maps them back the same way.
		values.put(DatabaseHelper.DOWNLOAD_STATUS, item.getItemType());
		values.put(DatabaseHelper.DOWNLOADED_SIZE, item.getSequence());
		
		// Dates are stored as epoch milliseconds; a null date leaves the column untouched on
		// update, and readItem turns a stored value of 0 or less back into a null date.
		if (item.getChangedOn() != null) {
			values.put("changedOn", item.getChangedOn()
					.getTime());
		}

		if (item.getUploadedOn() != null) {
			values.put("uploadedOn", item.getUploadedOn()
					.getTime());
		}

		// The mine path never inserts: if rowId matches no row, nothing is written.
		if (mine) {
			database.update("wall", values, "_id="
					+ item.getRowId(), null);
		} else {
			// Looks for an existing row with the same server id, so that saving the same post
			// twice updates it instead of adding a duplicate.
			Cursor cursor = database.query("wall",
					new String[] { "_id" }, "wallitemid = ?",
					new String[] { item.getWallItemId() }, null, null, null);
			// Only the first match is used, and its _id is written back into the item.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				cursor.close();
				database.update("wall", values,
						"_id=" + id, null);
				item.setRowId(id);
			} else {
				cursor.close();
				// SQLiteDatabase.insert returns -1 when the row cannot be written, and that value
				// then becomes the item's rowId.
				long id = database.insert("wall",
						null, values);
				// Later calls with mine set to true and the adapters' duplicate check rely on the
				// row id.
				item.setRowId(id);
			}
		}

		return item;
	}
	
	
	/**
	 * Reads the first row of the wallsync table that setLastSync maintains, and returns 0 when the
	 * table is empty.
	 */
	public long getLastSync()
	{
		long lastSync = 0;
		Cursor cursor = database.query("wallsync",
				new String[] { "lsd" }, null, null,
				null, null, null);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			lastSync = cursor.getLong(0);
			cursor.close();
		} else {
			cursor.close();
		}
		
		return lastSync;
	}

	public WallItem saveItem(WallItem item) {

		return upsertItem(item, false);
	}

	
	/**
	 * Removes every row carrying that server id and prints how many were deleted.
	 */
	public void deleteItem(String wallItemId) {

		int deleted = database.delete("wall", "wallitemid = ?", new String[] { String.valueOf(wallItemId) });
	
		System.out.println(deleted);
	}
	
	public List<WallItem> getLatestItems() {
		List<WallItem> result = new ArrayList<WallItem>();

		Cursor cursor = database.query("wall", columns,
				null, null, null, null, "uploadedOn DESC",
				"5");
		
		// On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list comes back.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			WallItem item = readItem(cursor);
			result.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}
	

	/**
	 * The cursor must already sit on a row and must have been queried with the columns array,
	 * because every index comes from columnList; each indexOf is a linear scan over the 23 names.
	 */
	public WallItem readItem(Cursor cursor)
	{
		WallItem item = new WallItem();
		item.setWallItemId(cursor.getString(columnList.indexOf("wallitemid")));
		item.setDowns(cursor.getLong(columnList.indexOf("downs")));
		item.setUps(cursor.getLong(columnList.indexOf("ups")));
		item.setRowId(cursor.getLong(columnList.indexOf("_id")));
		item.setCommentsCount(cursor.getLong(columnList.indexOf("commentsCount")));
		item.setCategory(cursor.getString(columnList.indexOf("category")));
		item.setContentId(cursor.getString(columnList.indexOf("contenturi")));
		item.setThumbnailUri(cursor.getString(columnList.indexOf("thunmbnailuri")));
		item.setContentType(cursor.getString(columnList.indexOf("contenttype")));
		// upsertItem writes isviewed as 1 or 0, so any other stored value reads as not viewed.
		item.setViewed(cursor.getInt(columnList.indexOf("isviewed")) == 1);
		item.setSizeOfMessage(cursor.getString(columnList.indexOf("sizeOfMessage")));
		item.setUrl(cursor.getString(columnList.indexOf("url")));
		long uploadedOnTime = cursor.getLong(columnList.indexOf("uploadedOn"));
		long changedOnTime = cursor.getLong(columnList.indexOf("changedOn"));
		if (changedOnTime > 0) {
			item.setChangedOn(new Date(changedOnTime));
		}

		item.setLocalUri(cursor.getString(columnList.indexOf("oyeContentResourceID")));
		item.setDescription(cursor.getString(columnList.indexOf("desc")));
		item.setSubject(cursor.getString(columnList.indexOf("sub")));
		item.setItemFrom(cursor.getString(columnList.indexOf("Itemfrom")));
		item.setThumbnailId(cursor.getString(columnList.indexOf("oyeThunmbNailResourceID")));
		item.setUsername(cursor.getString(columnList.indexOf("username")));
		item.setUserPhoto(cursor.getString(columnList.indexOf("userphoto")));
		item.setItemType(cursor.getInt(columnList.indexOf(DatabaseHelper.DOWNLOAD_STATUS)));	
		item.setSequence(cursor.getLong(columnList.indexOf(DatabaseHelper.DOWNLOADED_SIZE)));
		if (uploadedOnTime > 0) {
			item.setUploadedOn(new Date(uploadedOnTime));
		}
		
		return item;
	}

	
	/**
	 * Sends the item's category, content id, text, sender and size to the server as one JSON data
	 * object, then returns the same item at once, before any reply. The reply later overwrites
	 * wallItemId, and possibly thumbnailUri, on that object. Nothing here writes the item to the
	 * local table.
	 */
	public WallItem publishItem(final WallItem item, boolean replace, final WallAdapter wallAdapter ) {
		try
		{
		JSONObject data = new JSONObject();
		data.put("WallMaster-category", item.getCategory());
		data.put("WallMaster-contentType", item.getContentType());
		data.put("WallMaster-photoResourceID", item.getContentId());
		data.put("WallMaster-desc", item.getDescription());
		data.put("WallMaster-subj", item.getSubject());
		data.put("WallMaster-uploadedBy", item.getItemFrom());
		data.put("WallMaster-size", item.getSizeOfMessage());
		// The upload time is the current moment in GMT, with a colon before the milliseconds and a
		// literal Z after them.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		data.put("WallMaster-uploadedOn", sdf.format(new Date()));

		JSONObject requestObject = new JSONObject();
		requestObject.put("data", data);

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, ServerConfig.updateFieldsUrl,
				requestObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try
						{
							// This cast needs the object passed to setContext to be the YipApp
							// itself; if it fails, the catch below prints the exception and the
							// item is left unchanged.
							YipApp app = (YipApp)appContext;
							// A null response or a missing data field leaves the item unchanged.
							if(response == null || response.isNull("data"))
								return;
							JSONObject jsonData = response.getJSONObject("data");
							UpdateApiResponse updateApiResponse = JsonUtils.mapTo(jsonData, UpdateApiResponse.class);
							
						if(updateApiResponse.getDetails() == null || updateApiResponse.getDetails().size() <= 0){
							return;
						}
							
						// Only the first detail entry is read: its first id becomes the server
						// wallItemId and, when present, its first tId becomes the thumbnail. An
						// empty ids list throws, so the catch prints it and no Toast is shown.
						UpdateRequestEntryResponse entryResponse = updateApiResponse.getDetails().get(0);
						item.setWallItemId(entryResponse.getData().getIds().get(0));
						if(entryResponse.getData().gettIds() != null && !entryResponse.getData().gettIds().isEmpty())
							item.setThumbnailUri(entryResponse.getData().gettIds().get(0));
						
						Toast.makeText(app, "Item is placed on wall", Toast.LENGTH_LONG).show();
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if(null != error)System.out.println("updatefield response: " + error.toString());
					}

				});

		// Queued on the shared app queue; any exception up to this point is dropped by the empty
		// catch, and the item is returned as it was passed in.
		YipApp.getInstance().getRequestQueue().add(req);
		}catch(Exception exe){}

		return item;
	}

	
	/**
	 * Writes the new up count locally first and then posts it as a like; the local value stays if
	 * the request fails, since neither callback touches the database.
	 */
	public void likeItem(final String wallItemId, long ups) {

		try {

			RequestQueue reqQueue = YipApp.getInstance()
					.getRequestQueue();
			UserProfile session = ((YipApp) appContext.getApplicationContext())
					.getSession();

			
			String text = session.getFullName() + " likes this " + ups;

			final List<String> dashboardString = new ArrayList<String>();
			dashboardString.add(text);

			updateUps(wallItemId, ups);
			
			JSONObject data = new JSONObject();
			// The count itself is sent as the comment text, so 12 becomes "12", and isLike marks
			// it as a like on the post named by parentId.
			data.put("WallComments-comment", "" + ups);
			data.put("WallComments-isLike", true);
			data.put("WallComments-parentId", wallItemId);
			data.put("WallComments-createdBy", session.getOyeUserId());

			JSONObject requestObject = new JSONObject();
			requestObject.put("data", data);

			JsonObjectRequest req = new JsonObjectRequest(
					Request.Method.POST,
					ServerConfig.updateFieldsUrl,
					requestObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {

								System.out.println("Got the wall comments update resposne....");
							} catch (Exception exe) {
								exe.printStackTrace();
								System.out
										.println("updatefield response: "
												+ exe.toString());
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (null != error)
								System.out.println("updatefield response: "
										+ error.getCause());
							if (null != error)
								error.printStackTrace(System.out);
							if (null != error)
								System.out.println("updatefield response: "
										+ error.toString());
						}
					});

			reqQueue.add(req);

		} catch (Exception exe) {
			System.out.println(exe.getMessage());
			exe.printStackTrace();
		}
	}


	/**
	 * Mirrors likeItem for the down count: it stores downs locally, then posts the count with
	 * isDisLike set instead of isLike.
	 */
	public void dislikeItem(final String wallItemId, long downs) {

		try {

			RequestQueue reqQueue = YipApp.getInstance()
					.getRequestQueue();
			UserProfile session = ((YipApp) appContext.getApplicationContext())
					.getSession();

			String text = session.getFullName() + " likes this " + downs;

			final List<String> dashboardString = new ArrayList<String>();
			dashboardString.add(text);

			updateDowns(wallItemId, downs);
			JSONObject data = new JSONObject();
			data.put("WallComments-comment", "" + downs);
			data.put("WallComments-isDisLike", true);
			data.put("WallComments-parentId", wallItemId);
			data.put("WallComments-createdBy", session.getOyeUserId());

			JSONObject requestObject = new JSONObject();
			requestObject.put("data", data);

			JsonObjectRequest req = new JsonObjectRequest(
					Request.Method.POST,
					ServerConfig.updateFieldsUrl,
					requestObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								System.out.println("Got the wall dislike update resposne....");

							} catch (Exception exe) {
								exe.printStackTrace();
								System.out
										.println("updatefield response: "
												+ exe.toString());
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (null != error)
								System.out.println("updatefield response: "
										+ error.getCause());
							if (null != error)
								error.printStackTrace(System.out);
							if (null != error)
								System.out.println("updatefield response: "
										+ error.toString());
						}
					});

			reqQueue.add(req);

		} catch (Exception exe) {
			System.out.println(exe.getMessage());
			exe.printStackTrace();
		}
	}
	
	/**
	 * Inserts a row when wallsync is empty and otherwise updates the first row found, by its _id,
	 * so repeated calls keep one row. lastSync must not be null.
	 */
	public void setLastSync(Date lastSync)
	{
		ContentValues values = new ContentValues();
		values.put("lsd", lastSync.getTime());
		Cursor cursor = database.query("wallsync",
				new String[] { "_id" }, null, null,
				null, null, null);
		if (cursor.getCount() <= 0) {
			database.insert("wallsync",
					null, values);
		} else {
			cursor.moveToFirst();
			String _id = cursor.getString(0);
			database.update("wallsync", values, "_id=" + _id, null);
		}
		cursor.close();

	}
	/**
	 * page is a row offset, not a page number. Reading starts at that row and ends after the last
	 * row, so each call returns at most four items. It returns null (not an empty list) when the
	 * table has no more than page rows.
	 */
	public List<WallItem> getItemsPage(int page) {
		List<WallItem> result = null;
		Cursor cursor = database.query("wall", columns,
				null, null, null, null, "uploadedOn DESC");
		// Requires at least one row past the offset; with 10 rows, page 10 returns null while page
		// 9 returns one item.
		if (cursor.getCount() > page) {
			// Position page - 1 makes the first moveToNext land on row page; for page 4 the loop
			// reads rows 4 to 7, and for page 0 it starts from before the first row.
			cursor.moveToPosition(page - 1);
			result = new ArrayList<WallItem>();
			for (int i = 0; i < 4; i++) {
				cursor.moveToNext();
				if (cursor.isAfterLast())
					break;
				WallItem item = readItem(cursor);
				result.add(item);
				System.out.println("Curson >size " + cursor.getCount()
						+ " pos " + cursor.getPosition());
			}
			cursor.close();
		}
		return result;
	}


	/**
	 * Returns the item built from the first row with that server id, or null when no row has it.
	 */
	public WallItem getItem(String itemId) {
		WallItem result = null;
		Cursor cursor = database.query("wall", columns,
				"wallitemid = ?",
				new String[] { itemId }, null, null, null);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			result = readItem(cursor);
			cursor.close();
		} else {
			cursor.close();
		}
		return result;
	}
	
}
