/*
 * Runnable that brings the current user online in order: connect, log in, send pending messages,
 * add roster entries, then go online. It does nothing when there is no current user.
 */
package com.syverio.messaging;

	 class ConnectAndGoOnline implements Runnable {

	    @Override
	    public void run() {
	    	if (MConnManager.currentUser==null)
	    		return;
	    	
        	MConnManager.connect(new Object[] {MConnManager.currentUser});
        	MConnManager.loginUser(MConnManager.currentUser);
        	MConnManager.sendPendingMessages();
        	
        	MConnManager.addRosterEntries();
        	MConnManager.goOnline();
	    }
	}
