/*
 * Uploads the image at a given uri on a background thread, then delivers it under the "rURL"
 * prefix. An unscheduled message is sent with the caption, and a scheduled one has its stored text
 * rewritten by messageId.
 */
package com.galnetra.yip.fragments;

import android.net.Uri;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;
import com.syverio.messaging.MessageItem;
import com.galnetra.yip.utils.MediaFileUtils;

class ChatImageUploadThread extends Thread {
    final ChatFragment fragment;
    private final String caption;
    private final MessageItem mi;
    private final boolean scheduled;
    private final Uri uri;
    private final long messageId;

    ChatImageUploadThread(final ChatFragment fragment, final Uri uri, final boolean scheduled, final MessageItem mi,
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

        // The uri is fixed at construction, so later changes to fragment.mediaUri do not affect
        // this upload; the fragment supplies only its activity's content resolver.
        final String fileName = MediaFileUtils.uploadFileForId(
                uri.toString(), fragment.getActivity()
                        .getContentResolver());
        if (!scheduled) {
            MConnManager.sendMessage(mi.getReceiverId(), "rURL"
                    + fileName, messageId, caption);

        } else {
            // Gets the same text as the sent form; for example, a returned name "a1" gives
            // "rURLa1", without the caption.
            MessageStore.getInstance().updateOriginalMessage(messageId,
                    "rURL" + fileName);
        }

    }
}
