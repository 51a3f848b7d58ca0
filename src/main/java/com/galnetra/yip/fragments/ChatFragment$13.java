package com.galnetra.yip.fragments;

import android.app.Dialog;
import android.view.View;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;

class ChatFragment$13 implements android.view.View.OnClickListener {
    final ChatFragment this$0;
    private final Dialog var$dialog;

    ChatFragment$13(final ChatFragment fragment, final Dialog dialog) {
        this$0 = fragment;
        var$dialog = dialog;
    }

    @Override
    public void onClick(final View arg0) {
        final Contact mc = ContactManager.getInstance().findContact(MConnManager.currentUserId);
        mc.setLocationShared(true);
        MConnManager.sendSetting("true", MConnManager.currentUserId);
        MConnManager.sendSystemMessage(MConnManager.currentUserId, new StringBuilder(String
                .valueOf(YipApp.getInstance().getUserProfile().getDisplayName()))
                .append(" has given the permission to access his location.").toString(), -2L);
        var$dialog.dismiss();
    }
}
