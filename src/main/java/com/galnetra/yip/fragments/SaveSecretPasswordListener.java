package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.persistence.SecPassStore;
import com.galnetra.yip.persistence.UserSecPass;

class SaveSecretPasswordListener implements DialogInterface.OnClickListener {
    final ContactDetailFragment fragment;

    SaveSecretPasswordListener(final ContactDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        String password = ((EditText) (fragment.passwordDialogView.findViewById(R.id.contact_sec_password_field)))
                .getText().toString().trim();
        if (!password.equalsIgnoreCase("")) {
            // save the password
            SecPassStore store = SecPassStore.getInstance();

            YipApp app = (YipApp) fragment.activity.getApplicationContext();
            if (fragment.contact.getAttachments() != null
                    && fragment.contact.getAttachments().size() > 0
                    && fragment.contact.getAttachments().get(0).getUrl() != null
                    && !"".equals(fragment.contact.getAttachments().get(0).getUrl())) {
                UserSecPass sp = new UserSecPass();
                sp.setFromUserId(app.getSession()
                        .getOyeUserId());
                sp.setHashedPassword(password);
                sp.setToUserId(fragment.contact.getAttachments().get(0).getUrl());
                store.save(sp, true);
                // Send the secure password to user in message
                MConnManager.sendContactAdd(password, fragment.contact
                        .getAttachments().get(0).getUrl());
            }
            dialog.dismiss();

        }
    }
}
