package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class ChatFragment$25$1 implements DialogInterface.OnClickListener {
    final ChatFragment$25 this$1;

    ChatFragment$25$1(final ChatFragment$25 outer) {
        this$1 = outer;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {

    }
}
