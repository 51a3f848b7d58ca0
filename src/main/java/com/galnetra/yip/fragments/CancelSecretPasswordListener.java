/*
 * Cancel handler of the secret-password dialog; it saves and sends nothing, so the dialog simply
 * closes with no change.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelSecretPasswordListener implements DialogInterface.OnClickListener {
    final ContactDetailFragment fragment;

    CancelSecretPasswordListener(final ContactDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // User cancelled the dialog.
    }
}
