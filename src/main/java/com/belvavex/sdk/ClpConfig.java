/*
 * Sends JSON requests to the CLP server and keeps its results in memory and in Storage. Each
 * request goes to the static url plus a path, and its answer goes to a handler that holds this
 * instance. The constructor fills the in-memory store map from storage. getStoreList sorts that
 * map by weight, and updateStores pushes a list to Observers. beaconInRange, locationUpdateDevice
 * and sendAppEvent all start from customerEvent, so they need a customer already saved in storage.
 */
package com.belvavex.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.belvavex.model.Beacon;
import com.belvavex.model.Customer;
import com.belvavex.model.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the CLP server at url: each request hands the server's answer to its handler, which
 * keeps it in storage, stores or beacons. Observers get the ordered store list on each store download.
 */
public class ClpConfig extends Observable {

	/**
	 * LocationService registers for this action and also reads the extra stored under this same
	 * string as its key, expecting the value EXTRA_STORES.
	 */
	public static final String BROADCAST_ACTION = "com.belvavex.sdk.BROADCAST";
	public static final String EXTRA_STORES = "stores";
	public static final String EXTRA_BEACONS = "beacons";

	/**
	 * Static and shared by every instance, so it must be set before the first request; paths such
	 * as "/stores" are appended to it with no separator.
	 */
	public static String url;

	final Context context;
	final Storage storage;
	final Map<Integer, Store> stores = new HashMap<Integer, Store>();
	final List<Beacon> beacons = new ArrayList<Beacon>();
	private final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * The application context is kept so the client does not hold an Activity. Stores are keyed by
	 * id, so if two saved stores share an id, the later one replaces the earlier.
	 */
	public ClpConfig(Context context) {
		this.context = context.getApplicationContext();
		storage = new Storage(this.context);
		for (Store store : storage.stores) {
			stores.put(store.getId(), store);
		}
	}

	void log(String tag, String message) {
		Log.d(tag, message);
	}

	public void registerCustomer(Customer customer) throws JSONException {
		// The body carries every declared Customer field, including those still null, which
		// JSONObject.put leaves out.
		post("/customers", Storage.toJson(customer), new CustomerHandler(this));
	}

	public void getMobileSettings() {
		client.get(url + "/mobileSettings", new MobileSettingsHandler(this));
	}

	public void getAllStores() {
		client.get(url + "/stores", new StoresHandler(this));
	}

	public void getBeacons(Store store) {
		client.get(url + "/beacons", new RequestParams("storeId", String.valueOf(store.getId())), new BeaconsHandler(this));
	}

	public void beaconInRange(Beacon beacon) throws JSONException {
		post("/beaconInRange", customerEvent().put("beacon", beacon.json), new BeaconInRangeHandler(this));
	}

	public void locationUpdateDevice(Location location) throws JSONException {
		post("/locationUpdate", customerEvent().put("latitude", location.getLatitude()).put("longitude", location.getLongitude()), new LocationUpdateHandler(this));
	}

	public void sendAppEvent(String event) throws JSONException {
		post("/appEvent", customerEvent().put("event", event), new AppEventHandler(this));
	}

	private JSONObject customerEvent() throws JSONException {
		// storage.customer must be non-null here; it is only set when a saved "customer" exists in
		// storage.
		return new JSONObject().put("customerID", storage.customer.id);
	}

	private void post(String path, JSONObject body, JsonHttpResponseHandler handler) {
		// The body is sent as UTF-8 text with the application/json content type.
		client.post(context, url + path, new StringEntity(body.toString(), "UTF-8"), "application/json", handler);
	}

	/**
	 * The stores held, ordered by weight (WeightComparator: stores without a weight last).
	 */
	public List<Store> getStoreList() {
		List<Store> list = new ArrayList<Store>(stores.values());
		Collections.sort(list, new WeightComparator(this));
		return list;
	}

	/**
	 * Observable notifies nobody unless setChanged is called first, so the order of these two
	 * calls matters.
	 */
	void updateStores(List<Store> storeList) {
		setChanged();
		notifyObservers(storeList);
	}

	int getMaxBeaconCount() {
		// This stays Integer.MAX_VALUE, in effect no limit, until the server's settings are saved.
		return storage.settings.maxBeaconCount;
	}

	boolean isServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// Services are matched by their fully qualified class name.
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
