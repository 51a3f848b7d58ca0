/*
 * Volley error callback for the contact-number upload: clears YipApp.syncing and prints the error
 * when one is given.
 */
package com.galnetra.yip.contacts;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnetra.yip.YipApp;

class SyncErrorListener implements Response.ErrorListener {
  final ContactManager owner;
  
  SyncErrorListener(ContactManager owner) {
    this.owner = owner;
  }

	@Override
	public void onErrorResponse(VolleyError error) {
	  YipApp app = (YipApp) ContactManager.context;
	  app.syncing = false;
    if (error != null) {
      System.out.println("updatefield response: " + error.toString());
    }
	}

}
