package com.galnetra.yip.fragments;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;
import com.syverio.messaging.SelectableItem;
import com.galnetra.yip.utils.MediaFileUtils;

class ChatCapturedImageUploadThread extends Thread {
    final ChatFragment this$0;
    private final String var$caption;
    private final SelectableItem var$mi;
    private final boolean var$scheduled;
    private final long var$id1;

    ChatCapturedImageUploadThread(final ChatFragment fragment, final boolean scheduled, final SelectableItem mi, final long id1,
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
            MConnManager.sendMessage(var$mi.getColor(), "rURL"
                    + fileName, var$id1, var$caption);

        } else {
            MessageStore.getInstance().updateOriginalMessage(var$id1,
                    "rURL" + fileName);
        }

    }
}
