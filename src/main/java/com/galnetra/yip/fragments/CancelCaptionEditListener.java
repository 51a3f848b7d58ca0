package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelCaptionEditListener implements DialogInterface.OnClickListener {
    final ChatFragment this$0;

    CancelCaptionEditListener(final ChatFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        // Canceled.
    }
}
