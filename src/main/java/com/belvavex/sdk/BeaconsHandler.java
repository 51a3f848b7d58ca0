/*
 * Parses a beacon-list reply into the owner's shared beacons list, trimming it to the configured
 * maximum. It then broadcasts an update when the list is non-empty and LocationService is running.
 * Both failure overloads only log the throwable's message.
 */
package com.belvavex.sdk;

import android.content.Intent;

import com.loopj.android.http.JsonHttpResponseHandler;

import com.belvavex.model.Beacon;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BeaconsHandler extends JsonHttpResponseHandler {

	final ClpConfig owner;

	BeaconsHandler(ClpConfig owner) {
		this.owner = owner;
	}
	@Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    	try {
        	// getBoolean throws JSONException when successFlag is missing, which skips both
        	// parsing and the broadcast; a false flag skips parsing but still broadcasts beacons
        	// already held.
        	if(response.getBoolean("successFlag")) {
        		JSONArray array = response.getJSONArray("beacons");
    			// Beacons are appended in response order, so starting from an empty list with a
    			// maximum of 3 and 5 incoming beacons, only the last 3 remain after the loop.
    			for(int i=0; i<array.length(); i++) {
    				JSONObject obj = array.getJSONObject(i);
    				Beacon beacon = new Beacon(obj);
    				
    				owner.log("beacons", beacon.toString());
    				
    				owner.beacons.add(beacon);
    				// Past getMaxBeaconCount(), the oldest beacon (index 0) is removed after the add.
    				if(owner.beacons.size()>owner.getMaxBeaconCount()) {
    					if(owner.beacons.size() > 0) {
    						owner.beacons.remove(0);
    					}
    				}
    			}
    		}
        	
        	//Stop sending broadcasts if there are no beacons
        	if((!owner.beacons.isEmpty()) && (owner.isServiceRunning(LocationService.class, owner.context))) {
            	//Update beacon observable
            	Intent intent = new Intent();
    	        intent.setAction(ClpConfig.BROADCAST_ACTION);
    	        // The action string doubles as the extra key, carrying EXTRA_BEACONS here;
    	        // StoresHandler sends the same action with EXTRA_STORES under that key.
    	        intent.putExtra(ClpConfig.BROADCAST_ACTION, ClpConfig.EXTRA_BEACONS);
    	        owner.context.sendBroadcast(intent);
            }
    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)  {
        owner.log("onFailure(int, Header[], Throwable, JSONObject) was not overriden, but callback was received", throwable.getMessage());
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable)  {
    	owner.log("onFailure(int, Header[], Throwable, JSONObject) was not overriden, but callback was received", throwable.getMessage());
    }
}
