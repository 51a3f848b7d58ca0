/*
 * Posted at the end of GroupPhotoTask's background work to refresh the main adapter on the UI
 * thread.
 */
package com.galnetra.yip.contacts;

import com.galnetra.yip.YipApp;

class GroupPhotoDoneRunnable implements Runnable {
  final GroupPhotoTask owner;
  
  GroupPhotoDoneRunnable(GroupPhotoTask owner) {
    this.owner = owner;
  }
  
  public void run() {
    if (YipApp.getInstance().getMainAdapter() != null) {
      YipApp.getInstance().getMainAdapter().notifyDataSetChanged();
    }
  }
}
