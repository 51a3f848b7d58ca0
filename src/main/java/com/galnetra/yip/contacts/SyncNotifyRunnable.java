/*
 * Posted by SyncResponseListener when the contacts page is showing, to refresh the main adapter on
 * the UI thread.
 */
package com.galnetra.yip.contacts;

import com.galnetra.yip.YipApp;

class SyncNotifyRunnable implements Runnable {
  final SyncResponseListener owner;
  
  SyncNotifyRunnable(SyncResponseListener owner) {
    this.owner = owner;
  }
  
  public void run() {
    if (YipApp.getInstance().getMainAdapter() != null) {
      YipApp.getInstance().getMainAdapter().notifyDataSetChanged();
    }
  }
}
