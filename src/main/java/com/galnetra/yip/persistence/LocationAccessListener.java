/*
 * Success callback for location-access uploads. The location access store creates a new one for
 * each request it queues.
 */
package com.galnetra.yip.persistence;

import com.android.volley.Response;
import com.galnetra.yip.YipApp;

import org.json.JSONObject;

class LocationAccessListener implements Response.Listener<JSONObject> {
	final LocationAccessStore store;
	LocationAccessListener(LocationAccessStore store) {
		this.store = store;
	}
	@Override
	public void onResponse(JSONObject response) {
		// Any exception here, including a failed cast of the shared static context, ends the
		// callback silently.
		try {
			YipApp app = (YipApp) LocationAccessStore.context;
			if(response != null && !response.isNull("data")){
			}
		}catch(Exception ex){
			
		}
			
	}

}
