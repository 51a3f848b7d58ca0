/*
 * Shows the app's contact entries in a searchable list and sends a tap to a chat, a group or
 * broadcast-list screen, or a contact detail screen. onCreateView sets pick mode if the app
 * reports it is syncing. onActivityCreated then builds the shared adapter: at once if the app
 * already holds entries, or otherwise in a posted task that asks the adapter to load them.
 * onItemClick and onActivityResult use that adapter and the selectMode flag. The menu opens group
 * or list creation, a contact reload, or the system contact picker, and the picker's result sends
 * invites.
 */
package com.galnetra.yip.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;

import com.syverio.adapter.ContactAdapter;
import com.syverio.messaging.MConnManager;
import com.galnetra.yip.CreateNewBroadcastList;
import com.galnetra.yip.CreateNewGroup;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.usergroup.UserGroupManager;
import com.galnetra.yip.ui.contacts.ContactEntry;
import com.galnetra.yip.utils.ContactLoader;
import com.galnetra.yip.utils.StringUtils2;

import java.util.List;

public class ContactsFragment extends Fragment implements
		SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

	/**
	 * Tells apart the two results handled in onActivityResult: the group screen returning a group
	 * id, and the system picker returning a contact URI.
	 */
	private static final int GOTO_CHAT_REQUEST_CODE = 123;
	private static final int PICK_CONTACT_REQUEST_CODE = 125;

	/**
	 * Built in onActivityCreated and also registered with the app via setMainAdapter; it is null
	 * until then, which onQueryTextChange and onDestroyOptionsMenu check for.
	 */
	ContactAdapter adapter;
	/**
	 * The app's entry list, passed by reference to each ContactAdapter built here.
	 */
	List<ContactEntry> contacts;

	Activity activity;
	private ViewGroup container = null;
	/**
	 * Set only when the app reported syncing at view creation; the first item tap opens a chat and
	 * clears it, so later taps take the group, list or detail path.
	 */
	private boolean selectMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts, container,
				false);


		// Kept because the ContactAdapter, which needs it, is built later in onActivityCreated.
		this.inflater = inflater;
		view.setTag("CONTACT_TAB");
		this.container = container;
		activity = getActivity();
		setHasOptionsMenu(true);
		
		YipApp app = (YipApp) getActivity().getApplicationContext();
		// The title is set through the static MConnManager.mainActivity, and onDestroyView resets
		// it to empty.
		if (app.isSyncing()) {
			selectMode = true;
			MConnManager.mainActivity.getSupportActionBar().setTitle("Select Contact");
		} else {
			selectMode = false;
		}
		app.setActive(false);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contacts, menu);
 
		MenuItem item = menu.findItem(R.id.contacts_menu_search_btn);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
		// getActionView can return null when the item has no action view, and then typing does not
		// filter the list.
		if (searchView != null) {
			searchView.setOnQueryTextListener(this);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	// Filters the contact list by the search text
	@Override
	public boolean onQueryTextChange(String newText) {
		if (adapter != null) {
			Filter filter = adapter.getFilter();
			if (filter!=null) {
				filter.filter(newText);
			}
		}
		// Returning false leaves the SearchView to run its default handling as well.
		return false;

	}

	// Filters the contact list by the search text
	@Override
	public boolean onQueryTextSubmit(String query) {
		adapter.getFilter().filter(query);
		return false;
	}
	
	// Clears the title that was set while picking a contact
	@Override
	public void onDestroyView() {

		MConnManager.mainActivity.getSupportActionBar().setTitle("");

		super.onDestroyView();

	}
	
	// Clears any active search filter
	@Override
	public void onDestroyOptionsMenu() {
		if(adapter!=null){
		adapter.getFilter().filter(null);
		super.onDestroyOptionsMenu();
		}
	}

	// Binds the contact list once the activity's views exist
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		YipApp app = (YipApp) getActivity().getApplicationContext();
		contacts = app.getEntries();

		// These views are looked up in the activity's hierarchy, so they are found only once this
		// fragment's view is attached.
		listView = (ListView) getActivity().findViewById(
				R.id.fragment_contacts_list);
		View emptyContainer = getActivity().findViewById(
				R.id.fragment_contacts_emptyContainer);
		listView.setEmptyView(emptyContainer);
		System.out.println("On conacy**********************");
		// With entries already loaded, the adapter is built and bound now; with none, building
		// waits for the posted task below.
		if (contacts.isEmpty() == false && contacts.size() != 0) {

			if (listView == null) {
				listView = (ListView) getActivity().findViewById(
						R.id.fragment_contacts_list);
			}

			adapter = new ContactAdapter(getActivity(),
					R.id.fragment_contacts_list, contacts, inflater, activity);
			
			adapter.buildSections();
			app.setMainAdapter(adapter);
			listView.setAdapter(adapter);

		} else {
			// The Handler posts to the calling thread's looper, so run() executes after this
			// method returns; until then adapter stays null and the search callbacks skip
			// filtering.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listView == null) {
						listView = (ListView) getActivity().findViewById(
								R.id.fragment_contacts_list);
					}
					adapter = new ContactAdapter(getActivity(),
							R.id.fragment_contacts_list, contacts, inflater,
							activity);

					((YipApp) activity.getApplicationContext()).setMainAdapter(adapter);
					// This path calls loadContacts instead of buildSections, because the app held
					// no entries to section.
					adapter.loadContacts();
					listView.setAdapter(adapter);
				}

			});
		}
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(this);
	}

	LayoutInflater inflater;

	ListView listView;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (selectMode == true) {
			selectMode = false;
			ChatFragment chatFragment = new ChatFragment();
			Bundle data = new Bundle();
			ContactEntry entry = adapter.getContact(position);
			
			String userId = entry.getAddress();
			
			// A null address becomes an empty string, so the Bundle and the presence lookup get a
			// non-null id.
			if (userId == null)
				userId = "";
			
			data.putString("userid", userId);
			
			// getPosition serves as the participant count: a value of 3 gives a title such as
			// "Name(3 people)", while 0 or less shows just the name.
			int participantsCount = entry.getPosition();
			
			if (participantsCount > 0) {
				data.putString("shownContactName",entry.getName() + "(" + participantsCount+ " people)");
			} else {
				data.putString("shownContactName", entry.getName());
			}

			data.putString("shownContactThumbNail", entry.getPhotoUri());
			
			data.putString("status", MConnManager.getPresenceStatus(userId));
			chatFragment.setArguments(data);
			
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			
			// The chat replaces what is in android.R.id.content and goes on the back stack, so
			// Back returns here.
			transaction.hide(this);
			transaction.replace(android.R.id.content, chatFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(null);
			transaction.commit();

		}

		else {
			// This transaction is committed only in the detail branch below.
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.hide(this);
			
			ContactEntry entry = adapter.getContact(position);
			
			// A checked entry opens CreateNewGroup for a result; the result returns under
			// GOTO_CHAT_REQUEST_CODE and opens the group chat.
			if (entry.isChecked()) {
				Intent intent = new Intent(getActivity(),
						CreateNewGroup.class);

				intent.putExtra("contactID", entry.getContactId());

				intent.putExtra("isGroup", entry.isChecked());
				intent.putExtra("photoURI", entry.getPhotoUri());
				startActivityForResult(intent ,GOTO_CHAT_REQUEST_CODE);
			}
			
			else if (entry.isSelected()) {
				// A selected entry opens its broadcast list without waiting for a result.
				Intent intent = new Intent(getActivity(), CreateNewBroadcastList.class);
				intent.putExtra("bcListID", entry.getContactId());
				intent.putExtra("isBCList", entry.isSelected());
				intent.putExtra("photoURI", entry.getPhotoUri());
				startActivity(intent);
			}
			
			else {
				Bundle data = new Bundle();

				data.putLong("contactID", entry.getContactId());
				data.putString("photoURI", entry.getPhotoUri());

				// The detail fragment is added over the hidden list rather than replacing it, so
				// Back shows the list again.
				ContactDetailFragment detailFragment = new ContactDetailFragment();
				detailFragment.setArguments(data);

				transaction.hide(this);
				transaction.add(android.R.id.content, detailFragment);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GOTO_CHAT_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {

				// The returned id is looked up as a group by findGroupByOyeId; a null id becomes
				// an empty string first.
				String groupId = data.getStringExtra("userid");
				ChatFragment chatFragment = new ChatFragment();
				Bundle args = new Bundle();
				if (groupId == null)
					groupId = "";
				args.putString("userid", groupId);
				UserGroup group = UserGroupManager.getInstance().findGroupByOyeId(
						groupId);
				
				int size = group.getMembers().size();

				// Same title rule as in onItemClick, but counted from the group's member list.
				if (size > 0) {
					args.putString("shownContactName",
							group.getGroupName() + "(" + size + " people)");
				} else {
					args.putString("shownContactName", group.getGroupName());
				}
				args.putString("shownContactThumbNail", group.getPhotoThumbnailUri());
				// Status stays empty here, where the single-contact path looks it up through
				// MConnManager.
				args.putString("status", "");
				
				chatFragment.setArguments(args);
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				
				transaction.hide(this);
				// Unlike onItemClick, this chat is added to R.id.content_frame.
				transaction.add(R.id.content_frame, chatFragment);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.addToBackStack(null);
				transaction.commit();
			}

			break;
			
		case PICK_CONTACT_REQUEST_CODE:

			// A null result, such as when the picker is cancelled, sends no invites.
			if (data != null) {
				// Get the URI and query the content provider for the phone
				// number
				Uri contactUri = data.getData();

				// managedQuery ties the cursor's lifecycle to the activity; moveToNext moves to
				// the picked contact's row.
				Cursor cursor = activity.managedQuery(contactUri, null, null,
						null, null);
				cursor.moveToNext();

				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));

				String contactName = cursor
						.getString(cursor
								.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

				String hasPhone = cursor
						.getString(cursor
								.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));

				// HAS_PHONE_NUMBER "1" becomes true; any other value, such as "0", skips the phone
				// query.
				if (Boolean
						.parseBoolean(hasPhone.equalsIgnoreCase("1") ? "true"
								: "false")) {
					
					// You know it has a number so now query it like this
					Cursor phones = activity
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?",
									new String[] { String.valueOf(contactId) }, null);
					// Each number that passes isValidPhoneNumber gets its own invite under the
					// display name, so a contact with two valid numbers gets two invites.
					while (phones.moveToNext()) {

						String phone = phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						
						if (StringUtils2.isValidPhoneNumber(phone) == true) {
							ContactManager.getInstance().sendInvite(phone,
									contactName);
						}
					}
					phones.close();
					
				}

			}
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.contacts_menu_search_btn:

			// The search item needs no action here, since its SearchView takes the input.
			break;
		case R.id.contacts_menu_new_group:
			Intent intent = new Intent(getActivity(), CreateNewGroup.class);

			startActivity(intent);
			break;
		case R.id.contacts_menu_new_broadcast_list:

			intent = new Intent(getActivity(), CreateNewBroadcastList.class);

			startActivity(intent);
			break;
		case R.id.contacts_menu_refresh:
			refreshContacts();
			break;
		case R.id.contacts_menu_invite:
			openContactPicker();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Reloads device contacts into ContactManager and the app through ContactLoader; the adapter
	 * is not rebuilt here.
	 */
	public void refreshContacts() {
		YipApp app = (YipApp) activity.getApplicationContext();
		ContactLoader.loadContacts(ContactManager.getInstance(), activity
				.getContentResolver(), app);
	}

	public void openContactPicker() {
		// A failure to start the picker, such as no activity handling ACTION_PICK, is swallowed,
		// so the tap does nothing.
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			startActivityForResult(intent, PICK_CONTACT_REQUEST_CODE);
		} catch (Exception e) {
			// ignored
		}
	}

}
