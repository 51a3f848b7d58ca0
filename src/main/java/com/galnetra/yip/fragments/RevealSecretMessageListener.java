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
    final ChatFragment this$0;
    private final String var$encrypted;
    private final EditText var$entered;
    private final String var$originalMessage1;

    RevealSecretMessageListener(final ChatFragment fragment, final EditText entered, final String encrypted,
            final String originalMessage1) {
        this$0 = fragment;
        var$entered = entered;
        var$encrypted = encrypted;
        var$originalMessage1 = originalMessage1;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        final String enterdPass = var$entered.getText().toString();
        final YipApp c = (YipApp) MConnManager.mainActivity.getApplicationContext();

        String secPass = null;
        if (c.getSession().getLinks().size() > 0) {
            final List<UserSecPass> passes = c.getSession().getLinks();
            for (final UserSecPass ps : passes) {
                if (ps.getFromUserId() != null && ps.getFromUserId().equals(this$0.userId)) {
                    secPass = ps.getHashedPassword();
                } else {
                    if (ps.getFromUserId() != null && ps.getFromUserId().equals(c.getSession().getCountry())) {
                        if (ps.getToUserId() != null && ps.getToUserId().equals(this$0.userId)) {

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
                msg = var$originalMessage1;
            } else {
                msg = var$encrypted;
            }
        }
        final AlertDialog.Builder alert1 = new AlertDialog.Builder(this$0.getActivity());
        alert1.setTitle(R.string.original_message);
        final TextView tv = new TextView(this$0.getActivity());
        tv.setText(msg);
        alert1.setView(tv);

        alert1.setNegativeButton(R.string.cancel, new CloseRevealedMessageListener(this));
        alert1.show();

    }
}
