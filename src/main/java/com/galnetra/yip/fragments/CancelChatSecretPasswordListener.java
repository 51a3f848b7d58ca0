package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelChatSecretPasswordListener implements DialogInterface.OnClickListener {
    final ChatFragment this$0;

    CancelChatSecretPasswordListener(final ChatFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
