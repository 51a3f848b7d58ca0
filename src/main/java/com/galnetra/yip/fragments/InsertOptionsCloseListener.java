package com.galnetra.yip.fragments;

import android.view.View;

class InsertOptionsCloseListener implements android.view.View.OnClickListener {
    final ChatFragment this$0;

    InsertOptionsCloseListener(final ChatFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onClick(final View v) {
        this$0.insertDialog.cancel();

    }
}
