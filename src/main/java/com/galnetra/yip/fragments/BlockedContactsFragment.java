/*
 * Lists blocked users taken from the session and unblocks the ones whose rows are ticked when the
 * done menu item is chosen. The adapter is only created when the session list is non-empty;
 * otherwise the list's empty view shows. Unblocking reads each visible row's checkbox and the user
 * id tagged on its number view by the adapter.
 */
package com.galnetra.yip.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.persistence.BlockedUser;
import com.galnetra.yip.persistence.BlockedUserRepository;

import java.util.ArrayList;
import java.util.List;

public class BlockedContactsFragment extends Fragment {

	LayoutInflater inflater;
	private ViewGroup container = null;
	private ListView listView;
	private BlockedContactsAdapter adapter;
	private boolean refreshing = false;
	Activity activity;
	List<BlockedUser> blockedContacts = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View viewFragment = inflater.inflate(R.layout.fragment_blocked_contacts, container, false);
		this.inflater = inflater;
		// Lets other code find this tab's root view by the tag string.
		viewFragment.setTag("BLOCKED_CONTACT_TAB");
		this.container = container;
		activity = getActivity();
		setHasOptionsMenu(true);
		return viewFragment;
	}
	
	@Override
	public void onPause()
	{
		// Resets the shared static current chat id to an empty string whenever this screen pauses.
		MConnManager.currentChatId = "";
		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items already in the menu so only the blocked-contact menu is shown.
		menu.clear();
		inflater.inflate(R.menu.blocked_contact, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
			case R.id.blocked_contact_done_btn:
				unblockSelected();
				break;
			
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}
		return retVal;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		YipApp yipApp = ((YipApp) getActivity().getApplicationContext());
		// The adapter reads this session list directly, so changes to it show after
		// notifyDataSetChanged.
		blockedContacts = yipApp.getSession().getBlockedUsers();

		listView = (ListView) getActivity().findViewById(R.id.fragment_blocked_contacts_list);
		View emptyView = getActivity().findViewById(R.id.fragment_blocked_contacts_emptyContainer);
		// ListView shows the empty view while it has no adapter or an empty one, which covers the
		// case where no adapter is created below.
		listView.setEmptyView(emptyView);
		if (!blockedContacts.isEmpty()) {
			System.out.println("On conacy**********************");
			if (listView == null) {
				listView = (ListView) getActivity().findViewById(R.id.fragment_blocked_contacts_list);
			}
			
			adapter = new BlockedContactsAdapter(BlockedContactsFragment.this, getActivity(), R.id.fragment_blocked_contacts_list, blockedContacts);
			listView.setAdapter(adapter);
		}
	}
	
	
	/**
	 * Both the toast and the refresh need at least one ticked row; with none ticked, nothing
	 * happens.
	 */
	private void unblockSelected() {
	    boolean anyCheckboxChecked = false;
        int index = 0;
		// Iterating over a copy keeps the loop valid even if the session list changes during
		// unblocking.
		for (BlockedUser blockedUser : new ArrayList<BlockedUser>(blockedContacts)) {
			// The loop counter doubles as the child index, pairing the nth entry with the nth row
			// view on screen.
			View view = listView.getChildAt(index);
			// Rows that are not currently laid out have no child view
			if(view != null){
				CheckBox checkBox = (CheckBox)view.findViewById(R.id.blocked_contact_Checkbox);
				if(checkBox.isChecked()){
					anyCheckboxChecked = true;
					TextView numberText = (TextView) view.findViewById(R.id.blocked_contact_item_number);
					// The user id comes from the row's tag, set in the adapter's getView, not from
					// the loop's blockedUser.
					String fromJid = (String) numberText.getTag();
					BlockedUserRepository.getInstance().unblockUser(fromJid);			    
				}
			}
			index++;
		}
		
		if(anyCheckboxChecked) {
		    // Makes the adapter re-read the owner's list count and rebind rows after unblocking.
		    adapter.notifyDataSetChanged();
		    Toast.makeText(activity.getApplicationContext(),
		                R.string.contactUnblockedSuccess, Toast.LENGTH_SHORT).show();
		}
	}
	
}
