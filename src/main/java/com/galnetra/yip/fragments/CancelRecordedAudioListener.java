/*
 * Cancels the dialog whose button was pressed and does nothing else; the fragment field goes
 * unused.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelRecordedAudioListener implements DialogInterface.OnClickListener {
    final ChatFragment fragment;

    CancelRecordedAudioListener(final ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // Unlike dismiss, cancel also runs any cancel listener set on that dialog.
        dialog.cancel();

    }
}
