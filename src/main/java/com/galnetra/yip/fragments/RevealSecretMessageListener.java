/*
 * Checks a typed password against the session's stored secret passwords for the chat partner, then
 * shows either the secret text or the ordinary display text in a new alert. The password list
 * comes from the app session, and the last matching entry decides which password is checked. The
 * result alert closes through CloseRevealedMessageListener.
 */
package com.galnetra.yip.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.persistence.UserSecPass;

import java.util.List;

class RevealSecretMessageListener implements DialogInterface.OnClickListener {
    final ChatFragment fragment;
    private final String secretMessage;
    private final EditText passwordField;
    private final String displayMessage;

    RevealSecretMessageListener(final ChatFragment fragment, final EditText passwordField, final String secretMessage,
            final String displayMessage) {
        this.fragment = fragment;
        this.passwordField = passwordField;
        this.secretMessage = secretMessage;
        this.displayMessage = displayMessage;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        final String enteredPass = passwordField.getText().toString();
        final YipApp app = (YipApp) MConnManager.mainActivity.getApplicationContext();

        // secPass stays null when the session has no passes or none matches;
        // equalsIgnoreCase(null) is false, so the display message is shown.
        String secPass = null;
        if (app.getSession().getSecPasses().size() > 0) {
            final List<UserSecPass> passes = app.getSession().getSecPasses();
            // An entry matches if it came from the chat partner, or from the current user to that
            // partner. Later matches overwrite earlier ones, so list order decides which password
            // counts.
            for (final UserSecPass ps : passes) {
                if (ps.getFromUserId() != null && ps.getFromUserId().equals(fragment.userId)) {
                    secPass = ps.getHashedPassword();
                } else {
                    if (ps.getFromUserId() != null && ps.getFromUserId().equals(app.getSession().getOyeUserId())) {
                        if (ps.getToUserId() != null && ps.getToUserId().equals(fragment.userId)) {

                            secPass = ps.getHashedPassword();
                        }
                    }
                }
            }

        }

        final String typedPass = enteredPass;
        final String msg;

        {
            // Case is ignored, e.g. typing "Rose" matches a stored "rose".
            if (typedPass == null || !typedPass.equalsIgnoreCase(secPass)) {
                msg = displayMessage;
            } else {
                msg = secretMessage;
            }
        }
        final AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getActivity());
        alert.setTitle(R.string.original_message);
        final TextView tv = new TextView(fragment.getActivity());
        tv.setText(msg);
        alert.setView(tv);

        alert.setNegativeButton(R.string.cancel, new CloseRevealedMessageListener(this));
        alert.show();

    }
}
