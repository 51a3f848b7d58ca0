/*
 * Handles a failed comment query. It only logs the cause, the stack trace and the error text to
 * standard output, so a failed load leaves the row's counts unchanged.
 */
package com.galnetra.yip.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class CommentsErrorListener implements Response.ErrorListener{
	final WallFragment wall;
	CommentsErrorListener(final WallFragment wall){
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
