/*
 * Saves the customer, the settings and the stores as JSON strings in private preferences, and
 * loads all three in the constructor. toJson and fromJson map fields to JSON keys by reflection,
 * so these model classes need no hand-written conversion. Each save method writes asynchronously
 * through apply.
 */
package com.belvavex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvavex.model.Customer;
import com.belvavex.model.Settings;
import com.belvavex.model.Store;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's saved state: the registered customer, the mobile settings and the stores, each kept as
 * JSON in the "clpsdk" SharedPreferences and read back when the storage is created.
 */
class Storage {

	private final SharedPreferences prefs;
	Customer customer;
	Settings settings = new Settings();
	List<Store> stores = new ArrayList<Store>();

	Storage(Context context) {
		prefs = context.getSharedPreferences("clpsdk", Context.MODE_PRIVATE);
		try {
			// The contains checks matter because getString would return null, and new
			// JSONObject(null) cannot parse it.
			if (prefs.contains("customer")) {
				customer = fromJson(new JSONObject(prefs.getString("customer", null)), new Customer());
			}
			if (prefs.contains("settings")) {
				fromJson(new JSONObject(prefs.getString("settings", null)), settings);
			}
			// A missing "stores" key reads as "[]", which gives an empty list.
			JSONArray array = new JSONArray(prefs.getString("stores", "[]"));
			for (int i = 0; i < array.length(); i++) {
				stores.add(new Store(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void saveCustomer(Customer customer) throws JSONException {
		prefs.edit().putString("customer", toJson(customer).toString()).apply();
	}

	void saveSetting(Settings settings) throws JSONException {
		prefs.edit().putString("settings", toJson(settings).toString()).apply();
	}

	void saveStores(List<Store> stores) throws JSONException {
		// Replaces the in-memory list before writing, so this instance matches what is saved.
		this.stores = stores;
		JSONArray array = new JSONArray();
		for (Store store : stores) {
			array.put(toJson(store));
		}
		prefs.edit().putString("stores", array.toString()).apply();
	}

	/**
	 * The object's fields under their own names.
	 */
	static JSONObject toJson(Object object) throws JSONException {
		JSONObject json = new JSONObject();
		try {
			// Only fields declared by the object's own class are written, not inherited ones. A
			// null field is not written, because JSONObject.put with null removes the key.
			for (Field field : object.getClass().getDeclaredFields()) {
				field.setAccessible(true);
				json.put(field.getName(), field.get(object));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	/**
	 * Sets the object's fields from the values json holds under their names.
	 */
	static <T> T fromJson(JSONObject json, T object) throws JSONException {
		try {
			for (Field field : object.getClass().getDeclaredFields()) {
				if (json.has(field.getName())) {
					field.setAccessible(true);
					Object value = json.get(field.getName());
					// Field.set widens an Integer into a long field, but cannot narrow the Double
					// that org.json parses from a decimal, so float fields are converted
					// explicitly. Other types are set as they are.
					field.set(object, field.getType() == float.class ? ((Number) value).floatValue() : value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return object;
	}
}
