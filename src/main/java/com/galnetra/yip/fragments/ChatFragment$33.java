package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class ChatFragment$33 implements android.content.DialogInterface.OnClickListener {
    final ChatFragment this$0;

    ChatFragment$33(final ChatFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
