package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelRecordedAudioListener implements DialogInterface.OnClickListener {
    final ChatFragment this$0;

    CancelRecordedAudioListener(final ChatFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();

    }
}
