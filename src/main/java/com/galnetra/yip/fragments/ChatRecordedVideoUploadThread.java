/*
 * Uploads recorded video from the fragment's mediaUri on a background thread and delivers it under
 * the "rURLV" prefix. The size recorded for the returned file name is appended when known.
 * Unscheduled messages are sent with mi's caption, and scheduled ones only have their stored text
 * rewritten.
 */
package com.galnetra.yip.fragments;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;
import com.syverio.messaging.MessageItem;
import com.galnetra.yip.utils.MediaFileUtils;

class ChatRecordedVideoUploadThread extends Thread {
    final SendRecordedVideoListener listener;
    private final MessageItem mi;
    private final boolean scheduled;
    private final long messageId;

    ChatRecordedVideoUploadThread(final SendRecordedVideoListener listener, final boolean scheduled, final MessageItem mi, final long messageId) {
        this.listener = listener;
        this.scheduled = scheduled;
        this.mi = mi;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        // listener.fragment.mediaUri is read at run time, so it has to still point at the
        // recording when the thread starts.
        String fileName = MediaFileUtils.uploadFileForId(
                listener.fragment.mediaUri.toString(), listener.fragment.getActivity()
                        .getContentResolver());
        final Double size = MediaFileUtils.sizeByMongoId.get(fileName);

        if (!scheduled) {
            // Example: name "v2" with size 10.0 sends "rURLVv2rSize10.0"; without a size entry,
            // "rURLVv2".
            if (size != null) {
                MConnManager.sendMessage(mi.getReceiverId(), "rURLV"
                        + fileName + "rSize" + size, messageId, mi.getCaption());
            } else {
                MConnManager.sendMessage(mi.getReceiverId(), "rURLV"
                        + fileName, messageId, mi.getCaption());
            }

        } else {
            final MessageStore db = MessageStore.getInstance();
            // The scheduled path stores no size suffix, even when one is known.
            db.updateOriginalMessage(messageId, "rURLV" + fileName);

        }

    }
}
