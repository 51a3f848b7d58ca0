package com.syverio.messaging;

class MConnManager$12 implements Runnable {
    private final String provider;

	    MConnManager$12(String provider) {
	        this.provider = provider;
	    }

	    @Override
	    public void run() {
		    // Zero minimum time and distance ask for updates as often as the provider delivers
		    // them.
		    MConnManager.locationManager.requestLocationUpdates(provider, 0, 0, MConnManager.instance);
	    }
	}
