package com.belvavex.model;

/**
 * The mobile settings the CLP server sends (MobileSettingsHandler), kept in the SDK's storage.
 * maxBeaconCount has no limit until the server sends MAX_BEACON_COUNT.
 */
public class Settings {
	public long distanceFilter;
	public float distanceStore;
	public float geofenceRadius;
	public long inRegionSlabTime;
	public long storeRefreshTime;
	public int maxStoreCountAndroid;
	public int maxBeaconCount = Integer.MAX_VALUE;
	public int enableLocalNotification;
	public long outSideUpdateInterval;
	public long outSideFastestUpdateInterval;
	public long inSideUpdateInterval;
	public long inSideFastestUpdateInterval;
	public long geofenceCheckFrequency;
	public long locationUpdatePingFrequency;
	public long beaconPingFrequency;
	public long geofenceExpiryTime;
	public long geofenceMinRadius;
	public long inStoreUpdateInterval;
	public long locationServiceRefreshTime;
	public long geofenceCheckDistanceMoved;
	public long beaconSlabTime;
}
