/*
 * Sends the video recorded at fragment.mediaUri as a VIDEO message, either to the current chat or
 * as a scheduled message, adding the caption when fragment.addCaption is set. It then asks the
 * media scanner to index the file and starts ChatRecordedVideoUploadThread with the message id.
 */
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

class SendRecordedVideoListener implements android.content.DialogInterface.OnClickListener {
    final ChatFragment fragment;
    private final boolean scheduled;

    SendRecordedVideoListener(final ChatFragment fragment, final boolean scheduled) {
        this.fragment = fragment;
        this.scheduled = scheduled;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {

        final MessageItem mi = new MessageItem("lURL"
                + fragment.mediaUri, true);
        final long currTime = new Date().getTime();
        mi.setMessageTime(currTime);
        mi.setMessageType("VIDEO");
        // The caption field is read only when addCaption is true; otherwise the item has no
        // caption.
        if (fragment.addCaption) {
            final String str = ((EditText) fragment.captionView
                    .findViewById(R.id.caption_message)).getText()
                    .toString().trim();
            mi.setCaption(str);

        }
        long messageId;
        if (!scheduled) {
            mi.setReceiverId(MConnManager.currentChatId);
            messageId = MConnManager.saveMessage(mi, false);
        } else {
            final MessageStore db = MessageStore.getInstance();
            final ChatMessage ms = new ChatMessage();
            db.insertMessage(ms);
            messageId = ms.getId();
            mi.setId(messageId);
            MConnManager.mainActivity.sendOrSchedule(null, true, mi);
        }

        final Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(fragment.mediaUri);
        MConnManager.mainActivity.sendBroadcast(mediaScanIntent);
        new ChatRecordedVideoUploadThread(this, scheduled, mi, messageId).start();

    }
}
