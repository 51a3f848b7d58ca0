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
        final String enterdPass = passwordField.getText().toString();
        final YipApp c = (YipApp) MConnManager.mainActivity.getApplicationContext();

        String secPass = null;
        if (c.getSession().getLinks().size() > 0) {
            final List<UserSecPass> passes = c.getSession().getLinks();
            for (final UserSecPass ps : passes) {
                if (ps.getFromUserId() != null && ps.getFromUserId().equals(fragment.userId)) {
                    secPass = ps.getHashedPassword();
                } else {
                    if (ps.getFromUserId() != null && ps.getFromUserId().equals(c.getSession().getCountry())) {
                        if (ps.getToUserId() != null && ps.getToUserId().equals(fragment.userId)) {

                            secPass = ps.getHashedPassword();
                        }
                    }
                }
            }

        }

        final String typedPass = enterdPass;
        final String msg;

        {
            if (typedPass == null || !typedPass.equalsIgnoreCase(secPass)) {
                msg = displayMessage;
            } else {
                msg = secretMessage;
            }
        }
        final AlertDialog.Builder alert1 = new AlertDialog.Builder(fragment.getActivity());
        alert1.setTitle(R.string.original_message);
        final TextView tv = new TextView(fragment.getActivity());
        tv.setText(msg);
        alert1.setView(tv);

        alert1.setNegativeButton(R.string.cancel, new CloseRevealedMessageListener(this));
        alert1.show();

    }
}
