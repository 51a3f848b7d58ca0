package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CloseRevealedMessageListener implements DialogInterface.OnClickListener {
    final RevealSecretMessageListener this$1;

    CloseRevealedMessageListener(final RevealSecretMessageListener outer) {
        this$1 = outer;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {

    }
}
