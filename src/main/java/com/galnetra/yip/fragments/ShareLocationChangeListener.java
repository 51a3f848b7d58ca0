/*
 * Reacts to the share-location checkbox. It saves the new flag on the contact through
 * ContactManager only when checkLocationEnabled finds a provider on. In that case it also notifies
 * each of the contact's numbers that has a user id, with sendContactBlock carrying "true" or
 * "false" and a chat message that grants or revokes access. When no provider is on, nothing is
 * saved or sent and the settings dialog appears instead.
 */
package com.galnetra.yip.fragments;

import android.widget.CompoundButton;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.contacts.ContactNumber;
import com.galnetra.yip.utils.StringUtils2;

class ShareLocationChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ContactDetailFragment fragment;

    ShareLocationChangeListener(final ContactDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (fragment.checkLocationEnabled()) {

            fragment.contact.setShareLocation(isChecked);
            ContactManager.getInstance().saveContact(
                    fragment.contact);

            for (final ContactNumber num : fragment.contact.getNumbers()) {
                // isShareLocation was just set to isChecked, so the first branch runs when the box
                // is checked and the second when it is unchecked. Example: checking with numbers
                // [u1, one without an id] sends "true" and the grant message to u1 only.
                if (StringUtils2.isNotEmpty(num.getOyeUserId()) && fragment.contact.isShareLocation()) {
                    MConnManager.sendContactBlock("" + isChecked, num.getOyeUserId());
                    MConnManager.sendMessage(num.getOyeUserId(),
                            YipApp.getInstance().getSession().getFullName() + " has given the permission to access his location.",
                            -2L);
                } else if (StringUtils2.isNotEmpty(num.getOyeUserId())) {
                    MConnManager.sendContactBlock("" + isChecked, num.getOyeUserId());
                    MConnManager.sendMessage(num.getOyeUserId(),
                            YipApp.getInstance().getSession().getFullName() + " has revoked the  access to get his location.",
                            -2L);
                }
            }

        }
    }
}
