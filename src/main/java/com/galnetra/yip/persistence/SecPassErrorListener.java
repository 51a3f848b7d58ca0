/*
 * Error callback for sec-pass uploads. It prints a non-null Volley error to standard output and
 * leaves local and session state as they are.
 */
package com.galnetra.yip.persistence;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SecPassErrorListener implements Response.ErrorListener {
	final SecPassStore store;
	SecPassErrorListener(SecPassStore store) {
		this.store = store;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (error != null) {
			System.out.println("updatefield response: " + error.toString());
		}
	
	}
}
