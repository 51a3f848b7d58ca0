/*
 * View click handler that dismisses the dialog given at construction; dismiss closes it without
 * firing the dialog's cancel listener, unlike cancel.
 */
package com.galnetra.yip.fragments;

import android.app.Dialog;
import android.view.View;

class CancelSecretMessageDialogListener implements android.view.View.OnClickListener {
    final ChatFragment fragment;
    private final Dialog dialog;

    CancelSecretMessageDialogListener(final ChatFragment fragment, final Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        dialog.dismiss();
    }
}
