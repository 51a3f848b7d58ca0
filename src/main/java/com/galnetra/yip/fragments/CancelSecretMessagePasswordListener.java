package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelSecretMessagePasswordListener implements DialogInterface.OnClickListener {
    final SendSecretMessageListener this$1;

    CancelSecretMessagePasswordListener(final SendSecretMessageListener outer) {
        this$1 = outer;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
