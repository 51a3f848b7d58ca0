/*
 * Registers MConnManager.instance for updates from the given provider. Zero minimum time and
 * distance mean updates arrive as often as the provider reports.
 */
package com.syverio.messaging;

class LocationUpdatesRequest implements Runnable {
    private final String provider;

	    LocationUpdatesRequest(String provider) {
	        this.provider = provider;
	    }

	    @Override
	    public void run() {
		    MConnManager.locationManager.requestLocationUpdates(provider, 0, 0, MConnManager.instance);
	    }
	}
