package com.galnetra.yip.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.galnetra.yip.MainActivity;
import com.galnetra.yip.YipTestCase;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.persistence.UserStore;
import com.galnetra.yip.utils.ServerConfig;
import com.syverio.holder.ItemViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

/** A signed-in user, the main screen, and what a test needs of the stub back end. */
abstract class WallTestCase extends YipTestCase {

	UserProfile me;

	/** Registers a user on the back end as the session (once) and opens the main screen on the given tab. */
	MainActivity startMain(int tab) throws Exception {
		if (me == null) {
			me = new UserProfile();
			me.setOyeUserId(newUser("Ann Lee", null));
			me.setFullName("Ann Lee");
			me.setMobile("+1555" + me.getOyeUserId().substring(6));
		}
		UserStore.getInstance().save(me, false);
		app.onCreate();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.pager.setCurrentItem(tab);
		idle(0);
		return main;
	}

	/** A post on the back end; returns its id. */
	static String post(String poster, String type, String link, String desc) throws Exception {
		return save(new JSONObject().put("WallMaster-category", "general").put("WallMaster-contentType", type)
				.put("WallMaster-photoResourceID", link).put("WallMaster-thumbnailResourceID", link)
				.put("WallMaster-desc", desc).put("WallMaster-uploadedBy", poster).put("WallMaster-size", "1.5")
				.put("WallMaster-uploadedOn", now()));
	}

	/** The time in the app's date format, as the app stamps a new post. */
	static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date());
	}

	/**
	 * The device's media scanner, which turns the camera's file:// output into a media uri when
	 * the camera is started (Robolectric has none); here the file's uri stays as it is.
	 */
	static void mediaScanner() {
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
	}

	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The row the list's adapter draws for the item with this wall item id, or null. */
	static View row(ListView list, String wallItemId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v != null && v.getTag() instanceof ItemViewHolder
					&& wallItemId.equals(((WallItem) ((ItemViewHolder) v.getTag()).item).getWallItemId())) {
				return v;
			}
		}
		return null;
	}

	static String newUser(String name, String photoId) throws Exception {
		JSONObject data = new JSONObject().put("User-fullname", name).put("User-oyephotoid", photoId)
				.put("User-mobile", "+1555" + (System.nanoTime() % 10000000));
		return save(data);
	}

	/** Records of one entity held by the back end whose field has the value. */
	static JSONArray query(String entity, String field, Object value) throws Exception {
		JSONObject where = new JSONObject().put("fieldName", entity + "-" + field).put("operator", "=").put("value", value);
		JSONObject q = new JSONObject().put("query", new JSONObject().put("where", new JSONArray().put(where)));
		return new JSONObject(http("POST", "/api/queryFields", q.toString().getBytes(StandardCharsets.UTF_8), null)).getJSONArray("data");
	}

	static String upload(String fileName, byte[] bytes) throws Exception {
		return new JSONObject(http("POST", "/api/resource/", bytes, fileName)).getString("id");
	}

	static String http(String method, String path, byte[] body, String fileName) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ServerConfig.baseUrl + path).openConnection();
		c.setRequestMethod(method);
		if (fileName != null) {
			c.setRequestProperty("filename", fileName);
		}
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		if (c.getResponseCode() >= 300) {
			return null;
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			in.transferTo(all);
			return all.toString("UTF-8");
		}
	}
}
