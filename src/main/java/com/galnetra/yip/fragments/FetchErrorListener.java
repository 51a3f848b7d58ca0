/*
 * Handles a failed count request from loadWall. It only prints the stack trace and does not clear
 * the fragment's loading flag.
 */
package com.galnetra.yip.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class FetchErrorListener implements Response.ErrorListener{
	final WallFragment wall;
	FetchErrorListener(final WallFragment wall){
		this.wall=wall;
	}
	
	@Override
	public void onErrorResponse(final VolleyError error) {
		if(null!=error)error.printStackTrace(System.out);
	}

}
