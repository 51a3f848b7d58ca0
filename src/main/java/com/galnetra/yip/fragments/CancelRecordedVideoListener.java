/*
 * Dialog button handler that closes its dialog by calling cancel, so any cancel listener
 * registered on that dialog also runs.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelRecordedVideoListener implements android.content.DialogInterface.OnClickListener {
    final ChatFragment fragment;

    CancelRecordedVideoListener(final ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();

    }
}
