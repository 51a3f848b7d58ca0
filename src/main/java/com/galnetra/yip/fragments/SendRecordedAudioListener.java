package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.syverio.messaging.ChatMessage;
import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;
import com.syverio.messaging.SelectableItem;
import com.galnetra.yip.R;

import java.util.Date;

class SendRecordedAudioListener implements android.content.DialogInterface.OnClickListener {
    final ChatFragment this$0;
    private final boolean var$scheduled;

    SendRecordedAudioListener(final ChatFragment fragment, final boolean scheduled) {
        this$0 = fragment;
        var$scheduled = scheduled;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {

                   final SelectableItem mi = new SelectableItem("lURL"
                           + this$0.mCurrentPhotoUri, true);

                   final long currTime = new Date().getTime();
                   mi.setCreatedAt(currTime);
                   mi.setCategory("AUDIO");
                   if (this$0.addCaption) {
                       final String str = ((EditText) this$0.captionView
                               .findViewById(R.id.caption_message))
                               .getText().toString().trim();
                       mi.setLabel(str);

                   }
                   long id1;
                   if (!var$scheduled) {
                       mi.setColor(MConnManager.currentChatId);
                        id1 = MConnManager.saveMessage(mi, false);
                   } else {
                       final MessageStore db = MessageStore.getInstance();
                       final ChatMessage ms = new ChatMessage();
                       db.insertMessage(ms);
                        id1 = ms.getId();
                       mi.setUpdatedAt(id1);
                       MConnManager.mainActivity.sendOrSchedule(null, true, mi);
                   }

                   final Intent mediaScanIntent = new Intent(
                           Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                   mediaScanIntent.setData(this$0.mCurrentPhotoUri);
                   MConnManager.mainActivity.sendBroadcast(mediaScanIntent);
                   new ChatRecordedAudioUploadThread(this, var$scheduled, mi, id1).start();

               }

}
