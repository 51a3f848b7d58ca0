/*
 * Keeps the userblocked table and the blocked-user lists in the app session in step, and posts new
 * blocks to the server. The single instance comes from getInstance, which returns null until
 * setContext has received a context; that same context is cast to YipApp to reach the session.
 * save writes a row, can queue an upload, and then adds the id and the object to the session
 * lists. unblockUser deletes every row for an id and removes it from both lists. getAll rebuilds
 * the session object list from the table, and getBlockedUserIds reads the table only when the
 * session id list is empty.
 */
package com.galnetra.yip.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.database.DatabaseHelper;
import com.galnetra.yip.utils.ServerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class BlockedUserRepository {

    private DatabaseHelper dbHelper;
    /**
     * The query projection uses this array, so a name's position in columnList is its cursor
     * column index; reordering or renaming entries changes what fromCursor reads.
     */
    private String[] columns = {"_id", "oyeuserid", "blockedoyeuserid", "blockednumber"};
    private final List<String> columnList = Arrays.asList(columns);
    private SQLiteDatabase database;

    /**
     * Must be set through setContext before the first getInstance call, and must be a YipApp,
     * because save and getAll cast it.
     */
    static Context appContext;

    private static BlockedUserRepository instance = null;

    private BlockedUserRepository() {
        dbHelper = DatabaseHelper.getInstance(appContext);
        openDatabase();
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Callers must check for null. Once built, the instance keeps the helper and database it got
     * from the first context, so a later setContext does not reopen them.
     */
    public static BlockedUserRepository getInstance() {
        if (appContext != null) {
            if (instance == null) {
                instance = new BlockedUserRepository();
            }

            return instance;
        } else return null;

    }

    public void openDatabase() {
        database = dbHelper.getWritableDatabase();
    }

    public BlockedUser save(BlockedUser item) {
        return save(item, true);
    }

    /**
     * An id of zero or less inserts and takes the new row id; SQLiteDatabase.insert returns -1 on
     * failure, so such an item inserts again on its next save. The id list skips duplicates by
     * value. The object list uses contains, and BlockedUser does not override equals, so only the
     * same object is skipped; an equal copy is added again.
     */
    public BlockedUser save(BlockedUser item, boolean uploadToServer) {
        ContentValues values = new ContentValues();
        values.put("oyeuserid", item.getOyeUserId());
        values.put("blockedoyeuserid", item.getBlockedOyeUserId());
        values.put("blockednumber", item.getBlockedNumber());

        if (item.getId() > 0) {
            database.update("userblocked", values, "_id=" + item.getId(), null);
        } else {
            long insertId = database.insert("userblocked", null, values);
            item.setId(insertId);
        }

        if (uploadToServer) {
            uploadBlockedUser(item);
        }

        YipApp app = (YipApp) appContext;
        if (!app.getSession().getBlockedUserIds().contains(item.getBlockedOyeUserId())) {
            app.getSession().getBlockedUserIds().add(item.getBlockedOyeUserId());
        }

        if (!app.getSession().getBlockedUsers().contains(item)) {
            app.getSession().getBlockedUsers().add(item);
        }


        return item;
    }

    public void unblockUser(String userId) {

        Cursor cursor = database.query("userblocked", columns, "blockedoyeuserid = ?", new String[]{String.valueOf(userId)}, null, null, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop runs
        // zero times and only the session lists are touched.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(columnList.indexOf("_id"));
            database.delete("userblocked", "_id = " + id, null);
            cursor.moveToNext();
        }

        cursor.close();

        // List.remove(Object) drops only the first matching string, and the loop below removes
        // only the first matching object.
        YipApp.getInstance().getSession().getBlockedUserIds().remove(userId);

        BlockedUser userInSession = null;
        for (BlockedUser user : YipApp.getInstance().getSession().getBlockedUsers()) {
            if (user.getBlockedOyeUserId().equals(userId)) {
                userInSession = user;
                break;
            }

        }

        if (userInSession != null) {
            YipApp.getInstance().getSession().getBlockedUsers().remove(userInSession);
        }


    }

    /**
     * Session ids are only added here, never removed, so an id missing from the table stays in the
     * id list while the object list is replaced outright.
     */
    public List<BlockedUser> getAll() {
        List<BlockedUser> result = new ArrayList<>();

        Cursor cursor = database.query("userblocked", columns, null, null, null, null, null);

        YipApp app = (YipApp) appContext;

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BlockedUser obj = fromCursor(cursor);
            result.add(obj);

            if (!app.getSession().getBlockedUserIds().contains(obj.getBlockedOyeUserId())) {
                app.getSession().getBlockedUserIds().add(obj.getBlockedOyeUserId());
            }


            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();

        app.getSession().setBlockedUsers(result);

        return result;
    }

    public BlockedUser fromCursor(Cursor cursor) {
        BlockedUser blockedUser = new BlockedUser();
        blockedUser.setId(cursor.getLong(columnList.indexOf("_id")));
        blockedUser.setOyeUserId(cursor.getString(columnList.indexOf("oyeuserid")));
        blockedUser.setBlockedOyeUserId(cursor.getString(columnList.indexOf("blockedoyeuserid")));
        blockedUser.setBlockedNumber(cursor.getString(columnList.indexOf("blockednumber")));

        return blockedUser;
    }

    /**
     * The request goes onto the shared Volley queue and the same object is returned at once,
     * before any reply. Only the two user ids are sent, inside a "data" object, and not
     * blockedNumber. Failures are printed, and exceptions while building the JSON are swallowed.
     */
    public BlockedUser uploadBlockedUser(final BlockedUser blockedUser) {


        try {
            JSONObject data = new JSONObject();
            data.put("UserBlocked-oyeuserid", blockedUser.getOyeUserId());
            data.put("UserBlocked-blockedoyeuserid", blockedUser.getBlockedOyeUserId());

            JSONObject queryParam = new JSONObject();
            queryParam.put("data", data);


            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, ServerConfig.updateFieldsUrl, queryParam, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        YipApp app = (YipApp) appContext;


                        if (response != null) {

                            response.isNull("data");

                        }

                    } catch (Exception error) {

                    }
                }

            }
                    , new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError errorResponse) {
                    if (errorResponse != null) {
                        System.out.println("updatefield response: " + errorResponse.toString());
                    }
                }
            });

            YipApp.getInstance().getRequestQueue().add(getRequest);

        } catch (Exception error) {

        }


        return blockedUser;
    }

    /**
     * Returns the session's own list, so changes by callers change the session. If the table is
     * also empty, the list stays empty and every call queries the table again.
     */
    public List<String> getBlockedUserIds() {
        YipApp app = (YipApp) appContext;
        List<String> blockedCurrentIds;
        if (!app.getSession().getBlockedUserIds().isEmpty()) {
            blockedCurrentIds = app.getSession().getBlockedUserIds();
        } else {
            getAll();
            blockedCurrentIds = app.getSession().getBlockedUserIds();
        }

        return blockedCurrentIds;
    }

}
