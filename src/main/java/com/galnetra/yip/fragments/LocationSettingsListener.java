/*
 * Ok handler of the "GPS not enabled" dialog that checkLocationEnabled shows: it opens the system
 * location-source settings screen from the contact detail fragment so the user can turn a provider
 * on.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsListener implements DialogInterface.OnClickListener {
    final ContactDetailFragment fragment;

    LocationSettingsListener(final ContactDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog,int id) {
        Intent myIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        fragment.startActivity(myIntent);
    }
}
