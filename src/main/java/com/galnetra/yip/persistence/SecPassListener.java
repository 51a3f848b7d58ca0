/*
 * Success callback for sec-pass uploads. The sec-pass store creates a new one for each request it
 * queues.
 */
package com.galnetra.yip.persistence;

import com.android.volley.Response;
import com.galnetra.yip.YipApp;

import org.json.JSONObject;

class SecPassListener implements Response.Listener<JSONObject> {
	final SecPassStore store;
	SecPassListener(SecPassStore store) {
		this.store = store;
	}
	@Override
	public void onResponse(JSONObject response) {
		// Exceptions, including a failed cast of the shared static context, end the callback
		// silently.
		try {
			YipApp app = (YipApp) SecPassStore.context;
			if(response != null && !response.isNull("data")){
			}
		}catch(Exception ex){
			
		}
			
	}

}
