/*
 * Copies a checkbox's state into the chat fragment's addCaption flag on each click.
 */
package com.galnetra.yip.fragments;

import android.view.View;
import android.widget.CheckBox;

class AddCaptionCheckListener implements android.view.View.OnClickListener {
    final ChatFragment fragment;

    AddCaptionCheckListener(final ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        // Reads the state after the click, so v has to be a CheckBox or the cast throws.
        if (((CheckBox) v).isChecked()) {
            fragment.addCaption = true;
        } else {
            fragment.addCaption = false;
        }
    }
}
