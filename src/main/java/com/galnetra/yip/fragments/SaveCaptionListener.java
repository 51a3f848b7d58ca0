/*
 * Saves the edited caption for the message with the given id, then reloads the cursor the chat
 * list shows and rebinds the adapter so the new caption appears.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;

class SaveCaptionListener implements DialogInterface.OnClickListener {
    final ChatFragment fragment;
    private final long id;
    private final EditText input;

    SaveCaptionListener(final ChatFragment fragment, final EditText input, final long id) {
        this.fragment = fragment;
        this.input = input;
        this.id = id;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        // The caption is stored exactly as typed, without trimming.
        final String value = input.getText().toString();
        MessageStore.getInstance().updateCaption(id, value);

        final MessageStore store = MessageStore.getInstance();
        // scheduleMode chooses which cursor to reload: the future messages, or the conversation of
        // MConnManager.currentChatId. Reloading the other one would change which messages the list
        // shows.
        if (fragment.scheduleMode) {
            MConnManager.mainActivity.messageCursor = store.getFutureMessages();
        } else {
            MConnManager.mainActivity.messageCursor = store.getConversationCursor(MConnManager.currentChatId);
        }
        MConnManager.mainActivity.messageAdapter.changeCursor(MConnManager.mainActivity.messageCursor);
        MConnManager.mainActivity.messageAdapter.notifyDataSetChanged();

    }
}
