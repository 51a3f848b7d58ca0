/*
 * Negative-button handler of the delete-history dialog; it does nothing, so the dialog just closes
 * and the history stays as it was.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelHistoryDeleteListener implements DialogInterface.OnClickListener {
    final ChatHistoryFragment fragment;

    CancelHistoryDeleteListener(final ChatHistoryFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // User cancelled the dialog.
    }
}
