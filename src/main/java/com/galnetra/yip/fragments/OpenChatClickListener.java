/*
 * Opens a chat with the user whose id the tapped chat button carries in its tag, which
 * ContactCommsAdapter sets. It looks the contact up by that id for the name and picture and asks
 * MConnManager for the presence status. It passes these under the same argument keys that
 * ChatHistoryFragment uses when it opens a ChatFragment.
 */
package com.galnetra.yip.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.utils.StringUtils2;

class OpenChatClickListener implements View.OnClickListener {
    final ContactCommsAdapter adapter;
    OpenChatClickListener(final ContactCommsAdapter adapter) {
        this.adapter = adapter;
    }
    public void onClick(final View view) {
        final ImageButton button = (ImageButton) view;
        final String contactNumber = (String) button.getTag();
        final ChatFragment newFragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("userid", contactNumber);
        Contact contact = ContactManager.getInstance()
                .findContactByOyeUserId(contactNumber);
        args.putString("shownContactName", contact.getFullName());
        String photo = contact.getPhotoThumbnailUri();
        // Prefers the thumbnail and falls back to the full photo URI when StringUtils2 reports the
        // thumbnail empty.
        if (!StringUtils2.isNotEmpty(photo))
            photo = contact.getPhotoUri();
        args.putString("shownContactThumbNail", photo);
        args.putString("status", MConnManager.getPresenceStatus(contactNumber));
        newFragment.setArguments(args);
        FragmentTransaction transaction = adapter.detailFragment.getFragmentManager().beginTransaction();
        // Hides the detail fragment before replacing the content; the back-stack entry lets Back
        // reverse the whole transaction.
        transaction.hide(adapter.detailFragment.parentFragment);
        transaction.replace(android.R.id.content, newFragment);
        transaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
