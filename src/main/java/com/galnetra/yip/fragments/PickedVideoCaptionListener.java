package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.galnetra.yip.R;

class PickedVideoCaptionListener implements android.content.DialogInterface.OnClickListener {
    final ChatFragment this$0;
    private final Intent var$imageReturnedIntent;

    PickedVideoCaptionListener(final ChatFragment fragment, final Intent imageReturnedIntent) {
        this$0 = fragment;
        var$imageReturnedIntent = imageReturnedIntent;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        final String str = ((EditText) this$0.captionView.findViewById(R.id.caption_message)).getText().toString()
                .trim();
        dialog.dismiss();
        ChatFragment.access$4700(this$0, str, var$imageReturnedIntent);
    }
}
