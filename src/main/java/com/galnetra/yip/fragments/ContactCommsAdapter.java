/*
 * Binds each entry of the detail fragment's number list to a row with a call label and icon, the
 * number text and a chat button. Rows are recycled, so every property that can differ is set again
 * on each call. The chat button carries the number's OyeUserId in its tag for
 * OpenChatClickListener. The call icon gets a CallClickListener, which reads the number back from
 * the row text.
 */
package com.galnetra.yip.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetra.yip.R;
import com.galnetra.yip.contacts.ContactNumber;

import java.util.List;

class ContactCommsAdapter extends ArrayAdapter<ContactNumber> {
    final ContactDetailFragment detailFragment;

    public ContactCommsAdapter(final ContactDetailFragment detailFragment, final Context context,
                               final int textViewResourceId, final List objects) {
        super(context, textViewResourceId, objects);
        this.detailFragment = detailFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = detailFragment.activity.getLayoutInflater();
            view = inflater.inflate(
                    R.layout.fragment_contact_detail_comms_item,
                    parent, false);
        }

        // Reads from detailFragment.numbers rather than getItem; both agree because the fragment
        // passes that same list as this adapter's objects.
        final ContactNumber contactNumber = detailFragment.numbers.get(position);

        // The kind is compared case-insensitively, and any other kind, null included, is labelled
        // "Call Phone".
        if ("mobile".equalsIgnoreCase(contactNumber.getKind())) {
            ((TextView) (view.findViewById(R.id.fcdci_call_text)))
                    .setText("Call Mobile");
        } else {
            ((TextView) (view.findViewById(R.id.fcdci_call_text)))
                    .setText("Call Phone");
        }

        // A null, empty or whitespace-only id hides the chat button with INVISIBLE, which keeps
        // its space in the layout so rows stay aligned.
        if (contactNumber.getOyeUserId() == null || contactNumber.getOyeUserId().trim().length() == 0) {
            ((ImageButton) (view.findViewById(R.id.fcdci_call_oye_message_icon)))
                    .setVisibility(View.INVISIBLE);
        } else {
            // a recycled row may have the button hidden
            ((ImageButton) (view.findViewById(R.id.fcdci_call_oye_message_icon)))
                    .setVisibility(View.VISIBLE);
        }

        ((TextView) (view.findViewById(R.id.fcdci_comms_number)))
                .setText(contactNumber.getAddress());

        ((ImageView) (view.findViewById(R.id.fcdci_call_icon)))
                .setOnClickListener(new CallClickListener(this));

        ImageButton chatbtn = ((ImageButton) (view.findViewById(R.id.fcdci_call_oye_message_icon)));
        // The tag is set even when the id is empty, but then the button is invisible and cannot be
        // tapped.
        chatbtn.setTag(contactNumber.getOyeUserId());
        chatbtn.setOnClickListener(new OpenChatClickListener(this));

        return view;

    }

}
