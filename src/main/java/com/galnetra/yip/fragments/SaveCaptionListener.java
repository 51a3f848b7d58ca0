package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;

class SaveCaptionListener implements DialogInterface.OnClickListener {
    final ChatFragment this$0;
    private final long var$id;
    private final EditText var$input;

    SaveCaptionListener(final ChatFragment fragment, final EditText input, final long id) {
        this$0 = fragment;
        var$input = input;
        var$id = id;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        final String value = var$input.getText().toString();
        MessageStore.getInstance().updateCaption(var$id, value);

        final MessageStore restore = MessageStore.getInstance();
        if (this$0.scheduleMode) {
            MConnManager.mainActivity.messageCursor = restore.getFutureMessages();
        } else {
            MConnManager.mainActivity.messageCursor = restore.getConversationCursor(MConnManager.currentChatId);
        }
        MConnManager.mainActivity.messageAdapter.changeCursor(MConnManager.mainActivity.messageCursor);
        MConnManager.mainActivity.messageAdapter.notifyDataSetChanged();

    }
}
