/*
 * Merges a store-list reply into the owner's id-keyed store map, saves the full map to storage and
 * refreshes the owner's store observers. It then either starts LocationService or, if it is
 * already running, broadcasts a store update. Failures only log the error body and message.
 */
package com.belvavex.sdk;

import android.content.Intent;

import com.loopj.android.http.JsonHttpResponseHandler;

import com.belvavex.model.Store;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StoresHandler extends JsonHttpResponseHandler {

	final ClpConfig owner;

	StoresHandler(ClpConfig owner) {
		this.owner = owner;
	}
	@Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    	try {
    		// A missing or non-array "stores" key throws JSONException here, skipping the save,
    		// observer update and service handling.
    		JSONArray allStores = response.getJSONArray("stores");
    		if (allStores != null) {
    			for (int i = 0; i < allStores.length(); i++) {
    				JSONObject storeJson = allStores.getJSONObject(i);
    				
    				Store store = new Store(storeJson);
    				
    				// Stores are keyed by id, so a store already in the map is replaced and stores
    				// absent from this reply are kept; with ids 1 and 2 held and a reply of 2 and
    				// 3, the map ends with 1, 2 and 3.
    				owner.stores.put(store.getId(), store);
    			}

    	    	//Update store on file
    	    	owner.storage.saveStores(new ArrayList<Store>(owner.stores.values()));
    	    	
    	    	//Update observable
    	    	owner.updateStores(owner.getStoreList());
    	    	
    			owner.log("clpsdk ls :", "Store downloaded");
    			
    			Intent intent = new Intent();
    	        
    			//If service is not running start it 
    	        if(!owner.isServiceRunning(LocationService.class, owner.context)) {
    	        	// Starting the service replaces the broadcast, so a freshly started service
    	        	// receives no store-update intent from this call.
    	        	Intent serviceIntent = new Intent(owner.context, LocationService.class);
    	            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	            owner.context.startService(serviceIntent);
    	        } else {
    	        	//If service running send broadcast to update store
    	        	intent.setAction(ClpConfig.BROADCAST_ACTION);
    	            // Same key scheme as BeaconsHandler, with EXTRA_STORES as the value.
    	            intent.putExtra(ClpConfig.BROADCAST_ACTION, ClpConfig.EXTRA_STORES);
    	            owner.context.sendBroadcast(intent);
    	        }
        	} else {
        		owner.log("allstore error", "Download error");
        	}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)  {
    	// errorResponse may be null; string concatenation then writes "null" instead of throwing.
    	owner.log("allstore error", errorResponse+" "+throwable.getMessage());
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable)  {
    	owner.log("allstore error", errorResponse+" "+throwable.getMessage());
    }
}
