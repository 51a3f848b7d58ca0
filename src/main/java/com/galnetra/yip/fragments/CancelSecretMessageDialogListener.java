package com.galnetra.yip.fragments;

import android.app.Dialog;
import android.view.View;

class CancelSecretMessageDialogListener implements android.view.View.OnClickListener {
    final ChatFragment this$0;
    private final Dialog var$dialog;

    CancelSecretMessageDialogListener(final ChatFragment fragment, final Dialog dialog) {
        this$0 = fragment;
        var$dialog = dialog;
    }

    @Override
    public void onClick(final View arg0) {
        var$dialog.dismiss();
    }
}
