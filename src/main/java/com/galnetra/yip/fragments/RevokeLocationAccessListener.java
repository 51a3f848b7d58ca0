/*
 * Button handler that turns off location sharing for the contact of MConnManager.currentChatId,
 * sends a contact block of "false" and a notice message to that chat, then dismisses the dialog.
 */
package com.galnetra.yip.fragments;

import android.app.Dialog;
import android.view.View;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;

class RevokeLocationAccessListener implements android.view.View.OnClickListener {
    final ChatFragment fragment;
    private final Dialog dialog;

    RevokeLocationAccessListener(final ChatFragment fragment, final Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        // The current chat id must map to a known contact, because the returned contact is used
        // directly.
        final Contact mc = ContactManager.getInstance().findContactByOyeUserId(MConnManager.currentChatId);
        mc.setShareLocation(false);
        MConnManager.sendContactBlock("false", MConnManager.currentChatId);
        MConnManager.sendMessage(MConnManager.currentChatId, YipApp.getInstance().getSession().getFullName()
                + " has revoked the  access to get his location.", -2L);
        dialog.dismiss();
    }
}
