/*
 * Yes handler of the permission-request dialog. It sends the contact's first user id a chat
 * message, signed with the session user's full name, asking them to enable location sharing, then
 * closes the dialog. The contact needs at least one user id, or get(0) throws.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.YipApp;

class RequestLocationAccessListener implements DialogInterface.OnClickListener {
    final LocationButtonListener listener;

    RequestLocationAccessListener(final LocationButtonListener listener) {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // User clicked OK. So ask the contact for access to the location.
        MConnManager
                .sendMessage(
                        listener.fragment.contact.getOyeUserIds().get(0),
                        YipApp.getInstance()
                                .getSession()
                                .getFullName()
                                + " requesting the permission to access your location. If you want to allow please enable location sharing in contact details.",
                        -2L);
        dialog.dismiss();
    }
}
