/*
 * Completes a message deletion once the row's delete animation ends. It removes the local media
 * file if a path was given, deletes the message row from MessageStore by id, then reloads the
 * shared message adapter. With no fragment userId the future-messages cursor is loaded, otherwise
 * that user's conversation cursor.
 */
package com.galnetra.yip.fragments;

import android.view.animation.Animation;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;

import java.io.File;

class DeleteMessageAnimationListener implements Animation.AnimationListener {
    final ChatFragment fragment;
    private final String path;
    private final long messageId;

    DeleteMessageAnimationListener(final ChatFragment fragment, final String path, final long messageId) {
        this.fragment = fragment;
        this.path = path;
        this.messageId = messageId;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // A null path skips the file step, and a path whose file is already gone is ignored.
        if (path != null) {
            final File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

        }
        final MessageStore store = MessageStore.getInstance();
        store.deleteById(String.valueOf(messageId));
        // The reload runs after deleteById, so the new cursor no longer contains the deleted row.
        if (fragment.userId == null) {
            MConnManager.mainActivity.messageCursor = store.getFutureMessages();
            MConnManager.mainActivity.messageAdapter.changeCursor(MConnManager.mainActivity.messageCursor);
        } else {
            MConnManager.mainActivity.messageCursor = store.getConversationCursor(fragment.userId);
            MConnManager.mainActivity.messageAdapter.changeCursor(MConnManager.mainActivity.messageCursor);
        }
        // Tells the list to redraw with the cursor just set on the main activity.
        MConnManager.mainActivity.messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
