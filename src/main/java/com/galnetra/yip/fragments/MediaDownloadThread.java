package com.galnetra.yip.fragments;

import java.io.File;

import com.syverio.messaging.ChatMessage;
import com.galnetra.yip.utils.MediaFileUtils;

class MediaDownloadThread extends Thread {
    final ChatFragment this$0;
    private final ChatMessage var$mi;
    private final File var$videoParentDir;
    private final String var$fileURL;

    MediaDownloadThread(final ChatFragment fragment, final String fileURL, final File videoParentDir, final ChatMessage mi) {
        this$0 = fragment;
        var$fileURL = fileURL;
        var$videoParentDir = videoParentDir;
        var$mi = mi;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        MediaFileUtils.downloadFile(var$fileURL, var$videoParentDir, null, var$mi);
    }
}
