/*
 * Posted by ContactLoadTask to the main activity's UI thread to tell the main adapter its data
 * changed; does nothing when there is no adapter.
 */
package com.galnetra.yip.utils;

class ContactRefreshRunnable implements Runnable {
    final ContactLoadTask task;
    
    ContactRefreshRunnable(ContactLoadTask contactLoadTask) {
        this.task = contactLoadTask;
    }
    
    @Override
    public void run() {
        if (this.task.app.getMainAdapter() != null) {
            this.task.app.getMainAdapter().notifyDataSetChanged();
        }
    }
}
