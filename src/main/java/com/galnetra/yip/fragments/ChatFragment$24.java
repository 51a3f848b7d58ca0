package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class ChatFragment$24 implements DialogInterface.OnClickListener {
    final ChatFragment this$0;

    ChatFragment$24(final ChatFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        // Canceled.
    }
}
