package com.galnetra.yip;

import android.graphics.Bitmap;

import com.galnetra.yip.utils.ServerConfig;
import com.syverio.messaging.MConnManager;

import org.jivesoftware.smack.SmackConfiguration;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a test puts into the stub servers (stubs/server.py) or reads back from them, and the app
 * started as a device starts it.
 */
public final class Stub {

	public static final String CLP = "https://localhost:8443/clp";

	private Stub() {
	}

	/**
	 * MainActivity as the app starts it. Robolectric does not run the MConnManager service that
	 * MainActivity starts: it is created here, and Smack initialised as its start command does
	 * (without connecting).
	 */
	public static MainActivity startMain() {
		Robolectric.buildService(MConnManager.class).create();
		SmackConfiguration.getVersion();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** POSTs the JSON text (GET when null) and returns the answer as JSON. */
	public static JSONObject call(String url, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			OutputStream out = c.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
		}
		return new JSONObject(new String(read(c.getInputStream()), "UTF-8"));
	}

	/** POSTs the JSON text (GET when null) to the back end's path and returns the answer. */
	public static JSONObject backEnd(String path, String json) throws Exception {
		return call(ServerConfig.baseUrl + path, json);
	}

	/** Every record the back end holds whose field has that value, with all its fields. */
	public static JSONArray where(String field, String value) throws Exception {
		return backEnd("/api/queryFields", new JSONObject().put("query", new JSONObject().put("where", new JSONArray()
				.put(new JSONObject().put("fieldName", field).put("operator", "=").put("value", value)))).toString())
				.getJSONArray("data");
	}

	/** Stores the bytes on the resource server and gives their id. */
	public static String upload(byte[] bytes, String name) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ServerConfig.resourceUrl).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("filename", name);
		c.getOutputStream().write(bytes);
		return new JSONObject(new String(read(c.getInputStream()), "UTF-8")).getString("id");
	}

	/** A small PNG image of one colour. */
	public static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		return bytes.toByteArray();
	}
}
