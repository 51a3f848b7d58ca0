/*
 * Dialog button handler whose click takes no action, so choosing its button changes nothing in the
 * fragment or in stored messages.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelRevealSecretMessageListener implements DialogInterface.OnClickListener {
    final ChatFragment fragment;

    CancelRevealSecretMessageListener(final ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        // Canceled.
    }
}
