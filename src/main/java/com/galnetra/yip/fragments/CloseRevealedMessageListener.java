/*
 * Dialog button handler holding the RevealSecretMessageListener it came from; its click takes no
 * action.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CloseRevealedMessageListener implements DialogInterface.OnClickListener {
    final RevealSecretMessageListener listener;

    CloseRevealedMessageListener(final RevealSecretMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {

    }
}
