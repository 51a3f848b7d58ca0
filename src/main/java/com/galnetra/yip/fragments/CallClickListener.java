/*
 * Dial handler for one row of the contact number list: it climbs two parents from the tapped icon
 * to the row's RelativeLayout, reads that row's number text and opens the phone dialer prefilled
 * with it.
 */
package com.galnetra.yip.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnetra.yip.R;

class CallClickListener implements View.OnClickListener {
    final ContactCommsAdapter adapter;

    CallClickListener(final ContactCommsAdapter adapter) {
        this.adapter = adapter;
    }
    public void onClick(View view) {
        RelativeLayout parent = (RelativeLayout) view
                .getParent().getParent();

        final String phoneNumberToCall = ((TextView) (parent
                .findViewById(R.id.fcdci_comms_number)))
                .getText().toString();

        // ACTION_DIAL only shows the dialer with the number filled in, so the user still has to
        // place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"
                + phoneNumberToCall));
        adapter.detailFragment.startActivity(intent);
    }
}
