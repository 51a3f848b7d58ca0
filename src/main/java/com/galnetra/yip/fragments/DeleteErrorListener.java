/*
 * Handles a failed server delete. It logs the error to standard output; the local copy that
 * deleteItem removed beforehand stays removed.
 */
package com.galnetra.yip.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class DeleteErrorListener implements Response.ErrorListener{

	final WallFragment wall;
DeleteErrorListener(final WallFragment wall){
	this.wall=wall;
}
	@Override
	public void onErrorResponse(final VolleyError error) {
		if (error != null) {
			System.out.println("updatefield response: " + error.getCause());
			error.printStackTrace(System.out);
			System.out.println("updatefield response: " + error.toString());

		}
	}

}
