package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.syverio.messaging.ChatMessage;
import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;
import com.syverio.messaging.MessageItem;
import com.galnetra.yip.R;

import java.util.Date;

class ChatFragment$3 implements android.content.DialogInterface.OnClickListener {
    final ChatFragment this$0;
    private final boolean var$scheduled;

    ChatFragment$3(final ChatFragment fragment, final boolean scheduled) {
        this$0 = fragment;
        var$scheduled = scheduled;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {

        final MessageItem mi = new MessageItem("lURL"
                + this$0.mCurrentPhotoUri, true);
        final long currTime = new Date().getTime();
        mi.setMessageTime(currTime);
        mi.setMessageType("VIDEO");
        if (this$0.addCaption) {
            final String str = ((EditText) this$0.captionView
                    .findViewById(R.id.caption_message)).getText()
                    .toString().trim();
            mi.setCaption(str);

        }
        long id1;
        if (!var$scheduled) {
            mi.setReceiverId(MConnManager.currentChatId);
            id1 = MConnManager.saveMessage(mi, false);
        } else {
            final MessageStore db = MessageStore.getInstance();
            final ChatMessage ms = new ChatMessage();
            db.insertMessage(ms);
            id1 = ms.getId();
            mi.setId(id1);
            MConnManager.mainActivity.sendOrSchedule(null, true, mi);
        }

        final Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(this$0.mCurrentPhotoUri);
        MConnManager.mainActivity.sendBroadcast(mediaScanIntent);
        new ChatFragment$3$1(this, var$scheduled, mi, id1).start();

    }
}
