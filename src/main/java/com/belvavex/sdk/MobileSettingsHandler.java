/*
 * Applies a server list of name/value setting pairs to the owner's shared settings object and
 * persists it. Each entry is matched against a fixed set of setting names, a matching value is
 * parsed to that field's numeric type, and unrecognized names are ignored. The save runs once
 * after the loop, and only when the reply contains mobileSettings. Both failure overloads log the
 * same fixed message and leave settings untouched.
 */
package com.belvavex.sdk;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MobileSettingsHandler extends JsonHttpResponseHandler {

	final ClpConfig owner;

	MobileSettingsHandler(ClpConfig owner) {
		this.owner = owner;
	}
	@Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    	try {
        	// Without a mobileSettings key nothing is changed or saved, and the reply is still
        	// logged at the end.
        	if(response.has("mobileSettings")) {
        		JSONArray array = response.getJSONArray("mobileSettings");
        		for(int i=0; i<array.length(); i++) {
        			// Entries apply in array order, so if a name appears twice the later value
        			// overwrites the earlier one before the save.
        			JSONObject obj = array.getJSONObject(i);
        			// The inner try covers only number parsing; an entry lacking settingName or
        			// settingValue makes getString throw JSONException, which escapes to the outer
        			// catch, abandons the remaining entries and skips the save, while fields set
        			// by earlier entries stay changed in memory.
        			try {
        			
        			// Each name is tested with its own if rather than else-if, so every comparison
        			// runs for every entry; at most one matches because the names differ.
        			if(obj.getString("settingName").equals("DISTANCE_FILTER")) {
        				// Values arrive as strings. A non-numeric value throws
        				// NumberFormatException, which leaves this setting as it was (catch below);
        				// later entries and the save still run.
        				owner.storage.settings.distanceFilter = Long.parseLong(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("DISTANCE_STORE")) {
        				// Float fields accept decimal strings such as "12.5", and Float.parseFloat
        				// also tolerates surrounding whitespace, which the Long and Integer
        				// parsers reject.
        				owner.storage.settings.distanceStore = Float.parseFloat(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("GEOFENCE_RADIUS")) {
        				owner.storage.settings.geofenceRadius = Float.parseFloat(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("IN_REGION_SLAB_TIME")) {
        				// Long fields reject decimals: "30.5" throws NumberFormatException and the
        				// field keeps its old value.
        				owner.storage.settings.inRegionSlabTime = Long.parseLong(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("STORE_REFRESH_TIME")) {
        				owner.storage.settings.storeRefreshTime = Long.parseLong(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("MAX_STORE_COUNT_ANDROID")) {
        				// Integer fields reject values past 2147483647 with NumberFormatException
        				// instead of wrapping, so an oversized value also leaves the field
        				// unchanged.
        				owner.storage.settings.maxStoreCountAndroid = Integer.parseInt(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("MAX_BEACON_COUNT")) {
        				owner.storage.settings.maxBeaconCount = Integer.parseInt(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("ENABLE_LOCAL_NOTIFICATION")) {
        				owner.storage.settings.enableLocalNotification = Integer.parseInt(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("OUT_SIDE_UPDATE_INTERVAL")) {
        				owner.storage.settings.outSideUpdateInterval = Long.parseLong(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("OUT_SIDE_FASTEST_UPDATE_INTERVAL")) {
        				owner.storage.settings.outSideFastestUpdateInterval = Long.parseLong(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("IN_SIDE_UPDATE_INTERVAL")) {
        				owner.storage.settings.inSideUpdateInterval = Long.parseLong(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("IN_SIDE_FASTEST_UPDATE_INTERVAL")) {
        				owner.storage.settings.inSideFastestUpdateInterval = Long.parseLong(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("GEOFENCE_CHECK_FREQUENCY")) {
        				owner.storage.settings.geofenceCheckFrequency = Long.parseLong(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("LOCATION_UPDATE_PING_FREQUENCY")) {
        				owner.storage.settings.locationUpdatePingFrequency = Long.parseLong(obj.getString("settingValue"));
        			}
        			
        			if(obj.getString("settingName").equals("BEACON_PING_FREQUENCY")) {
        				owner.storage.settings.beaconPingFrequency = Long.parseLong(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("GEOFENCE_EXPIRY_TIME")) {
        				owner.storage.settings.geofenceExpiryTime = Long.parseLong(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("GEOFENCE_MIN_RADIUS")) {
        				owner.storage.settings.geofenceMinRadius = Long.parseLong(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("IN_STORE_UPDATE_INTERVAL")) {
        				owner.storage.settings.inStoreUpdateInterval = Long.parseLong(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("LOCATION_SERVICE_REFRESH_TIME")) {
        				owner.storage.settings.locationServiceRefreshTime = Long.parseLong(obj.getString("settingValue"));
        			}
        			if(obj.getString("settingName").equals("GEOFENCE_CHECK_DISTANCE_MOVED")) {
        				owner.storage.settings.geofenceCheckDistanceMoved = Long.parseLong(obj.getString("settingValue"));
        			}
        			
        			if(obj.getString("settingName").equals("BEACON_SLAB_TIME")) {
        				owner.storage.settings.beaconSlabTime = Long.parseLong(obj.getString("settingValue"));
        			}
        			} catch (NumberFormatException e) {
        				e.printStackTrace();
        			}
        		}
        		// The whole settings object is written, so fields the reply did not mention are
        		// saved with their current in-memory values.
        		owner.storage.saveSetting(owner.storage.settings);
        	}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    	// Logged after success and after a JSON failure alike, since neither catch returns.
    	owner.log("mobileSettings", "SUCC12 + " + response);
    }
	
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)  {
    	owner.log("mobileSettings error", "failed to retrieve");
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable)  {
    	owner.log("mobileSettings error", "failed to retrieve");
    }
}
