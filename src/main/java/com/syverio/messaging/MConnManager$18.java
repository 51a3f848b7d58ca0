package com.syverio.messaging;

	 class MConnManager$18 implements Runnable {

	    @Override
	    public void run() {
	    	// Nothing to push or refresh until a user profile is loaded.
	    	if (MConnManager.userProfile==null)
	    		return;
	    	
        	MConnManager.updateProfiles(new Object[] {MConnManager.userProfile});
        	MConnManager.updateProfile(MConnManager.userProfile);
        	
        	MConnManager.refreshContacts();
        	MConnManager.refreshPresence();
	    }
	}
