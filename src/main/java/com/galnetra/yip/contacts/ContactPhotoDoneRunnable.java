/*
 * Posted by ContactPhotoTask when its queue is done, to refresh the main adapter on the UI thread,
 * if one exists.
 */
package com.galnetra.yip.contacts;

import com.galnetra.yip.YipApp;

class ContactPhotoDoneRunnable implements Runnable {
  final ContactPhotoTask owner;
  
  ContactPhotoDoneRunnable(ContactPhotoTask owner) {
    this.owner = owner;
  }
  
  public void run() {
    if (YipApp.getInstance().getMainAdapter() != null) {
      YipApp.getInstance().getMainAdapter().notifyDataSetChanged();
    }  
  }
}
