/*
 * Sends a stored message when a one-shot alarm fires. scheduleAlarm registers a wake-up alarm
 * whose broadcast carries the "onetime" flag and the "MESSAGE_ID" extra, and onReceive reads those
 * same extras back when the alarm delivers. It looks the message up in MessageStore by its id as a
 * string and walks the comma-separated senderList. For an "rURL" original message, each recipient
 * gets a typed MessageItem, saved unless it is the local user, which is then sent with the
 * original text, saved id and caption. Otherwise the local user gets a direct send and every other
 * recipient is passed to saveMessage.
 */
package com.syverio.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;
import com.syverio.messaging.MessageItem;

import java.util.Date;
import java.util.Map;
import java.util.StringTokenizer;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        StringBuilder msgStr = new StringBuilder();
        // getBoolean falls back to false, so broadcasts without extras or without the flag do
        // nothing.
        if (bundle != null && bundle.getBoolean("onetime", Boolean.FALSE))
        {

            long messageId = bundle.getLong("MESSAGE_ID");

            // getLong returns 0 when the extra is absent, so 0 is taken to mean there is no
            // message to send.
            if (messageId != 0)
            {
                // The store is keyed by the id as text, so id 42 is looked up as "42".
                Map info = MessageStore.getInstance().getMessageInfo(""+ messageId);
                Object message = info.get("message");
                Object originalMessage = info.get("origMessage");
                Object msgCaption = info.get("msgCaption");
                Object type = info.get("type");

                if(message != null) {

                    Object senderList = info.get("senderList");
                    if(senderList != null) {
                        // StringTokenizer skips empty tokens, so "a,,b" yields only "a" and "b".
                        StringTokenizer senders = new StringTokenizer(senderList.toString(), ",");

                        while (senders.hasMoreElements()) {
                            // This test depends only on originalMessage, so every recipient of one
                            // message takes the same branch.
                            if (null != originalMessage && originalMessage.toString().startsWith("rURL")) {
                                // Each branch calls nextElement exactly once, which is what
                                // advances the loop.
                                String recipient = senders.nextElement().toString();
                                MessageItem chat = new MessageItem(message.toString(), true);
                                chat.setReceiverId(recipient);
                                chat.setMessageTime(new Date().getTime());
                                chat.setMessageType(type.toString());
                                // This stays -1000 when the recipient is the local user, because
                                // saveMessage is then skipped.
                                long savedMessageId = -1000;
                                if (!recipient.equalsIgnoreCase(MConnManager.currentUser.getOyeUserId())) {
                                    savedMessageId = MConnManager.saveMessage(chat, false);
                                }

                                // An empty caption replaces a missing one, so the toString in the
                                // send call below does not throw.
                                if (msgCaption == null) {
                                    msgCaption = "";
                                }
                                MConnManager.sendMessage(chat.getReceiverId(), originalMessage.toString(), savedMessageId, msgCaption.toString());

                            } else {
                                String recipient = senders.nextElement().toString();
                                // A recipient who is the local user gets the text sent to self; -1000
                                // stores no sent copy.
                                if (recipient.equalsIgnoreCase(MConnManager.currentUser.getOyeUserId())) //saveLocalMessage
                                {
                                    MConnManager.sendMessage(recipient, message.toString(), -1000);
                                } else {
                                    MessageItem chat = new MessageItem(message.toString(), true);
                                    chat.setReceiverId(recipient);
                                    chat.setMessageTime(new Date().getTime());
                                    MConnManager.saveMessage(chat, true);
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    public void scheduleAlarm(Context context, long time, long messageId) {
        AlarmManager am =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(context, AlarmReceiver.class);
        // The id as data URI makes each message's intent distinct under Intent.filterEquals.
        // Without it, all alarms would share one PendingIntent (request code 0), and a new
        // schedule would replace the previous message's alarm.
        myIntent.setData(Uri.parse("" + messageId));
        myIntent.putExtra("onetime", Boolean.TRUE);
        myIntent.putExtra("MESSAGE_ID", messageId);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);

        // The time is wall-clock milliseconds since the epoch, and RTC_WAKEUP wakes the device to
        // deliver the broadcast.
        am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }
}
