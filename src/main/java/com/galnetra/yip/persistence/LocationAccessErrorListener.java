package com.galnetra.yip.persistence;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LocationAccessErrorListener implements Response.ErrorListener {
	final LocationAccessStore outer;
	LocationAccessErrorListener(LocationAccessStore outer) {
		this.outer = outer;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (error != null) {
			System.out.println("updatefield response: " + error.toString());
		}
	
	}
}
