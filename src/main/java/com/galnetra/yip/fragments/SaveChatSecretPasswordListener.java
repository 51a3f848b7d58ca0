/*
 * Stores the secret password typed for the current chat as a UserSecPass from the current user to
 * MConnManager.currentChatId, sends it with sendContactAdd, and closes the dialog.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.persistence.SecPassStore;
import com.galnetra.yip.persistence.UserSecPass;

class SaveChatSecretPasswordListener implements DialogInterface.OnClickListener {
    final ChatFragment fragment;

    SaveChatSecretPasswordListener(final ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final String pwd = ((EditText) fragment.secretPasswordView.findViewById(R.id.contact_sec_password_field))
                .getText().toString().trim();
        // Blank or whitespace-only input skips saving and sending. Otherwise the trimmed text is
        // stored as given in the hashedPassword field.
        if (!pwd.equalsIgnoreCase("")) {
            final SecPassStore store = SecPassStore.getInstance();
            final YipApp app = YipApp.getInstance();
            final UserSecPass spass = new UserSecPass();
            spass.setFromUserId(app.getSession().getOyeUserId());
            spass.setHashedPassword(pwd);
            spass.setToUserId(MConnManager.currentChatId);
            store.save(spass, true);
            MConnManager.sendContactAdd(pwd, MConnManager.currentChatId);
            dialog.dismiss();
        }
    }
}
