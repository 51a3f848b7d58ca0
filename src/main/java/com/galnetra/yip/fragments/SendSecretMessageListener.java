/*
 * Send button of the secret-message dialog. It reads the visible message and the hidden secret,
 * both trimmed and both required, and builds a MessageItem for the current chat that carries the
 * secret. If the session already holds a password addressed to this chat, the message is sent at
 * once. Otherwise a password dialog opens, and the pending item is kept as the tag of
 * fragment.secretPasswordView for SecretMessagePasswordListener or
 * CancelSecretMessagePasswordListener. The first dialog is dismissed in both cases.
 */
package com.galnetra.yip.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageItem;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.persistence.UserSecPass;

import java.util.Date;
import java.util.List;

class SendSecretMessageListener implements android.view.View.OnClickListener {
    final ChatFragment fragment;
    private final Dialog dialog;

    SendSecretMessageListener(final ChatFragment fragment, final Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        final EmojiconEditText digitalMessageBox = (EmojiconEditText) dialog
                .findViewById(R.id.chat_smd_message);
        final String digiMsg = digitalMessageBox.getText().toString().trim();
        // If either field is blank, nothing is sent and the dialog stays open, since dismiss is
        // only called inside the checks.
        if (!digiMsg.equalsIgnoreCase("")) {
            final EmojiconEditText secretMessageBox = (EmojiconEditText) dialog
                    .findViewById(R.id.chat_smd_sercet_message);
            final String secretMessage = secretMessageBox.getText().toString().trim();
            if (!secretMessage.equalsIgnoreCase("")) {
                final List<UserSecPass> passes = YipApp.getInstance().getSession().getSecPasses();
                boolean fnd = false;
                // Only passes whose toUserId is the current chat count here; a pass received from
                // the partner does not, unlike the match in RevealSecretMessageListener.
                if (passes != null && passes.size() > 0) {
                    for (final UserSecPass pass : passes) {
                        if (pass.getToUserId() != null && pass.getToUserId().equals(MConnManager.currentChatId)) {
                            fnd = true;

                        }
                    }
                }

                final MessageItem mi = new MessageItem(digiMsg, true);
                mi.setReceiverId(MConnManager.currentChatId);
                final long currTime = new Date().getTime();
                mi.setMessageTime(currTime);
                mi.setSecretMessage(secretMessage);
                if (fnd) {
                    MConnManager.saveMessage(mi, true);
                } else {
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            fragment.getActivity());
                    final LayoutInflater inflater = fragment
                            .getActivity().getLayoutInflater();

                    // The view is kept on the fragment because SecretMessagePasswordListener reads
                    // the password field and the pending item back from
                    // fragment.secretPasswordView.
                    fragment.secretPasswordView = inflater.inflate(
                            R.layout.contact_set_secret_password, null);
                    fragment.secretPasswordView.setTag(mi);

                    alertDialogBuilder.setView(fragment.secretPasswordView)
                            .setPositiveButton(R.string.done, new SecretMessagePasswordListener(this))
                            .setNegativeButton(R.string.cancel, new CancelSecretMessagePasswordListener(this));
                    alertDialogBuilder.show();
                }
                // This runs in both branches, so the secret-message dialog closes before the
                // password dialog is answered.
                dialog.dismiss();
            }
        }
    }
}
