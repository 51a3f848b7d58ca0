/*
 * Runnable that makes the main activity's chat list adapter redraw from its current data.
 */
package com.syverio.messaging;

class ChatHistoryRedraw implements Runnable {
    @Override
    public void run() {
        MConnManager.mainActivity.chatAdapter.notifyDataSetChanged(); // refresh
    }

}
