package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.galnetra.yip.R;

class CapturedImageCaptionListener implements android.content.DialogInterface.OnClickListener {
    final ChatFragment this$0;
    private final Intent var$imageReturnedIntent;

    CapturedImageCaptionListener(final ChatFragment fragment, final Intent imageReturnedIntent) {
        this$0 = fragment;
        var$imageReturnedIntent = imageReturnedIntent;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        final String str = ((EditText) this$0.captionView.findViewById(R.id.caption_message)).getText().toString()
                .trim();
        dialog.dismiss();
        this$0.sendCapturedImage(str, var$imageReturnedIntent);
    }
}
