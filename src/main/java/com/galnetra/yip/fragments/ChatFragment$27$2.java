package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class ChatFragment$27$2 implements DialogInterface.OnClickListener {
    final ChatFragment$27 this$1;

    ChatFragment$27$2(final ChatFragment$27 outer) {
        this$1 = outer;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
