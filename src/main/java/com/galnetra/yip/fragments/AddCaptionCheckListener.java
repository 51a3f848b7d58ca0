package com.galnetra.yip.fragments;

import android.view.View;
import android.widget.CheckBox;

class AddCaptionCheckListener implements android.view.View.OnClickListener {
    final ChatFragment this$0;

    AddCaptionCheckListener(final ChatFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onClick(final View v) {
        if (((CheckBox) v).isChecked()) {
            this$0.addCaption = true;
        } else {
            this$0.addCaption = false;
        }
    }
}
