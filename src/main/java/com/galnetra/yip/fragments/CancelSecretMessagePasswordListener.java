/*
 * Dialog button handler that keeps the SendSecretMessageListener it was built with, but whose
 * click performs no action.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelSecretMessagePasswordListener implements DialogInterface.OnClickListener {
    final SendSecretMessageListener listener;

    CancelSecretMessagePasswordListener(final SendSecretMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
