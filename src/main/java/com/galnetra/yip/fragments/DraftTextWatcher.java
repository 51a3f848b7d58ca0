/*
 * Appends typed text to MConnManager.mainActivity.draftText as the field changes; only
 * onTextChanged acts.
 */
package com.galnetra.yip.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import com.syverio.messaging.MConnManager;

class DraftTextWatcher implements TextWatcher {
    final ChatFragment fragment;

    DraftTextWatcher(final ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // A change starting at 0 is not appended. Elsewhere, the count characters inserted at
        // start are added; for example, "hel" becoming "help" gives start 3, count 1 and appends
        // "p".
        if (start == 0);
        else {
            if (MConnManager.mainActivity.draftText != null && !MConnManager.mainActivity.suppressWatch) {
                final String str = s.toString().substring(start, start + count);
                MConnManager.mainActivity.draftText = MConnManager.mainActivity.draftText.concat(str);
            }
        }
        // Cleared after every change, so setting suppressWatch skips exactly one callback.
        MConnManager.mainActivity.suppressWatch = false;
    }
}
