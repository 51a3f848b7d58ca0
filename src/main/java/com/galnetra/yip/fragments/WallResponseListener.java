/*
 * Forwards a non-null changed-since reply to handleWallResponse on the fragment that sent the
 * query, passing target along unchanged.
 */
package com.galnetra.yip.fragments;

import com.android.volley.Response;

import org.json.JSONObject;

class WallResponseListener implements Response.Listener<JSONObject>{
	final WallFragment wall;
	private final WallFragment target;
	
	WallResponseListener(final WallFragment wall,final WallFragment target){
		this.wall=wall;
		this.target=target;
	}
	@Override
	public void onResponse(JSONObject response) {
		if(null!=response)this.wall.handleWallResponse(response, target);
	}

}
