/*
 * Timer task that caches the last fused location in MConnManager.lastLocation. When the API client
 * is not connecting, it starts MFetchAddress with a new AddressResultReceiver on the main looper
 * and the cached location. Afterwards it clears locationRequested, unless an exception was thrown
 * first.
 */
package com.syverio.messaging;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationServices;

import java.util.TimerTask;

/**
 * Timer task that stores the latest fused location and, unless the Google API client is connecting,
 * starts MFetchAddress to turn it into an address.
 */
class LocationAddressTask extends TimerTask {
    public void run() {
	    try {
	    	// This may return null; then the location cached by an earlier run is used.
	    	Location lastReceivedLocation = LocationServices.FusedLocationApi.getLastLocation(MConnManager.apiClient);
	        if (lastReceivedLocation != null) {
	        	MConnManager.lastLocation=lastReceivedLocation;
	            System.err.println("current location is "
	                    + lastReceivedLocation.getLatitude() + "  "
	                    + lastReceivedLocation.getLongitude());
	        }
	
	        if (!MConnManager.apiClient.isConnecting()) {
	            if (MConnManager.lastLocation != null) {
	                Intent intent = new Intent(MConnManager.getAppContext(), MFetchAddress.class);
	                // A main-looper Handler makes onReceiveResult run on the UI thread.
	                MConnManager.addressReceiver = new AddressResultReceiver(new Handler(
	    					Looper.getMainLooper()));
	                // ResultReceiver is Parcelable, so the receiver can travel in the intent to
	                // the service.
	                intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", MConnManager.addressReceiver);
	                intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA",
	                		MConnManager.lastLocation);
	
	                MConnManager.getAppContext().startService(intent);
	
	            } 
	        }
	        MConnManager.locationRequested = false;
	    } catch (Exception e) {
	        // On failure the error is printed, and locationRequested keeps its current value.
	        e.printStackTrace();
	    }
    }
  }
