package com.galnetra.yip.fragments;

import android.widget.Toast;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.SelectableItem;
import com.galnetra.yip.ui.contacts.ContactEntry;
import com.galnetra.yip.comments.ContactPickerDialog;

import java.util.Date;
import java.util.List;

class ForwardMessageDialog extends ContactPickerDialog {
    final ChatFragment this$0;
    private final String var$displayMessage;
    private final String var$mtype;
    private final String var$originalMessage;

    ForwardMessageDialog(final ChatFragment fragment, final String displayMessage, final String mtype,
            final String originalMessage) {
        this$0 = fragment;
        var$displayMessage = displayMessage;
        var$mtype = mtype;
        var$originalMessage = originalMessage;
    }

    @Override
    public void onCancelled() {
        System.out.println(" no clicked ");
    }

    @Override
    public void onContactsSelected(final List<ContactEntry> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        for (final ContactEntry contact : contacts) {

            final SelectableItem mi = new SelectableItem(var$displayMessage, true);
            mi.setColor(contact.getAddress());
            final long currTime = new Date().getTime();
            mi.setCreatedAt(currTime);
            if (var$mtype == null) {
                mi.setCategory("3");
            } else if (var$mtype.equals("VIDEO")) {
                mi.setCategory("VIDEO");
            } else if (var$mtype.equals("IMAGE")) {
                mi.setCategory("IMAGE");
            }
            if (var$mtype != null && (var$mtype == null || !var$mtype.equalsIgnoreCase("3"))) {
                if (var$mtype.equals("VIDEO")) {
                    final long id = MConnManager.saveMessage(mi, false);
                    MConnManager.sendMessage(mi.getColor(), var$originalMessage, id);
                    continue;
                }
                if (var$mtype.equals("IMAGE")) {
                    final long id = MConnManager.saveMessage(mi, false);
                    MConnManager.sendMessage(mi.getColor(), var$originalMessage, id);
                }
                continue;
            }
            System.out.println("=>" + mi.getColor() + "," + var$displayMessage);
            MConnManager.saveMessage(mi, true);
        }
        final Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Message has been forwarded",
                Toast.LENGTH_LONG);

        toast.show();
    }
}
