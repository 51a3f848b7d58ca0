/*
 * Handles a successful server delete. It logs, then shows a long toast through the application
 * context rather than the fragment. Any exception from the toast is caught and logged.
 */
package com.galnetra.yip.fragments;

import android.widget.Toast;

import com.android.volley.Response;
import com.galnetra.yip.YipApp;

import org.json.JSONObject;

class DeleteResponseListener implements Response.Listener<JSONObject>{
	final WallFragment wall;
	DeleteResponseListener(final WallFragment wall){
		this.wall=wall;
	}
	
	@Override
	public void onResponse(JSONObject response) {
		try {
			System.out.println("Got the wall item deleted resposne....");
			Toast.makeText(YipApp.getInstance().getApplicationContext(), "Wall Item has been deleted", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("updatefield response: "+e.toString());
		}
	}
	
}
