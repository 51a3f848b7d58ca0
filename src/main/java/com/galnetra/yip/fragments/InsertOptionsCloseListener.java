/*
 * Closes the fragment's insert-options dialog with cancel when its close view is clicked; it is
 * the same dialog the option list dismisses after a choice.
 */
package com.galnetra.yip.fragments;

import android.view.View;

class InsertOptionsCloseListener implements android.view.View.OnClickListener {
    final ChatFragment fragment;

    InsertOptionsCloseListener(final ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.insertDialog.cancel();

    }
}
