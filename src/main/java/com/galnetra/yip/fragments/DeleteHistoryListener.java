/*
 * Done handler of the delete-history dialog. It removes the chosen conversation from the shared
 * in-memory history by list position and refreshes the shared adapter so the list redraws. It then
 * deletes the conversation from MessageStore by the other user's id. The position and message are
 * fixed when ChatHistoryFragment builds the dialog.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.widget.AdapterView;

import com.syverio.messaging.ChatMessage;
import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;
import com.galnetra.yip.MainActivity;

class DeleteHistoryListener implements DialogInterface.OnClickListener {
    private final ChatMessage chatMessage;
    final ChatHistoryFragment fragment;
    private final AdapterView.AdapterContextMenuInfo info;

    DeleteHistoryListener(final ChatHistoryFragment fragment,
                           final AdapterView.AdapterContextMenuInfo info,
                           final ChatMessage chatMessage) {
        this.fragment = fragment;
        this.info = info;
        this.chatMessage = chatMessage;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // Removes by index, so this relies on chatHistory being unchanged since the dialog opened.
        MainActivity.chatHistory.remove(info.position);
        if (MConnManager.mainActivity.chatAdapter != null) {
            MConnManager.mainActivity.chatAdapter.notifyDataSetChanged();
        }
        MessageStore.getInstance().deleteConversation(
                chatMessage.getOtherUserId());
    }
}
