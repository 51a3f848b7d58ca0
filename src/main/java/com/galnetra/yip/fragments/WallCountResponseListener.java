/*
 * Handles the count reply to loadWall. A count above zero triggers a changed-since fetch through
 * refreshWall, and loading is cleared afterwards.
 */
package com.galnetra.yip.fragments;

import com.android.volley.Response;

import org.json.JSONObject;

class WallCountResponseListener implements Response.Listener<JSONObject>{
	
	private final String date;
	final WallFragment wall;
	
	WallCountResponseListener(final WallFragment wall,final String date){
		this.wall=wall;
		this.date=date;
	}
	@Override
	public void onResponse(JSONObject response) {
		try {
			System.out.println("Got the wall resposne....for date "+date+" count "+response.getInt("count"));
			// A reply without count throws here, before loading is cleared, so loading stays true.
			if(response.getInt("count")>0){
				wall.refreshWall(wall.wallView);
			}
			wall.loading=false;
		} catch (Exception e) {
			e.printStackTrace();		
		}
		
	}

}
