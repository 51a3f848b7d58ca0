/*
 * Done handler of the secret-password dialog. It reads the trimmed text from the dialog view the
 * fragment inflated most recently, and does nothing with empty input. Otherwise, when the
 * contact's first number has a non-empty user id, it saves a UserSecPass linking the session user
 * to that id in SecPassStore. It then sends the password to that user through
 * MConnManager.sendContactAdd.
 */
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
        // Whitespace-only input is empty after trim. The dismiss call sits inside this branch, but
        // AlertDialog buttons close the dialog by themselves, so empty input also closes it
        // without saving.
        if (!password.equalsIgnoreCase("")) {
            // save the password
            SecPassStore store = SecPassStore.getInstance();

            YipApp app = (YipApp) fragment.activity.getApplicationContext();
            // ContactDetailFragment moves numbers with a user id to the front, so index 0 has one
            // whenever any number does.
            if (fragment.contact.getNumbers() != null
                    && fragment.contact.getNumbers().size() > 0
                    && fragment.contact.getNumbers().get(0).getOyeUserId() != null
                    && !"".equals(fragment.contact.getNumbers().get(0).getOyeUserId())) {
                UserSecPass sp = new UserSecPass();
                sp.setFromUserId(app.getSession()
                        .getOyeUserId());
                sp.setHashedPassword(password);
                sp.setToUserId(fragment.contact.getNumbers().get(0).getOyeUserId());
                store.save(sp, true);
                // Send the secure password to user in message
                MConnManager.sendContactAdd(password, fragment.contact
                        .getNumbers().get(0).getOyeUserId());
            }
            dialog.dismiss();

        }
    }
}
