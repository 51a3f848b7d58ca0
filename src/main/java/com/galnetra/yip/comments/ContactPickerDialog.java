/*
 * Shows a multi-choice list of contact rows in an alert dialog and reports the ticked rows to a
 * subclass. onCreateDialog builds the list with loadContacts when contacts is null, then
 * setupListView points contacts at the application's cached entries and attaches a ContactAdapter
 * that gets this dialog as its listener. onClick turns each checkbox toggle into an add to or a
 * remove from selected and selectedMap, using the checkbox tag as an index into contacts. Yes
 * passes selected to onContactsSelected and Cancel calls onCancelled. setActivity must be called
 * before the dialog is created, because activity is dereferenced without a check.
 */
package com.galnetra.yip.comments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.syverio.adapter.ContactAdapter;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.broadcast.BroadcastList;
import com.galnetra.yip.broadcast.BroadcastListManager;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.contacts.ContactNumber;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.usergroup.UserGroupManager;
import com.galnetra.yip.ui.contacts.ContactEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ContactPickerDialog extends DialogFragment implements View.OnClickListener {

	Activity activity; 

	List<ContactEntry> contacts;
	/**
	 * Rows ticked so far, in click order; it is recreated empty on every onCreateDialog, so ticks
	 * do not survive recreating the dialog.
	 */
	List<ContactEntry> selected; 
	private LayoutInflater inflater;
	ContactAdapter adapter; 

	ListView listView ; 
	
	/**
	 * Keys and values are both the row address, so two rows sharing one address occupy one key,
	 * and unticking either of them removes it.
	 */
	private HashMap selectedMap = new HashMap();

	private String searchText = "";
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		selected = new ArrayList<ContactEntry>(); 
		inflater = LayoutInflater.from(getActivity()); 
		YipApp application = (YipApp) activity.getApplicationContext();
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		
		View view = inflater.inflate(R.layout.dialog_contacts, null); 
		// contacts is filled here only on the first creation; setupListView then assigns it the
		// application's entries.
		if(contacts==null)
			loadContacts();

		builder.setMessage("some message")
		.setView(view)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				System.out.println(" contactListView.getCheckedItemCount() " + selected); 
				onContactsSelected(selected); 
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				onCancelled(); 
			}
		});

		System.out.println(" viewv============" + view); 

		// Create the AlertDialog object and return it
		AlertDialog alertDialog = builder.create();
		// The list is wired to the inflated view before the dialog is shown, so findViewById in
		// setupListView finds the list inside the dialog layout.
		setupListView(view,alertDialog,this); 
		return alertDialog; 
	}

	public void setActivity(Activity activity){
		this.activity = activity; 
	}


	/**
	 * Points contacts at the application's cached entries and attaches a multi-choice
	 * ContactAdapter to the dialog's list; listener is the object handed to the adapter, which is
	 * this dialog when called from onCreateDialog.
	 */
	public void setupListView(final View view, final AlertDialog dialog,
			final ContactPickerDialog listener) {

		contacts = ((YipApp) activity.getApplicationContext())
				.getEntries();

		if (contacts.isEmpty()) {

			// No cached entries: build the adapter later and let it load the contacts itself
			Handler handler = new Handler();
			// The Handler is bound to the calling thread's looper, so the runnable runs after
			// onCreateDialog has returned rather than inside it.
			handler.post(new Runnable() {

				@Override
				public void run() {
					// The list view is looked up in the layout of the dialog being built.
					listView = (ListView) view
							.findViewById(R.id.dialog_contacts_list);

					listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

					adapter = new ContactAdapter(activity
							.getApplicationContext(),
							R.id.dialog_contacts_list, contacts,
							activity.getLayoutInflater(), activity, true,
							listener);

					adapter.loadContacts();

					listView.setAdapter(adapter);

					listView.setFastScrollEnabled(true);

				}

			});

		} else {
			listView = (ListView) view
					.findViewById(R.id.dialog_contacts_list);
			
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			adapter = new ContactAdapter(activity.getApplicationContext(),
					R.id.dialog_contacts_list, contacts,
					activity.getLayoutInflater(), activity, true, listener);
		
			listView.setAdapter(adapter);

			listView.setFastScrollEnabled(true);
		}
	}
	/**
	 * Expects a CheckBox whose tag is its row index in contacts, read after the toggle; a tag that
	 * is not an integer throws NumberFormatException. Example: tag "3" with the box now checked
	 * adds contacts.get(3) to selected and its address to selectedMap.
	 */
	@Override
	public void onClick(View view) {
		System.out.println(" B GHIFIM  " + view.getTag()); 
		CheckBox cb = (CheckBox)view; 
		int index = Integer.parseInt(view.getTag().toString());
		if(cb.isChecked()){
			ContactEntry c =contacts.get(index);
			System.out.println(c.getContactId()+" "+c.getAddress()); 
			selected.add(c);
			selectedMap.put(c.getAddress(), c.getAddress());
		}else{
			ContactEntry c =contacts.get(index);
			// ContactEntry does not override equals, so this removes only the same instance that
			// was added when the box was ticked.
			selected.remove(c); 
			selectedMap.remove(c.getAddress());
		}
		
	}


	/**
	 * Returns the live map rather than a copy, so later clicks change what the caller holds.
	 */
	public HashMap getSelectedMap() {
		return selectedMap;
	}

	/**
	 * Rebuilds contacts in place as contact numbers, then groups, then broadcast lists. Each session list
	 * is used unless it is null or empty, in which case its manager loads everything instead.
	 */
	public void loadContacts(){
		
		// Clearing in place keeps the same list object, so anything already holding it sees the
		// rebuilt rows.
		if(contacts!=null)
			contacts.clear(); 
		else 
			contacts = new ArrayList<ContactEntry>(); 
		
		UserProfile session = ((YipApp) activity.getApplicationContext())
				.getSession();
		List<Contact> contactsSession = session.getContacts(); 
		
		if(contactsSession==null || contactsSession.size()==0)
			contactsSession = ContactManager.getInstance().loadAllContacts();

		ContactEntry entry; 
		for (Contact yipContact : contactsSession) {
			
			if(yipContact.getNumbers()==null || yipContact.getNumbers().size()<=0)
				continue; 
			for (ContactNumber number : yipContact.getNumbers()) {
			// Only numbers with a user id become rows, one row per number: a contact with two such
			// numbers yields two rows with the same name and contactId.
			if(number.getOyeUserId()==null || number.getOyeUserId().length()<=0)
				continue; 
				entry = new ContactEntry(); 
				entry.setName(yipContact.getFullName());
				// The number's own photo takes priority; a null or empty one falls back to the
				// contact's photo.
				if (number.getPhotoUri()!= null&&number.getPhotoUri().length()>0)
					entry.setPhotoUri(number.getPhotoUri());
				else entry.setPhotoUri(yipContact.getPhotoUri());
				entry.setContactId(yipContact.getId()); 
				entry.setChecked(false);
				entry.setDeviceType(number.getDeviceType());
				entry.setAddress(number.getOyeUserId());
				// thumbnailPath carries the number's address and timestamp carries its id, not a
				// file path or a time.
				entry.setThumbnailPath(number.getAddress());
				entry.setTimestamp(number.getId());
				entry.setStatus(number.getStatus());
				contacts.add(entry); 
			}
		}
		List<UserGroup> groupsSession = session.getGroups(); 
		if(groupsSession==null || groupsSession.size()==0)
			groupsSession = UserGroupManager.getInstance().loadAllGroups();
		
		for (UserGroup group : groupsSession) {
		
				entry = new ContactEntry(); 
				entry.setName(group.getGroupName());
				entry.setPhotoUri(group.getPhotoUri());
				entry.setContactId(group.getId()); 
				// Group entries start checked. Broadcast list entries set the separate selected flag
				// instead.
				entry.setChecked(true);
				entry.setDeviceType("");
				// Group rows are addressed by the group's own id, while contact rows use the
				// number's user id.
				entry.setAddress(group.getOyeGroupId());
				entry.setThumbnailPath("");
				entry.setStatus("");
				contacts.add(entry); 
			
		}
		List<BroadcastList> broadcastLists = session.getBroadcastLists();
		if(broadcastLists==null || broadcastLists.size()==0)
			broadcastLists = BroadcastListManager.getInstance().getAll(); 
		for (BroadcastList list : broadcastLists) {
			entry = new ContactEntry(); 
			entry.setContactId(list.getId());
			entry.setPhotoUri(list.getPhotoUri());
			entry.setName(list.getName());
			entry.setSelected(true);
			entry.setDeviceType("");
			entry.setAddress(list.getOyeBroadcastListId());
			entry.setThumbnailPath("");
			entry.setStatus("");
			contacts.add(entry);
		}
	
		
	}
	
	/**
	 * Receives the live selected list when Yes is pressed, in tick order.
	 */
	public abstract void onContactsSelected(List<ContactEntry> selected);

	public abstract void onCancelled(); 
	
	
}
