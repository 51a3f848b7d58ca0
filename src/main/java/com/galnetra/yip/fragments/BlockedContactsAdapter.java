/*
 * Shows blocked users, reading count, items and rows straight from the owning fragment's
 * blockedContacts list. Each row shows the matching contact's first number and full name when the
 * contact is known, and otherwise the stored blocked number with an empty name. The row's number
 * view is tagged with the blocked user id, which the fragment reads when unblocking.
 */
package com.galnetra.yip.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnetra.yip.R;
import com.galnetra.yip.persistence.BlockedUser;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.contacts.ContactNumber;

import java.util.List;

class BlockedContactsAdapter extends ArrayAdapter<BlockedUser> {
	final BlockedContactsFragment owner;
	
	/**
	 * Goes through the owner's list rather than the list held by ArrayAdapter, matching getCount
	 * and getView.
	 */
	@Override
	public BlockedUser getItem(int position)
	{
		return getContact(position);
	}

	public BlockedContactsAdapter(BlockedContactsFragment owner, Context context, int resource, List<BlockedUser> objects) {
		super(context, resource, objects);
		this.owner = owner;
	}

	/**
	 * The count follows the fragment's list as it currently is, so notifyDataSetChanged picks up
	 * changes to that list.
	 */
	public int getCount() {
		return this.owner.blockedContacts.size();
	}

	public BlockedUser getContact(int index){
		return this.owner.blockedContacts.get(index);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = this.owner.inflater.inflate(R.layout.fragment_blocked_contact_item, parent, false);
		}
		
		BlockedUser blockedUser = this.owner.blockedContacts.get(position);
		// Blocked entries are matched to contacts by user id, not by phone number.
		Contact contact = ContactManager.getInstance().findContactByOyeUserId(blockedUser.getBlockedOyeUserId());
						
		if(contact != null) {				
			TextView blockedContactNumber = (TextView) convertView.findViewById(R.id.blocked_contact_item_number);
			// Only the contact's first number is shown; a known contact with no numbers would
			// throw here.
			blockedContactNumber.setText(contact.getNumbers().get(0).getAddress());
			// The tag carries the blocked user id, which unblockSelected reads back from a checked
			// row.
			blockedContactNumber.setTag(blockedUser.getBlockedOyeUserId());
			TextView blockedContactName = (TextView) convertView.findViewById(R.id.blocked_contact_item_name);
			// Takes the contact's display name.
			blockedContactName.setText(contact.getFullName());
		} else {
			//No contact info, but we have blocked info
			TextView blockedContactNumber = (TextView) convertView.findViewById(R.id.blocked_contact_item_number);
			// Falls back to the number stored with the block record when no contact matches.
			blockedContactNumber.setText(blockedUser.getBlockedNumber());
			blockedContactNumber.setTag(blockedUser.getBlockedOyeUserId());
			TextView blockedContactName = (TextView) convertView.findViewById(R.id.blocked_contact_item_name);
			blockedContactName.setText("");
		}
		// A reused row would keep the tick of the user it showed before.
		((CheckBox) convertView.findViewById(R.id.blocked_contact_Checkbox)).setChecked(false);
		
		return convertView;
	}	
}
