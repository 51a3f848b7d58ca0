/*
 * Confirms a message delete. It starts the fragment's delete animation for the row view, position,
 * row id and media path. When remotely is set, it also asks the fragment to delete the message
 * remotely.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.view.View;

class ConfirmDeleteMessageListener implements android.content.DialogInterface.OnClickListener {
    final ChatFragment fragment;
    private final long rowId;
    private final String path;
    private final int position;
    private final View v;
    private final boolean remotely;

    ConfirmDeleteMessageListener(final ChatFragment fragment, final View v, final int position, final long rowId,
            final String path, final boolean remotely) {
        this.fragment = fragment;
        this.v = v;
        this.position = position;
        this.rowId = rowId;
        this.path = path;
        this.remotely = remotely;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        fragment.startDeleteAnimation(v, position, rowId, path);
        if (remotely) {
            // The clicked button index which is passed on as deleteRemotely's second argument.
            fragment.deleteRemotely(position, which, v);
        }
    }
}
