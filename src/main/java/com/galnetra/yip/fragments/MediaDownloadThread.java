/*
 * Downloads a chat message's media file into a given directory on a worker thread. It first lowers
 * its own priority to background so the download competes less with the UI thread. It then passes
 * the URL, directory and message to MediaFileUtils.downloadFile, with null as the third argument.
 */
package com.galnetra.yip.fragments;

import java.io.File;

import com.syverio.messaging.ChatMessage;
import com.galnetra.yip.utils.MediaFileUtils;

class MediaDownloadThread extends Thread {
    final ChatFragment fragment;
    private final ChatMessage mi;
    private final File videoParentDir;
    private final String fileURL;

    MediaDownloadThread(final ChatFragment fragment, final String fileURL, final File videoParentDir, final ChatMessage mi) {
        this.fragment = fragment;
        this.fileURL = fileURL;
        this.videoParentDir = videoParentDir;
        this.mi = mi;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        MediaFileUtils.downloadFile(fileURL, videoParentDir, null, mi);
    }
}
