/*
 * Checks ClpConfig against stubbed endpoints. Fetched settings, stores and beacons must end up in
 * memory and in Storage. A request to an unreachable host must only log and change nothing. The
 * response handlers must cope with an unparsable setting, missing weights and a beacon cap.
 * Requests run asynchronously, so each test polls with waitFor before asserting.
 */
package com.belvavex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.belvavex.model.Customer;
import com.belvavex.model.Store;
import com.galnetra.yip.Stub;
import com.galnetra.yip.YipTestCase;
import com.galnetra.yip.utils.ServerConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ClpConfigTest extends YipTestCase {

	@Test
	public void settingsStoresAndBeaconsLandInStorage() throws Exception {
		// The value changes from run to run, so one left in storage earlier is unlikely to satisfy
		// the wait; the +1 keeps a remainder of 0 from giving 0.
		final long refresh = System.nanoTime() % 100000 + 1;
		final String uuid = UUID.randomUUID().toString();
		Stub.call(Stub.CLP + "/mobileSettings", "{\"mobileSettings\":[{\"settingName\":\"STORE_REFRESH_TIME\",\"settingValue\":\""
				+ refresh + "\"},{\"settingName\":\"DISTANCE_STORE\",\"settingValue\":\"2.5\"}]}");
		// Store 9003 has no weight, so the ordering check below also covers a store without one.
		Stub.call(Stub.CLP + "/stores", "{\"stores\":[{\"id\":9001,\"weight\":3},{\"id\":9002,\"weight\":1.5},{\"id\":9003}]}");
		Stub.call(Stub.CLP + "/beacons", "{\"beacons\":[{\"storeId\":9002,\"uuid\":\"" + uuid + "\"}]}");

		ClpConfig.url = "https://shop" + ServerConfig.clpPath;
		final ClpConfig clp = new ClpConfig(app);
		clp.getMobileSettings();
		clp.getAllStores();
		// Waits on both the setting and the last store, since the two requests may finish in
		// either order.
		waitFor(() -> clp.storage.settings.storeRefreshTime == refresh && clp.stores.containsKey(9003));
		// A separate Storage instance is used, so these asserts read what was saved rather than
		// clp.storage.
		Storage saved = new Storage(app);
		assertEquals(refresh, saved.settings.storeRefreshTime);
		assertEquals(2.5f, saved.settings.distanceStore, 0);
		assertTrue(ids(saved.stores).containsAll(Arrays.asList(9001, 9002, 9003)));
		List<Integer> order = ids(clp.getStoreList());
		// Expected order is 9002 (weight 1.5), then 9001 (weight 3), then 9003 (no weight):
		// ascending weight with the unweighted store last.
		assertTrue(order.indexOf(9002) < order.indexOf(9001) && order.indexOf(9001) < order.indexOf(9003));
		// Loading the stores is expected to have started LocationService.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());

		clp.getBeacons(clp.stores.get(9002));
		// The beacon stubbed for store 9002 must be the last entry in the list.
		waitFor(() -> !clp.beacons.isEmpty() && uuid.equals(clp.beacons.get(clp.beacons.size() - 1).json.getString("uuid")));
	}

	@Test
	public void aFailedRequestIsLoggedAndChangesNothing() throws Exception {
		// A host and port that are expected to refuse the connection, sending every request down
		// its failure path.
		ClpConfig.url = "https://shop@localhost:1/clp";
		final ClpConfig clp = new ClpConfig(app);
		clp.registerCustomer(new Customer());
		clp.getMobileSettings();
		clp.getAllStores();
		waitFor(() -> !ShadowLog.getLogsForTag("mobileSettings error").isEmpty()
				&& !ShadowLog.getLogsForTag("allstore error").isEmpty() && ShadowLog.getLogs().stream()
						.anyMatch(l -> l.tag.startsWith("onFailure")));
		// After the failures nothing may be stored: no customer, no stores, no saved settings and
		// no started service.
		assertNull(clp.storage.customer);
		assertTrue(clp.stores.isEmpty());
		assertFalse(app.getSharedPreferences("clpsdk", Context.MODE_PRIVATE).contains("settings"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aBadSettingZeroWeightsAndABeaconLimitOfOneAreHandled() throws Exception {
		ClpConfig.url = "https://shop" + ServerConfig.clpPath;
		ClpConfig clp = new ClpConfig(app);
		// The unparsable "ten" for DISTANCE_FILTER must not stop the later STORE_REFRESH_TIME from
		// being saved as 7.
		new MobileSettingsHandler(clp).onSuccess(200, null, new JSONObject("{\"mobileSettings\":[{\"settingName\":\"DISTANCE_FILTER\","
				+ "\"settingValue\":\"ten\"},{\"settingName\":\"STORE_REFRESH_TIME\",\"settingValue\":\"7\"}]}"));
		assertEquals(7, new Storage(app).settings.storeRefreshTime);

		Store none = new Store(new JSONObject("{\"id\":1}"));
		// Stores without a weight compare equal, both to themselves and to each other.
		assertEquals(0, new WeightComparator(clp).compare(none, none));
		assertEquals(0, new WeightComparator(clp).compare(none, new Store(new JSONObject("{\"id\":2}"))));

		// With a cap of 1 and two beacons received, only the last one, b, is kept.
		clp.storage.settings.maxBeaconCount = 1;
		new BeaconsHandler(clp).onSuccess(200, null, new JSONObject("{\"successFlag\":true,\"beacons\":[{\"uuid\":\"a\"},{\"uuid\":\"b\"}]}"));
		assertEquals(1, clp.beacons.size());
		assertEquals("b", clp.beacons.get(0).json.getString("uuid"));
	}

	/**
	 * Keeps the list's order, which the ordering assert above relies on.
	 */
	private static List<Integer> ids(List<Store> stores) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Store store : stores) {
			ids.add(store.getId());
		}
		return ids;
	}
}
