package com.galnetra.yip.fragments;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;
import com.syverio.messaging.SelectableItem;
import com.galnetra.yip.utils.MediaFileUtils;

class ChatRecordedVideoUploadThread extends Thread {
    final SendRecordedVideoListener this$1;
    private final SelectableItem var$mi;
    private final boolean var$scheduled;
    private final long var$id1;

    ChatRecordedVideoUploadThread(final SendRecordedVideoListener listener, final boolean scheduled, final SelectableItem mi, final long id1) {
        this$1 = listener;
        var$scheduled = scheduled;
        var$mi = mi;
        var$id1 = id1;
    }

    @Override
    public void run() {
        String fileName = MediaFileUtils.uploadFileForId(
                this$1.this$0.mCurrentPhotoUri.toString(), this$1.this$0.getActivity()
                        .getContentResolver());
        final Double size = MediaFileUtils.sizeByMongoId.get(fileName);

        if (!var$scheduled) {
            if (size != null) {
                MConnManager.sendMessage(var$mi.getColor(), "rURLV"
                        + fileName + "rSize" + size, var$id1, var$mi.getLabel());
            } else {
                MConnManager.sendMessage(var$mi.getColor(), "rURLV"
                        + fileName, var$id1, var$mi.getLabel());
            }

        } else {
            final MessageStore db = MessageStore.getInstance();
            db.updateOriginalMessage(var$id1, "rURLV" + fileName);

        }

    }
}
