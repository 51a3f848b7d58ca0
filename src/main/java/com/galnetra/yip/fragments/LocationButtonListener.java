/*
 * Handles the contact's location button. It scans the session's location grants for an allowed one
 * that comes from any of the contact's user ids. When one is found, it shows that user's current
 * location through the main activity. Otherwise it opens a dialog offering to request permission,
 * whose buttons are RequestLocationAccessListener and CancelLocationRequestListener.
 */
package com.galnetra.yip.fragments;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.persistence.UserLocationAccess;
import com.galnetra.yip.contacts.ContactNumber;
import com.galnetra.yip.utils.StringUtils2;

class LocationButtonListener implements View.OnClickListener {
    final ContactDetailFragment fragment;

    LocationButtonListener(final ContactDetailFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        boolean isAllowed = false;
        String allowedId = null;
        // The loops never break, so the last match in grant-then-number order wins: with allowed
        // grants from A and B and contact numbers A and B, allowedId ends as B.
        for (final UserLocationAccess locAccess : YipApp.getInstance().getSession().getLocationAccesses()) {
            // Grants whose sender id StringUtils2 reports empty, or that do not allow sharing, are
            // skipped.
            if (StringUtils2.isNotEmpty(locAccess.getFromUserId()) && locAccess.getLocationShareAllowed()) {
                for (final ContactNumber tagUrl : fragment.contact.getNumbers()) {
                    if (locAccess.getFromUserId().equals(tagUrl.getOyeUserId())) {
                        isAllowed = true;
                        allowedId = tagUrl.getOyeUserId();
                    }
                }
            }
        }
        if (isAllowed) {
            MConnManager.mainActivity.showCurrentLocation(allowedId);
        } else {
            AlertDialog.Builder locationDialogBuilder = new AlertDialog.Builder(
                    fragment.getActivity());
            LayoutInflater inflater = fragment.getActivity()
                    .getLayoutInflater();
            // The inflated view is stored on the fragment so it lives alongside the fragment's
            // other shared dialog state.
            fragment.locationDialogView = inflater.inflate(R.layout.geo_location_no_access, null);
            TextView locText = (TextView) fragment.locationDialogView.findViewById(R.id.geo_loc_text);
            locText.setText(fragment.contact.getFullName() + " has not given you permission to access his locaton. Do you want to request permission?");
            locationDialogBuilder.setView(fragment.locationDialogView)
                    .setPositiveButton(R.string.yes,
                            new RequestLocationAccessListener(this))
                    .setNegativeButton(R.string.cancel,
                            new CancelLocationRequestListener(this));
            AlertDialog locDialog = locationDialogBuilder.show();
        }
    }
}
