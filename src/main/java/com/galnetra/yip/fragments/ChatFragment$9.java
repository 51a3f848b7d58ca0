package com.galnetra.yip.fragments;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;
import com.syverio.messaging.MessageItem;
import com.galnetra.yip.utils.MediaFileUtils;

class ChatFragment$9 extends Thread {
    final ChatFragment this$0;
    private final String var$caption;
    private final MessageItem var$mi;
    private final boolean var$scheduled;
    private final long var$id1;

    ChatFragment$9(final ChatFragment fragment, final boolean scheduled, final MessageItem mi, final long id1,
            final String caption) {
        this$0 = fragment;
        var$scheduled = scheduled;
        var$mi = mi;
        var$id1 = id1;
        var$caption = caption;
    }

    @Override
    public void run() {
        final String fileName = MediaFileUtils.uploadFileForId(
                this$0.mCurrentPhotoUri.toString(), this$0.getActivity()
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
