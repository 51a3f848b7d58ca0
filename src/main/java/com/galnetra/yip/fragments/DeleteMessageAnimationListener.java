package com.galnetra.yip.fragments;

import android.view.animation.Animation;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;

import java.io.File;

class DeleteMessageAnimationListener implements Animation.AnimationListener {
    final ChatFragment this$0;
    private final String var$path;
    private final long var$position;

    DeleteMessageAnimationListener(final ChatFragment fragment, final String path, final long position) {
        this$0 = fragment;
        var$path = path;
        var$position = position;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        if (var$path != null) {
            final File file = new File(var$path);
            if (file.exists()) {
                file.delete();
            }

        }
        final MessageStore restore = MessageStore.getInstance();
        restore.deleteById(new StringBuilder(String.valueOf(var$position)).toString());
        if (this$0.userId == null) {
            MConnManager.mainActivity.messageCursor = restore.getFutureMessages();
            MConnManager.mainActivity.messageAdapter.changeCursor(MConnManager.mainActivity.messageCursor);
        } else {
            MConnManager.mainActivity.messageCursor = restore.getConversationCursor(this$0.userId);
            MConnManager.mainActivity.messageAdapter.changeCursor(MConnManager.mainActivity.messageCursor);
        }
        MConnManager.mainActivity.messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
