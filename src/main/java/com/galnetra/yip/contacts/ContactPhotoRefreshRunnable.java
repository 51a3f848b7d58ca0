/*
 * Posted from ContactPhotoTask.onPhotosSaved to refresh the main list adapter on the UI thread
 * when an adapter exists.
 */
package com.galnetra.yip.contacts;

import com.galnetra.yip.YipApp;

class ContactPhotoRefreshRunnable implements Runnable {
  final ContactPhotoTask owner;
  
  ContactPhotoRefreshRunnable(ContactPhotoTask owner) {
    this.owner = owner;
  }
  
  public void run() {
    if (YipApp.getInstance().getMainAdapter() != null) {
      YipApp.getInstance().getMainAdapter().notifyDataSetChanged();
    }    
  }
}
