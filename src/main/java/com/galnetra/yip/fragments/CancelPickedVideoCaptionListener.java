package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelPickedVideoCaptionListener implements android.content.DialogInterface.OnClickListener {
    final ChatFragment this$0;

    CancelPickedVideoCaptionListener(final ChatFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
