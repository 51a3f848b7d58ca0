package com.galnetra.yip.fragments;

import android.net.Uri;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;
import com.syverio.messaging.SelectableItem;
import com.galnetra.yip.utils.MediaFileUtils;

class ChatVideoUploadThread extends Thread {
    final ChatFragment this$0;
    private final String var$caption;
    private final SelectableItem var$mi;
    private final boolean var$scheduled;
    private final Uri var$uri;
    private final long var$id1;

    ChatVideoUploadThread(final ChatFragment fragment, final Uri uri, final boolean scheduled, final SelectableItem mi,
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
        final Double size = MediaFileUtils.sizeByMongoId.get(fileName);

        if (!var$scheduled) {
            if (size != null) {
                MConnManager.sendMessage(var$mi.getColor(), "rURLV"
                        + fileName + "rSize" + size, var$id1, var$caption);
            } else {
                MConnManager.sendMessage(var$mi.getColor(), "rURLV"
                        + fileName, var$id1, var$caption);
            }

        } else {
            final MessageStore db = MessageStore.getInstance();
            if (size != null) {
                db.updateOriginalMessage(var$id1, "rURLV" + fileName
                        + "rSize" + size);
            } else {
                db.updateOriginalMessage(var$id1, "rURLV" + fileName);
            }

        }
    }
}
