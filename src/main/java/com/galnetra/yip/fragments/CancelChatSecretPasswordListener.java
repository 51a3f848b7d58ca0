/*
 * Ignores every click it receives; it keeps a ChatFragment reference but neither reads nor changes
 * it.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelChatSecretPasswordListener implements DialogInterface.OnClickListener {
    final ChatFragment fragment;

    CancelChatSecretPasswordListener(final ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
