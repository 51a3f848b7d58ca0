/*
 * Grants the current chat partner access to location. It looks up their contact by
 * MConnManager.currentChatId and marks it as sharing, sends them a contact block with "true",
 * sends a notice naming the user's full name, then closes the dialog.
 */
package com.galnetra.yip.fragments;

import android.app.Dialog;
import android.view.View;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;

class GrantLocationAccessListener implements android.view.View.OnClickListener {
    final ChatFragment fragment;
    private final Dialog dialog;

    GrantLocationAccessListener(final ChatFragment fragment, final Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        final Contact mc = ContactManager.getInstance().findContactByOyeUserId(MConnManager.currentChatId);
        mc.setShareLocation(true);
        MConnManager.sendContactBlock("true", MConnManager.currentChatId);
        MConnManager.sendMessage(MConnManager.currentChatId, YipApp.getInstance().getSession().getFullName()
                + " has given the permission to access his location.", -2L);
        // Dismiss comes last, so the dialog stays open if an earlier step throws.
        dialog.dismiss();
    }
}
