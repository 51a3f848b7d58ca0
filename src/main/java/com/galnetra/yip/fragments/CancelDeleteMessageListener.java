/*
 * Accepts a dialog click and does nothing with it; the which index and the stored fragment go
 * unused.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelDeleteMessageListener implements android.content.DialogInterface.OnClickListener {
    final ChatFragment fragment;

    CancelDeleteMessageListener(final ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
