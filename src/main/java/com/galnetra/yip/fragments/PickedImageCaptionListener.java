/*
 * Dialog button handler that trims the text in the fragment's caption_message field, closes the
 * dialog, and passes that caption with the result intent given at construction to the fragment's
 * sendImage.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.galnetra.yip.R;

class PickedImageCaptionListener implements android.content.DialogInterface.OnClickListener {
    final ChatFragment fragment;
    private final Intent imageReturnedIntent;

    PickedImageCaptionListener(final ChatFragment fragment, final Intent imageReturnedIntent) {
        this.fragment = fragment;
        this.imageReturnedIntent = imageReturnedIntent;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // The caption is read from fragment.captionView at click time, so that view must hold a
        // caption_message EditText.
        final String str = ((EditText) fragment.captionView.findViewById(R.id.caption_message)).getText().toString()
                .trim();
        dialog.dismiss();
        fragment.sendImage(str, imageReturnedIntent);
    }
}
