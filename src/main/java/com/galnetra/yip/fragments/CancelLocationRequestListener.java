/*
 * Cancel handler of the location-permission request dialog; it sends no request, so the dialog
 * simply closes and nothing changes.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelLocationRequestListener implements DialogInterface.OnClickListener {
    final LocationButtonListener listener;

    CancelLocationRequestListener(final LocationButtonListener listener) {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // User cancelled the dialog.
    }
}
