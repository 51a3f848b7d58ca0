/*
 * Uploads a video from a uri fixed at construction on a background thread and delivers it under
 * the "rURLV" prefix. The size recorded for the returned name is appended as "rSize" when present.
 * Unscheduled messages are sent with the caption passed in, and scheduled ones have their stored
 * text rewritten by messageId.
 */
package com.galnetra.yip.fragments;

import android.net.Uri;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;
import com.syverio.messaging.MessageItem;
import com.galnetra.yip.utils.MediaFileUtils;

class ChatVideoUploadThread extends Thread {
    final ChatFragment fragment;
    private final String caption;
    private final MessageItem mi;
    private final boolean scheduled;
    private final Uri uri;
    private final long messageId;

    ChatVideoUploadThread(final ChatFragment fragment, final Uri uri, final boolean scheduled, final MessageItem mi,
            final long messageId, final String caption) {
        this.fragment = fragment;
        this.uri = uri;
        this.scheduled = scheduled;
        this.mi = mi;
        this.messageId = messageId;
        this.caption = caption;
    }

    @Override
    public void run() {
        final String fileName = MediaFileUtils.uploadFileForId(
                uri.toString(), fragment.getActivity()
                        .getContentResolver());
        // The lookup key is the name the upload just returned, so a missing entry simply drops the
        // size suffix.
        final Double size = MediaFileUtils.sizeByMongoId.get(fileName);

        if (!scheduled) {
            // Example: name "m7" with size 3.5 gives "rURLVm7rSize3.5"; with no entry, "rURLVm7".
            if (size != null) {
                MConnManager.sendMessage(mi.getReceiverId(), "rURLV"
                        + fileName + "rSize" + size, messageId, caption);
            } else {
                MConnManager.sendMessage(mi.getReceiverId(), "rURLV"
                        + fileName, messageId, caption);
            }

        } else {
            final MessageStore db = MessageStore.getInstance();
            // Unlike the recorded-video thread, the scheduled path here also stores the size
            // suffix when it is known.
            if (size != null) {
                db.updateOriginalMessage(messageId, "rURLV" + fileName
                        + "rSize" + size);
            } else {
                db.updateOriginalMessage(messageId, "rURLV" + fileName);
            }

        }
    }
}
