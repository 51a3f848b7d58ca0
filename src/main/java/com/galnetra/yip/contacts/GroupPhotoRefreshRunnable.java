/*
 * Posted from GroupPhotoTask.onPhotosSaved to refresh the main list adapter on the UI thread when
 * an adapter exists.
 */
package com.galnetra.yip.contacts;

import com.galnetra.yip.YipApp;

class GroupPhotoRefreshRunnable implements Runnable { 
  final GroupPhotoTask owner;
  
  GroupPhotoRefreshRunnable(GroupPhotoTask owner) {
    this.owner = owner;
  }
  
  public void run() {
    if (YipApp.getInstance().getMainAdapter() != null) {
      YipApp.getInstance().getMainAdapter().notifyDataSetChanged();
    }
  }
}
