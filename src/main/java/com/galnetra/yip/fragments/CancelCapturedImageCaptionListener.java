/*
 * A dialog click handler with an empty body: the button index is ignored and the stored fragment
 * is never read.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelCapturedImageCaptionListener implements DialogInterface.OnClickListener {
    final ChatFragment fragment;

    CancelCapturedImageCaptionListener(final ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
