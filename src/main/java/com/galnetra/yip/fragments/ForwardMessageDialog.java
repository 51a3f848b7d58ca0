/*
 * Forwards one message to each contact picked in the dialog. For every contact it builds an
 * outgoing MessageItem with the display text, the contact's address as receiver and the current
 * time. mtype then decides whether the item is saved locally or saved and sent with the original
 * message text. A toast confirms the forward after the loop.
 */
package com.galnetra.yip.fragments;

import android.widget.Toast;

import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageItem;
import com.galnetra.yip.ui.contacts.ContactEntry;
import com.galnetra.yip.comments.ContactPickerDialog;

import java.util.Date;
import java.util.List;

class ForwardMessageDialog extends ContactPickerDialog {
    final ChatFragment fragment;
    private final String displayMessage;
    private final String mtype;
    private final String originalMessage;

    ForwardMessageDialog(final ChatFragment fragment, final String displayMessage, final String mtype,
            final String originalMessage) {
        this.fragment = fragment;
        this.displayMessage = displayMessage;
        this.mtype = mtype;
        this.originalMessage = originalMessage;
    }

    @Override
    public void onCancelled() {
        System.out.println(" no clicked ");
    }

    @Override
    public void onContactsSelected(final List<ContactEntry> contacts) {
        // An empty or null selection returns before the loop, so no toast is shown.
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        for (final ContactEntry contact : contacts) {

            final MessageItem mi = new MessageItem(displayMessage, true);
            mi.setReceiverId(contact.getAddress());
            final long currTime = new Date().getTime();
            mi.setMessageTime(currTime);
            // A null mtype marks the copy as type "3"; "VIDEO" and "IMAGE" keep their own type,
            // and any other value sets none.
            if (mtype == null) {
                mi.setMessageType("3");
            } else if (mtype.equals("VIDEO")) {
                mi.setMessageType("VIDEO");
            } else if (mtype.equals("IMAGE")) {
                mi.setMessageType("IMAGE");
            }
            // Trace by mtype: null skips this block and is saved with true. "VIDEO" or "IMAGE" are
            // saved with false and sent. "3" in any case skips the block and is saved with true
            // with no type set. Any other value sets no type and is neither saved nor sent.
            if (mtype != null && (mtype == null || !mtype.equalsIgnoreCase("3"))) {
                if (mtype.equals("VIDEO")) {
                    // The id returned by saveMessage is passed to sendMessage along with the
                    // original message text rather than the display text.
                    final long id = MConnManager.saveMessage(mi, false);
                    MConnManager.sendMessage(mi.getReceiverId(), originalMessage, id);
                    continue;
                }
                if (mtype.equals("IMAGE")) {
                    final long id = MConnManager.saveMessage(mi, false);
                    MConnManager.sendMessage(mi.getReceiverId(), originalMessage, id);
                }
                continue;
            }
            System.out.println("=>" + mi.getReceiverId() + "," + displayMessage);
            MConnManager.saveMessage(mi, true);
        }
        // Shown once, after every contact has been handled.
        Toast.makeText(getActivity().getApplicationContext(), "Message has been forwarded",
                Toast.LENGTH_LONG).show();
    }
}
