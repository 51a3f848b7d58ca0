/*
 * Handles a dialog click with no action at all; neither the button index nor the held fragment is
 * touched.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelPickedVideoCaptionListener implements android.content.DialogInterface.OnClickListener {
    final ChatFragment fragment;

    CancelPickedVideoCaptionListener(final ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
