package com.syverio.messaging;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationServices;

import java.util.TimerTask;

/**
 * Timer task that stores the latest fused location and, while the Google API client is connected,
 * starts MFetchAddress to turn it into an address.
 */
class MConnManager$17 extends TimerTask {
    public void run() {
	    try {
	    	Location lastReceivedLocation = LocationServices.FusedLocationApi.getLastLocation(MConnManager.googleApiClient);
	        if (lastReceivedLocation != null) {
	        	MConnManager.lastLocation=lastReceivedLocation;
	            System.err.println("current location is "
	                    + lastReceivedLocation.getLatitude() + "  "
	                    + lastReceivedLocation.getLongitude());
	        }
	
	        if (MConnManager.googleApiClient.isConnected()) {
	            // When no new fix arrived, the previously stored location is used.
	            if (MConnManager.lastLocation != null) {
	                Intent intent = new Intent(MConnManager.getContext(), MFetchAddress.class);
	                // Built on the main looper so onReceiveResult runs on the UI thread.
	                MConnManager.addressResultReceiver = new MConnManager$AddressResultReceiver(new Handler(
	    					Looper.getMainLooper()));
	                // These extra keys must match the ones MFetchAddress reads.
	                intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", MConnManager.addressResultReceiver);
	                intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA",
	                		MConnManager.lastLocation);
	
	                MConnManager.getContext().startService(intent);
	
	            } 
	        }
	        MConnManager.fetchingLocation = false;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
    }
  }
