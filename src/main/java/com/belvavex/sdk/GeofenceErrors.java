package com.belvavex.sdk;

import android.content.Context;

import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * This class handles error code processing for geofence-related methods
 *
 */
public class GeofenceErrors {
    /**
     * Returns error codes as descriptive text.
     * @param errorCode a code returned by a geofence method
     * @return a text description of the code
     */
    public static String getErrorMessage(Context context, int errorCode) {
    	String message;
    	// Only codes 1000, 1001 and 1002 get their own text. Any other value, including 0 or a
    	// negative code, falls to the unknown-error message.
    	switch (errorCode) {
    	case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE: message = "Geofence service is not available now";break;
    	case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES: message = "Your app has registered too many geofences";break;
    	case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS: message = " You have provided too many PendingIntents to the addGeofences() call";break;
    	default: message = " Unknown error: the Geofence service is not available now";
    	
    	}
    	return message;

    }
}
