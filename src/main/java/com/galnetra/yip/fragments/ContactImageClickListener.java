/*
 * Opens the contact's full photo in ContactIconFullViewActivity, passing its URI under the
 * "photoURI" extra. If StringUtils2 reports the full photo URI empty, the tap does nothing, even
 * when the contact has a thumbnail.
 */
package com.galnetra.yip.fragments;

import android.content.Intent;
import android.view.View;

import com.galnetra.yip.ContactIconFullViewActivity;
import com.galnetra.yip.utils.StringUtils2;

class ContactImageClickListener implements View.OnClickListener {
    final ContactDetailFragment fragment;

    ContactImageClickListener(final ContactDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        final String photoUri = fragment.contact.getPhotoUri();
        if (StringUtils2.isNotEmpty(photoUri)) {
            final Intent launchImageView = new Intent(fragment.activity,ContactIconFullViewActivity.class);
            launchImageView.putExtra("photoURI", photoUri);
            fragment.startActivityForResult(launchImageView, 124);
        }

    }
}
