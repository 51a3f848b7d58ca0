package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelRevealSecretMessageListener implements DialogInterface.OnClickListener {
    final ChatFragment this$0;

    CancelRevealSecretMessageListener(final ChatFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        // Canceled.
    }
}
