package com.galnetra.yip.fragments;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;
import com.syverio.messaging.MessageItem;
import com.galnetra.yip.utils.MediaFileUtils;

class ChatFragment$5$1 extends Thread {
    final ChatFragment$5 this$1;
    private final MessageItem var$mi;
    private final boolean var$scheduled;
    private final long var$id1;

    ChatFragment$5$1(final ChatFragment$5 listener, final boolean scheduled, final MessageItem mi, final long id1) {
        this$1 = listener;
        var$scheduled = scheduled;
        var$mi = mi;
        var$id1 = id1;
    }

    @Override
    public void run() {
        final String fileName = MediaFileUtils.uploadFileForId(
                this$1.this$0.mCurrentPhotoUri.toString(), this$1.this$0.getActivity()
                        .getContentResolver());
        final Double size = MediaFileUtils.sizeByMongoId.get(fileName);

        if (!var$scheduled) {
            if (size != null) {
                MConnManager.sendMessage(var$mi.getReceiverId(), "rURLV"
                        + fileName + "rSize" + size, var$id1, var$mi.getCaption());

            } else {
                MConnManager.sendMessage(var$mi.getReceiverId(), "rURLV"
                        + fileName, var$id1, var$mi.getCaption());
            }

        } else {
            MessageStore.getInstance().updateOriginalMessage(var$id1,
                    "rURLV" + fileName);
        }

    }
}
