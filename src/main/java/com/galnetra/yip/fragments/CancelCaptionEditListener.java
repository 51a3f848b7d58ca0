/*
 * A dialog button handler whose body does nothing, so pressing it leaves the held chat fragment
 * unchanged.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelCaptionEditListener implements DialogInterface.OnClickListener {
    final ChatFragment fragment;

    CancelCaptionEditListener(final ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        // Canceled.
    }
}
