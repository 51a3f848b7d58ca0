/*
 * Stores tags in the tagsmaster table and refreshes them from the server. syncTags posts a field
 * query. Its reply handler reads the stored tags, builds new TagMaster objects from the reply, and
 * queues a photo download for each one whose stored photo can't be reused. It then replaces the
 * whole table with the new list and starts a PhotoDownloadTask. That task reads photoUpdates and
 * appContext directly and saves each queued tag again. The single instance comes from getInstance,
 * which returns null until setContext has been called.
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
import com.galnetra.yip.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagMasterRepository {
    private DatabaseHelper dbHelper;
    /**
     * The query projection follows this order, so fromCursor finds each column by its position in
     * columnList.
     */
    private String[] columns = { "_id", "tagname", "oyephotoid", "photouri", "photothumbnailuri", "tagdescription", "tagcompanyid" };
    private final List<String> columnList = Arrays.asList(columns);
    private SQLiteDatabase database;
    private static TagMasterRepository instance = null;
    static Context appContext;
    /**
     * Each map holds the photo id under "oyephotoid" and the TagMaster to update under "taggroup".
     * The sync reply fills it, and PhotoDownloadTask drains and clears it.
     */
    List<Map<String, Object>> photoUpdates = new ArrayList<>();

    private TagMasterRepository() {
        dbHelper = DatabaseHelper.getInstance(appContext);
        openDatabase();
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Returns null while appContext is unset. The database opened on first creation is kept for
     * the life of the instance.
     */
    public static TagMasterRepository getInstance() {
        if (appContext != null) {
            if (instance == null) {
                instance = new TagMasterRepository();
            }

            return instance;
        } else return null;

    }

    public void openDatabase() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Items are saved in list order, and each new item gets its row id set on the object passed
     * in.
     */
    public void saveAll(List<TagMaster> tagMasterList) {
        for (TagMaster item : tagMasterList) {
            save(item);
        }
    }

    /**
     * When the id is zero or less, the insert's return value becomes the id; SQLiteDatabase.insert
     * gives -1 on failure.
     */
    public TagMaster save(TagMaster tagMaster) {
        ContentValues values = new ContentValues();
        values.put("tagname", tagMaster.getTagName());
        values.put("oyephotoid", tagMaster.getOyePhotoId());
        values.put("photouri", tagMaster.getPhotoUri());
        values.put("photothumbnailuri", tagMaster.getPhotoThumbnailUri());
        values.put("tagdescription", tagMaster.getTagDescription());
        values.put("tagcompanyid", tagMaster.getTagCompanyId());


        if (tagMaster.getId() > 0) {
            database.update("tagsmaster", values, "_id=" + tagMaster.getId(), null);
        } else {
            long insertId = database.insert("tagsmaster", null, values);
            tagMaster.setId(insertId);
        }

        return tagMaster;
    }

    /**
     * Removes every row, so ids held by objects read earlier no longer match any row.
     */
    public void deleteAll() {
        database.execSQL("delete from tagsmaster");
    }

    /**
     * Unlike the blocked-user repository, this reads only the table and updates no session state.
     * An empty table gives an empty list.
     */
    public List<TagMaster> getAll() {
        List<TagMaster> result = new ArrayList<>();

        Cursor cursor = database.query("tagsmaster", columns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TagMaster obj = fromCursor(cursor);
            result.add(obj);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();

        return result;
    }

    public TagMaster fromCursor(Cursor cursor) {
        TagMaster tag = new TagMaster();
        tag.setId(cursor.getLong(columnList.indexOf("_id")));
        tag.setTagName(cursor.getString(columnList.indexOf("tagname")));
        tag.setOyePhotoId(cursor.getString(columnList.indexOf("oyephotoid")));
        tag.setPhotoUri(cursor.getString(columnList.indexOf("photouri")));
        tag.setPhotoThumbnailUri(cursor.getString(columnList.indexOf("photothumbnailuri")));
        tag.setTagDescription(cursor.getString(columnList.indexOf("tagdescription")));
        tag.setTagCompanyId(cursor.getString(columnList.indexOf("tagcompanyid")));

        return tag;
    }

    /**
     * Starts the task and returns at once; photos arrive after this call ends.
     */
    public void downloadPhotos() {
        (new PhotoDownloadTask(TagMasterRepository.this)).execute();
    }

    public void syncTags() {
        try {
            // The reply keys "TagMaster-tagcompid" and "TagMaster-tagdesc" fill tagCompanyId and
            // tagDescription below.
            JSONObject fields = new JSONObject("{\"fields\":[\"TagMaster-id\",\"TagMaster-tagname\",\"TagMaster-oyephotoid\",\"TagMaster-tagcompid\",\"TagMaster-tagdesc\"]}");
            JSONObject queryParam = new JSONObject();
            queryParam.put("query", fields);

            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, ServerConfig.queryFieldsUrl, queryParam, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Cleared at the start of each reply, so downloads queued by an earlier
                        // sync that the task has not yet run are dropped.
                        photoUpdates.clear();

                        // Read before deleteAll so stored photo ids and uris can be compared and
                        // carried over.
                        List<TagMaster> currentTags =  TagMasterRepository.getInstance().getAll();

                        if (response != null) {

                            if (!response.isNull("data")) {
                                JSONArray tagsArray = response.getJSONArray("data");
                                if (tagsArray != null && tagsArray.length() > 0) {
                                    List<TagMaster> newTags = new ArrayList<TagMaster>();
                                    for (int i = 0; i < tagsArray.length(); i++) {
                                        JSONObject currentTag = tagsArray.getJSONObject(i);
                                        if (currentTag != null) {
                                            TagMaster tagMaster = new TagMaster();
                                            // getString throws when a key is missing. The outer
                                            // catch then skips deleteAll, saveAll and
                                            // downloadPhotos, although entries queued so far stay
                                            // in photoUpdates.
                                            tagMaster.setTagName(currentTag.getString("TagMaster-tagname"));
                                            tagMaster.setOyePhotoId(currentTag.getString("TagMaster-oyephotoid"));
                                            tagMaster.setTagCompanyId(currentTag.getString("TagMaster-tagcompid"));
                                            tagMaster.setTagDescription(currentTag.getString("TagMaster-tagdesc"));

                                            // A download is queued when the stored tag of the same
                                            // name is missing, has no photo id, a different one, or
                                            // no photo uri; otherwise its photo is kept.
                                            if (StringUtils2.isNotEmpty(tagMaster.getOyePhotoId())) {
                                                TagMaster stored = null;
                                                // When several stored tags share a name, the last
                                                // one in table order is used.
                                                for (TagMaster current : currentTags) {
                                                    if (tagMaster.getTagName().equals(current.getTagName())) stored = current;
                                                }
                                                    if (stored == null || StringUtils2.isEmpty(stored.getOyePhotoId()) || !stored.getOyePhotoId().equals(tagMaster.getOyePhotoId()) || StringUtils2.isEmpty(stored.getPhotoUri())) {
                                                        Map<String, Object> photoUpdate = new HashMap<String, Object>();
                                                        photoUpdate.put("oyephotoid", tagMaster.getOyePhotoId());
                                                        photoUpdate.put("taggroup", tagMaster);
                                                        photoUpdates.add(photoUpdate);
                                                    } else {
                                                        // For example, a reply tag "sale" with photo id "p2"
                                                        // whose stored "sale" also has "p2" and a uri takes
                                                        // over that uri and thumbnail. If the stored one has
                                                        // "p1", the tag is queued instead.
                                                        tagMaster.setPhotoUri(stored.getPhotoUri());
                                                        tagMaster.setPhotoThumbnailUri(stored.getPhotoThumbnailUri());
                                                    }
                                            }

                                            newTags.add(tagMaster);

                                        }

                                    }
                                    // Emptied only once every entry is read, so a bad entry keeps the stored tags.
                                    TagMasterRepository.getInstance().deleteAll();
                                    // The new objects have id zero, so they are inserted, and
                                    // PhotoDownloadTask later updates them by those new ids.
                                    TagMasterRepository.getInstance().saveAll(newTags);

                                }

                            }

                        }

                        // Runs even when the reply had no data; the task then finds an empty
                        // queue.
                        TagMasterRepository.getInstance().downloadPhotos();
                    } catch (Exception error) {

                    }
                }

            }
                    , new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError errorResponse) {
                    if (errorResponse != null) {
                        errorResponse.printStackTrace(System.out);
                    }
                }
            });

            // The request is queued and syncTags returns before any reply arrives. Build errors
            // are swallowed.
            YipApp.getInstance().getRequestQueue().add(getRequest);

        } catch (Exception error) {

        }


    }
}
