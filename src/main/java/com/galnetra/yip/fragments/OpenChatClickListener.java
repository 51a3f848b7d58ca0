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
        Bundle bnd = new Bundle();
        bnd.putString("userid", contactNumber);
        Contact cnt = ContactManager.getInstance()
                .findContactByOyeUserId(contactNumber);
        bnd.putString("shownContactName", cnt.getFullName());
        String dp = cnt.getPhotoThumbnailUri();
        if (!StringUtils2.isNotEmpty(dp))
            dp = cnt.getPhotoUri();
        bnd.putString("shownContactThumbNail", dp);
        bnd.putString("status", MConnManager.getPresenceStatus(contactNumber));
        newFragment.setArguments(bnd);
        FragmentTransaction transaction = adapter.detailFragment.getFragmentManager().beginTransaction();
        transaction.hide(adapter.detailFragment.parentFragment);
        transaction.replace(android.R.id.content, newFragment);
        transaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }
}
