package com.galnetra.yip.fragments;

import android.net.Uri;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;
import com.syverio.messaging.MessageItem;
import com.galnetra.yip.utils.MediaFileUtils;

class ChatFragment$7 extends Thread {
    final ChatFragment this$0;
    private final String var$caption;
    private final MessageItem var$mi;
    private final boolean var$scheduled;
    private final Uri var$uri;
    private final long var$id1;

    ChatFragment$7(final ChatFragment fragment, final Uri uri, final boolean scheduled, final MessageItem mi,
            final long id1, final String caption) {
        this$0 = fragment;
        var$uri = uri;
        var$scheduled = scheduled;
        var$mi = mi;
        var$id1 = id1;
        var$caption = caption;
    }

    @Override
    public void run() {

        final String fileName = MediaFileUtils.uploadFileForId(
                var$uri.toString(), this$0.getActivity()
                        .getContentResolver());
        if (!var$scheduled) {
            MConnManager.sendMessage(var$mi.getReceiverId(), "rURL"
                    + fileName, var$id1, var$caption);

        } else {
            MessageStore.getInstance().updateOriginalMessage(var$id1,
                    "rURL" + fileName);
        }

    }
}
