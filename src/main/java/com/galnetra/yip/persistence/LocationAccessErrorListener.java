/*
 * Error callback for location-access uploads. It prints a non-null Volley error to standard output
 * and leaves the locally saved row unchanged.
 */
package com.galnetra.yip.persistence;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LocationAccessErrorListener implements Response.ErrorListener {
	final LocationAccessStore store;
	LocationAccessErrorListener(LocationAccessStore store) {
		this.store = store;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (error != null) {
			System.out.println("updatefield response: " + error.toString());
		}
	
	}
}
