package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.view.View;

class ConfirmDeleteMessageListener implements android.content.DialogInterface.OnClickListener {
    final ChatFragment fragment;
    private final long itemIndex;
    private final String path;
    private final int position;
    private final View v;
    private final boolean remotely;

    ConfirmDeleteMessageListener(final ChatFragment fragment, final View v, final int position, final long itemIndex,
            final String path, final boolean remotely) {
        this.fragment = fragment;
        this.v = v;
        this.position = position;
        this.itemIndex = itemIndex;
        this.path = path;
        this.remotely = remotely;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        fragment.startDeleteAnimation(v, position, itemIndex, path);
        if (remotely) {
            fragment.deleteRemotely(position, which, v);
        }
    }
}
