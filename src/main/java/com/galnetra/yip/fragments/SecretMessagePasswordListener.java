/*
 * Second step of sending a secret message when the chat has no password yet. It saves the typed
 * password for the current chat partner and sends it with sendContactAdd. It then sends the
 * pending MessageItem that SendSecretMessageListener stored as the tag of the password view.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageItem;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.persistence.SecPassStore;
import com.galnetra.yip.persistence.UserSecPass;

class SecretMessagePasswordListener implements DialogInterface.OnClickListener {
    final SendSecretMessageListener listener;

    SecretMessagePasswordListener(final SendSecretMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {

        final EditText passwordField = (EditText) listener.fragment.secretPasswordView
                .findViewById(R.id.contact_sec_password_field);
        String pwd = passwordField.getText().toString();
        pwd = pwd.trim();
        // Blank input saves nothing, and the pending message is not sent.
        if (!pwd.equalsIgnoreCase("")) {
            final SecPassStore store = SecPassStore.getInstance();
            final YipApp app = YipApp.getInstance();
            final UserSecPass spass = new UserSecPass();
            spass.setFromUserId(app.getSession().getOyeUserId());
            spass.setHashedPassword(pwd);
            spass.setToUserId(MConnManager.currentChatId);
            store.save(spass, true);
            MConnManager.sendContactAdd(pwd, MConnManager.currentChatId);
            // The password is saved before saveMessage runs, so the pass is already in the store
            // when the pending message goes out.
            final MessageItem pending = (MessageItem) listener.fragment.secretPasswordView.getTag();

            MConnManager.saveMessage(pending, true);

            dialog.dismiss();
        }
    }
}
