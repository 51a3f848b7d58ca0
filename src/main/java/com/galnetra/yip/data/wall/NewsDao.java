/*
 * Keeps wall items in the local SQLite table "news" and sends new posts, likes and dislikes to the
 * server's update-fields endpoint through the app's Volley request queue. A single instance is
 * built lazily from a static application context, so setContext must be called before getInstance
 * returns anything but null. Writes go through saveItem or the single-column update helpers, which
 * match rows by wallitemid; reads query with the fixed columns array and turn each row into a
 * WallItem in readItem. The network methods build a JSON body under a "data" key, queue a POST and
 * handle the reply later on Volley callbacks.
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

public class NewsDao {

	/**
	 * Shared by every instance and by the Volley callbacks, which cast it to YipApp, so it must be
	 * the application object or a context whose getApplicationContext is one.
	 */
	static Context appContext;
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	/**
	 * The order here is the column order of every cursor built from this array, and readItem finds
	 * each value by its position in this list, so a column added here is read only once readItem
	 * also asks for it by name.
	 */
	private String[] columns = { "_id", "category", "wallitemid", "contenturi",
			"thunmbnailuri", "contenttype", "isviewed", "uploadedOn",
			"changedOn", "Itemfrom", "sub", "ups", "downs", "url",
			"localurl", "clientID", "oyeContentResourceID",
			"oyeThunmbNailResourceID", "userphoto", "username", "desc",
			"commentsCount", "sizeOfMessage", DatabaseHelper.DOWNLOAD_STATUS };

	/**
	 * A fixed-size list view of columns that readItem uses to turn a column name into a cursor
	 * index, for example "ups" gives 11.
	 */
	public final List<String> columnNames = Arrays.asList(columns);

	/**
	 * Created on the first getInstance call that finds a context and reused afterwards.
	 */
	private static NewsDao  instance;

	public static void setContext(final Context context) {
		appContext = context;
	}

	/**
	 * Returns null until setContext has run; after that the same instance is returned even if the
	 * context is changed later.
	 */
	public static NewsDao getInstance() {
		if (null == appContext) {
			return null;
		}
		if (null == instance) {
			instance = new NewsDao();
		}
		return instance;
	}
	
	/**
	 * Builds the helper from the static context and opens a writable handle at once, so every
	 * method can use database without a null check.
	 */
	private NewsDao() {
		dbHelper = DatabaseHelper.getInstance(appContext);
		openDatabase();
	}

	/**
	 * Can be called again to replace the handle, for example after the helper's database has been
	 * closed.
	 */
	public void openDatabase() {
		this.database = dbHelper.getWritableDatabase();
	}

	/**
	 * Updates every row whose wallitemid matches; an unknown id changes nothing and raises no
	 * error.
	 */
	public void updateCommentsCount(String wallItemId, long commentsCount) {
		// We need to update our DB with a new comments count.
		ContentValues values = new ContentValues();
		values.put("commentsCount", commentsCount);
		database.update("news", values, "wallitemid = ?",
				new String[] { wallItemId });
	}

	/**
	 * Same matching rule as updateCommentsCount, storing the new like count in "ups".
	 */
	public void updateUps(String wallItemId, long updatedCount) {
		// Anytime we update the UPS count, we should make sure it is reflected
		// in the DB.
		ContentValues upsValues = new ContentValues();
		upsValues.put("ups", updatedCount);
		database.update("news", upsValues, "wallitemid = ?",
				new String[] { wallItemId });
	}

	/**
	 * Stores the dislike count in "downs" for every row with this wallitemid.
	 */
	public void updateDowns(String wallItemId, long dislikes) {
		// we update this in our DB
		ContentValues values = new ContentValues();
		values.put("downs", dislikes);
		database.update("news", values, "wallitemid = ?",
				new String[] { wallItemId });

	}

	public void updateLocalUrl(WallItem wallItem) {
		// we update the local url now
		ContentValues values = new ContentValues();
		// The localurl column holds the item's extra info, and saveItem writes it the same way.
		values.put("localurl", wallItem.getExtraInfo());
		database.update("news", values, "wallitemid = ?",
				new String[] { wallItem.getWallItemId() });

	}

	/**
	 * Writes the item type into the download status column and the local uri into
	 * "oyeContentResourceID", the same mapping saveItem and readItem use for these two fields.
	 */
	public void updateResourceStatus(WallItem wallItem) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.DOWNLOAD_STATUS, wallItem.getItemType());
		values.put("oyeContentResourceID", wallItem.getLocalUri());
		database.update("news", values, "wallitemid = ?",
				new String[] { wallItem.getWallItemId() });

	}

	/**
	 * Inserts the item or updates an existing row and returns the same object, whose rowId is set
	 * on insert. With byRowId false the row is chosen by wallitemid; with true the stored rowId is
	 * used and nothing is inserted.
	 */
	public WallItem saveItem(WallItem item, boolean byRowId) {
		// we convert the wallItem to ContentsValues
		ContentValues values = new ContentValues();
		values.put("category", item.getCategory());
		values.put("wallitemid", item.getWallItemId());
		values.put("contenturi", item.getContentId());
		values.put("contenttype", item.getContentType());
		values.put("thunmbnailuri", item.getThumbnailUri());
		// A null local uri leaves the column out, so an update keeps the path already stored and
		// an insert leaves it at the table default.
		if (null != item.getLocalUri()) {
			values.put("oyeContentResourceID", item.getLocalUri());
		}
		values.put("oyeThunmbNailResourceID",
				item.getThumbnailId());
		values.put("isviewed", (item.isViewed() ? 1 : 0));

		values.put("Itemfrom", item.getItemFrom());

		values.put("sub", item.getSubject());
		values.put("desc", item.getDescription());
		values.put("ups", item.getUps());
		values.put("downs", item.getDowns());
		values.put("url", item.getUrl());
		values.put("localurl", item.getExtraInfo());
		values.put("clientID", item.getExtraData());
		values.put("userphoto", item.getUserPhoto());
		values.put("username", item.getUsername());
		values.put("commentsCount", item.getCommentsCount());
		values.put("sizeOfMessage", item.getSizeOfMessage());
		values.put(DatabaseHelper.DOWNLOAD_STATUS, item.getItemType());

		// Dates are stored as epoch milliseconds; a null date is left out, so an update keeps the
		// previous value.
		if (null != item.getChangedOn()) {
			long millis = item.getChangedOn().getTime();
			values.put("changedOn", millis);
		}

		if (null != item.getUploadedOn()) {
			long millis = item.getUploadedOn().getTime();
			values.put("uploadedOn", millis);
		}

		// when set, the row with the item's own id is updated directly
		if (byRowId) {
			// The row id is joined into the where clause as a number; if no row has that id,
			// nothing is written and no insert follows.
			database.update("news", values, "_id" + "=" + item.getRowId(), null);
			return item;
		}

		// Finds an existing row for this wallitemid; when several match, the first row returned is
		// the one updated.
		Cursor cursor = database.query("news", new String[] { "_id" },
				"wallitemid = ?", new String[] { item.getWallItemId() }, null,
				null, null);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			long id = cursor.getLong(0);
			cursor.close();
			database.update("news", values, "_id" + "=" + id, null);
			return item;
		}

		cursor.close();
		// else we go head and insert
		long id = database.insert("news", null, values);
		// SQLiteDatabase.insert returns -1 when the insert fails, and that value is then stored as
		// the item's rowId.
		item.setRowId(id);

		return item;

	}

	/**
	 * Shorthand for matching on wallitemid, so an item that already exists is updated rather than
	 * inserted twice.
	 */
	public WallItem upsertItem(WallItem item) {
		return saveItem(item, false);
	}

	/**
	 * Removes every row with this wallitemid; nothing happens if there is none.
	 */
	public void deleteItem(String wallitemid) {

		database.delete("news", "wallitemid = ?", new String[] { wallitemid });
	}

	/**
	 * Returns at most the 20 items with the newest uploadedOn, newest first, as a list that is
	 * never null.
	 */
	public List<WallItem> getLatestItems() {
		List<WallItem> wallItems = new ArrayList<WallItem>();

		Cursor cursor = database.query("news", columns, null, null, null, null,
				"uploadedOn DESC", "20");

		// On an empty table isAfterLast is already true here, so the loop is skipped and an empty
		// list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			WallItem item = readItem(cursor);
			wallItems.add(item);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return wallItems;

	}

	/**
	 * The cursor must have been queried with the columns array and already be on a row, because
	 * each value is read at its position in columnNames. The cursor is neither moved nor closed
	 * here.
	 */
	public WallItem readItem(Cursor cursor) {

		WallItem wallItem = new WallItem();

		wallItem.setExtraInfo(cursor.getString(columnNames
				.indexOf("localurl")));
		wallItem.setWallItemId(cursor.getString(columnNames.indexOf("wallitemid")));
		wallItem.setDowns(cursor.getLong(columnNames.indexOf("downs")));
		wallItem.setUps(cursor.getLong(columnNames.indexOf("ups")));
		wallItem.setRowId(cursor.getLong(columnNames.indexOf("_id")));
		wallItem.setCommentsCount(cursor.getLong(columnNames
				.indexOf("commentsCount")));
		wallItem.setCategory(cursor.getString(columnNames.indexOf("category")));
		wallItem.setContentId(cursor.getString(columnNames
				.indexOf("contenturi")));
		wallItem.setThumbnailUri(cursor.getString(columnNames
				.indexOf("thunmbnailuri")));
		wallItem.setContentType(cursor.getString(columnNames
				.indexOf("contenttype")));
		wallItem.setViewed(cursor.getInt(columnNames.indexOf("isviewed")) == 1);
		wallItem.setSizeOfMessage(cursor.getString(columnNames
				.indexOf("sizeOfMessage")));
		wallItem.setUrl(cursor.getString(columnNames.indexOf("url")));
		wallItem.setExtraData(cursor.getString(columnNames
				.indexOf("clientID")));

		// A stored value of zero or less leaves the date unset instead of giving a date at the
		// epoch.
		final long uploadedOnMillis = cursor.getLong(columnNames
				.indexOf("uploadedOn"));
		final long changedOnMillis = cursor.getLong(columnNames
				.indexOf("changedOn"));

		if (changedOnMillis > 0) {
			wallItem.setChangedOn(new Date(changedOnMillis));
		}

		wallItem.setLocalUri(cursor.getString(columnNames
				.indexOf("oyeContentResourceID")));
		wallItem.setDescription(cursor.getString(columnNames.indexOf("desc")));
		wallItem.setSubject(cursor.getString(columnNames.indexOf("sub")));
		wallItem.setItemFrom(cursor.getString(columnNames.indexOf("Itemfrom")));
		wallItem.setThumbnailId(cursor.getString(columnNames
				.indexOf("oyeThunmbNailResourceID")));
		wallItem.setUsername(cursor.getString(columnNames.indexOf("username")));
		wallItem.setUserPhoto(cursor.getString(columnNames
				.indexOf("userphoto")));
		wallItem.setItemType(cursor.getInt(columnNames
				.indexOf(DatabaseHelper.DOWNLOAD_STATUS)));

		if (uploadedOnMillis > 0) {
			wallItem.setUploadedOn(new Date(uploadedOnMillis));
		}

		return wallItem;
	}

	/**
	 * Queues a POST that creates the wall entry and returns the item at once, before any reply.
	 * The wall id and thumbnail from the server are set on this same object later in the listener;
	 * nothing in this method writes them to the news table.
	 */
	public WallItem publishToWall(final WallItem item,
			boolean forceInsert, final WallAdapter adapter) {

		try {
			JSONObject wallMaster = new JSONObject();
			wallMaster.put("WallMaster-category", item.getCategory());
			wallMaster.put("WallMaster-contentType", item.getContentType());
			wallMaster.put("WallMaster-photoResourceID",
					item.getContentId());
			wallMaster.put("WallMaster-desc", item.getDescription());
			wallMaster.put("WallMaster-subj", item.getSubject());
			wallMaster.put("WallMaster-uploadedBy", item.getItemFrom());
			wallMaster.put("WallMaster-size", item.getSizeOfMessage());

			// The upload time is the current time in GMT, not the item's own uploadedOn, written
			// with milliseconds after a colon and a literal Z.
			String pattern = "yyyy-MM-dd'T'HH:mm:ss:SSS'Z'";
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));

			String changedOn = format.format(new java.util.Date());

			wallMaster.put("WallMaster-uploadedOn", changedOn);

			final JSONObject content = new JSONObject();
			content.put("data", wallMaster);

			final RequestQueue requestQueue = YipApp.getInstance()
					.getRequestQueue();
			// Runs when the server replies; it stops quietly when there is no "data" object or the
			// mapped response has no details.
			final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jsonObject) {

					try {

						final YipApp application = ((YipApp) NewsDao.appContext);

						if (null == jsonObject) {
							return;
						}

						if (jsonObject.isNull("data")) {
							return;
						}

						JSONObject data = jsonObject.getJSONObject("data");

						UpdateApiResponse updateApiResponse = JsonUtils.mapTo(
								data, UpdateApiResponse.class);

						if (null == updateApiResponse.getDetails()
								|| updateApiResponse.getDetails().size() == 0) {
							return;
						}

						UpdateRequestEntryResponse entryResponse = updateApiResponse
								.getDetails().get(0);

						// Only the first detail entry and its first id are used; if the ids list
						// is empty, get throws and the catch below prints the trace.
						item.setWallItemId(entryResponse.getData().getIds().get(0));
						if (entryResponse.getData().gettIds() != null
								&& !entryResponse.getData().gettIds().isEmpty()){
							item.setThumbnailUri(entryResponse.getData().gettIds()
									.get(0));
						}
																						
						Toast.makeText(application, "Item is placed on wall",
								Toast.LENGTH_LONG).show();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};

			// A failed request is only printed, and the item keeps the values it had before the
			// call.
			final Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (error != null) {
						// something went wrong
						System.out.println("updatefield response: "
								+ error.toString());
					}
				}

			};

			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
					ServerConfig.updateFieldsUrl, content, listener,
					errorListener);

			
			// Adding to the queue sends the request in the background, so this method does not
			// wait for the response.
			requestQueue.add(request);

		} catch (Exception e) {

		}
		
		// Reached on success and also when building the request throws, since that exception is
		// caught without any handling.
		return item;

		
	}
	
	
	
	/**
	 * Saves the new like count locally first and then reports it to the server as a wall comment
	 * marked isLike, made by the signed-in user.
	 */
	public void likeItem(final String wallitemid, final long ups) {
		try {

			final RequestQueue requestQueue = YipApp.getInstance()
					.getRequestQueue();

			UserProfile userProfile = ((YipApp) NewsDao.appContext
					.getApplicationContext()).getSession();

			String eventDescription = userProfile.getFullName()
					+ " likes this " + ups;

			List<String> descriptions = new ArrayList<String>();
			descriptions.add(eventDescription);

			// The local count changes before the request is sent and is not rolled back if the
			// server call fails.
			updateUps(wallitemid, ups);

			JSONObject wallComments = new JSONObject();
			// The count itself is sent as the comment text, turned into a string.
			wallComments.put("WallComments-comment", ups + "");
			wallComments.put("WallComments-isLike", true);
			wallComments.put("WallComments-parentId", wallitemid);
			wallComments.put("WallComments-createdBy", userProfile.getOyeUserId());

			final JSONObject content = new JSONObject();
			content.put("data", wallComments);

			final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jsonObject) {
					try {

						System.out
								.println("Got the wall comments update resposne....");

					} catch (Exception e1) {
						e1.printStackTrace();
						System.out.println("updatefield response: "
								+ e1.toString());
					}

				}
			};

			final Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (error != null) {
						// something went wrong
						System.out.println("updatefield response: "
								+ error.getCause());

						error.printStackTrace(System.out);

						System.out.println("updatefield response: "
								+ error.toString());

					}
				}

			};

			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
					ServerConfig.updateFieldsUrl, content, listener,
					errorListener);

			requestQueue.add(request);

		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Works like likeItem, but stores the count in "downs" and marks the comment with isDisLike.
	 */
	public void dislikeItem(final String wallitemid, final long downs) {
		
		try {
			final RequestQueue requestQueue = YipApp.getInstance()
					.getRequestQueue();
			UserProfile userProfile = ((YipApp) NewsDao.appContext
					.getApplicationContext()).getSession();

			String eventDescription = userProfile.getFullName()
					+ " likes this " + downs;

			List<String> descriptions = new ArrayList<String>();
			descriptions.add(eventDescription);

			// As with likes, the local count is written first and stays even when the request
			// fails.
			updateDowns(wallitemid, downs);

			JSONObject wallComments = new JSONObject();
			wallComments.put("WallComments-comment", downs + "");
			wallComments.put("WallComments-isDisLike", true);
			wallComments.put("WallComments-parentId", wallitemid);
			wallComments.put("WallComments-createdBy", userProfile.getOyeUserId());

			final JSONObject content = new JSONObject();
			content.put("data", wallComments);

			final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jsonObject) {
					try {

						System.out
								.println("Got the wall dislike update resposne....");

					} catch (Exception e1) {
						e1.printStackTrace();
						System.out.println("updatefield response: "
								+ e1.toString());
					}

				}
			};

			final Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (error != null) {
						// something went wrong
						System.out.println("updatefield response: "
								+ error.getCause());

						error.printStackTrace(System.out);

						System.out.println("updatefield response: "
								+ error.toString());
					}
				}

			};

			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
					ServerConfig.updateFieldsUrl, content, listener,
					errorListener);

			requestQueue.add(request);

		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

	}
	
	
	
	
	// Reads up to four items from the given position on
	public List<WallItem> getItemsFrom(int index) {
		
		// we query the list and return the contents

		List<WallItem> items = null;
		// Reads up to four rows from index onwards. With 10 rows and index 2, rows 2 to 5 are
		// read, and null comes back when the table has no more than index rows.
		Cursor cursor = database.query("news", columns, null, null, null, null, "uploadedOn DESC");

		// The whole table is read in uploadedOn order and only positioned here; index 0 moves the
		// cursor to -1, just before the first row.
		if (cursor.getCount() > index) {

			// persuade the cursor to move just before there
			cursor.moveToPosition(index - 1);
			
			items = new ArrayList<WallItem>();
			
			for (int i = 0; i < 4; i++) {
				cursor.moveToNext();
				// With 5 rows and index 2, rows 2 to 4 are read, and the cursor then passes the
				// last row, so a list of three items is returned.
				if(cursor.isAfterLast()){
					cursor.close();
					return items;
				}
				WallItem item = readItem(cursor);
				items.add(item);
				System.out.println("Curson >size " + cursor.getCount() + " pos "
						+ cursor.getPosition());
			}

		}

		// Reached after four items have been read or when the table has no row at index, in which
		// case items is still null.
		cursor.close();
		return items;
	}

	/**
	 * Returns the first row with this wallitemid as a new WallItem, or null when none exists; the
	 * cursor is closed on both paths.
	 */
	public WallItem findItem(final String wallItemId) {
		
		Cursor cursor = database.query("news", columns, "wallitemid = ?",
				new String[] { wallItemId }, null, null, null);
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			WallItem item = readItem(cursor);
			cursor.close();
			return item;
		}

		cursor.close();
		return null;
		
	}	
}
