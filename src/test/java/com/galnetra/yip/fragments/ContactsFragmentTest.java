/*
 * Robolectric tests for ContactsFragment, the PEOPLE list. Contacts, groups and broadcast lists
 * are seeded into the device contacts provider, the stub back end (Stub.backEnd) or the local
 * managers. Then a MainActivity or a bare host() is started, and the tests wait with waitFor() for
 * the asynchronous load and sync. The asserts cover the adapter's rows and section index, the
 * contacts stored by ContactManager, the records the stub back end received, and the intents the
 * menu starts.
 */
package com.galnetra.yip.fragments;

import static com.galnetra.yip.Stub.backEnd;
import static com.galnetra.yip.Stub.where;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.galnetra.yip.CreateNewBroadcastList;
import com.galnetra.yip.CreateNewGroup;
import com.galnetra.yip.MainActivity;
import com.galnetra.yip.R;
import com.galnetra.yip.broadcast.BroadcastList;
import com.galnetra.yip.broadcast.BroadcastListManager;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.contacts.ContactNumber;
import com.galnetra.yip.ui.contacts.ContactEntry;
import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.usergroup.UserGroupManager;
import com.galnetra.yip.usergroup.UserGroupMember;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

public class ContactsFragmentTest extends PeopleTestCase {

	@Test
	public void deviceContactsAreLoadedMergedSyncedAndListed() throws Exception {
		final String mobile = newNumber();
		// Bob is registered with the server under the same mobile the device contact carries, so
		// the sync can match him by number and fill in his id and status.
		String bobId = registerUser(mobile, "Bob", "Busy");
		// A group created by me is put on the server, so the sync also yields the "Hikers" row and
		// its "H" section.
		backEnd("/api/updateFields", new JSONObject().put("data", new JSONObject().put("UserGroup-groupname", "Hikers")
				.put("UserGroup-createdbyoyeuserid", me.getOyeUserId())).toString());
		// The device contact's row id is kept to update it later and to compare with the stored OS
		// contact id.
		long bob = addDeviceContact("Bob Stone", null, national(mobile));
		// Carol's number is not registered: after the load only Hikers and Bob appear as rows,
		// though the store holds two contacts.
		addDeviceContact("Carol", null, national(newNumber()));
		MainActivity main = startMain();
		final ContactsFragment people = people(main);

		shadowOf(main).clickMenuItem(R.id.contacts_menu_refresh);
		// Waiting on both flags keeps the next step from starting while a load or a sync is still
		// running.
		waitFor(() -> !app.loading && !app.syncing && people.adapter.getCount() == 2);
		people.onQueryTextChange(""); // the search's first use, before the next load
		// The phone renames Bob, gives him a photo and a landline; the next load merges them.
		File photo = new File(app.getFilesDir(), "bob.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.DISPLAY_NAME, "Robert Stone");
		values.put(ContactsContract.Contacts.PHOTO_URI, Uri.fromFile(photo).toString());
		// Name and photo are changed on the provider row selected by Bob's _id, as the phone's own
		// app would.
		app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, "_id = " + bob, null);
		final String landline = newNumber();
		values = new ContentValues();
		values.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, bob);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, landline);
		values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
		// A home number is added under the same contact id, so the next load must merge two
		// numbers into one contact.
		app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
		shadowOf(main).clickMenuItem(R.id.contacts_menu_refresh);
		// The wait includes the photo because the thumbnail exists only once the second load has
		// finished.
		waitFor(() -> !app.loading && !app.syncing && people.adapter.getContact(1).getPhotoUri() != null);

		ContactEntry row = people.adapter.getContact(1);
		// The row's address is Bob's user id and its status the one given at registration.
		assertEquals("Robert Stone Busy " + bobId, row.getName() + " " + row.getStatus() + " " + row.getAddress());
		assertEquals("Hikers", people.adapter.getContact(0).getName());
		assertArrayEquals(new String[] { "H", "R" }, people.adapter.getSections());
		assertEquals(2, ContactManager.getInstance().loadAllContacts().size());
		Contact stored = ContactManager.getInstance().findContactByOyeUserId(bobId);
		assertEquals(String.valueOf(bob), stored.getOsContactId());
		assertEquals(Uri.fromFile(photo).toString(), stored.getPhotoUri());
		// The list shows the thumbnail, not the full photo.
		assertEquals(row.getPhotoUri(), stored.getPhotoThumbnailUri());
		Bitmap thumb = BitmapFactory.decodeFile(Uri.parse(stored.getPhotoThumbnailUri()).getPath());
		// The 200x150 photo gives a 60x60 thumbnail.
		assertEquals(60 + "x" + 60, thumb.getWidth() + "x" + thumb.getHeight());
		assertEquals(2, stored.getNumbers().size());
		for (ContactNumber kind : stored.getNumbers()) {
			if (kind.getAddress().equals(landline)) {
				// Only the mobile was registered, so the landline gets no user id.
				assertNull(kind.getOyeUserId());
			} else {
				assertEquals(mobile + " " + bobId + " Busy", kind.getAddress() + " " + kind.getOyeUserId() + " " + kind.getStatus());
			}
		}
		// the search works on the entries loaded last
		people.onQueryTextChange("robert");
		// "robert" matches only Bob's row, leaving out Hikers.
		waitFor(() -> people.adapter.getCount() == 1);
	}

	@Test
	public void peopleListsNumbersGroupsAndBroadcastListsAToZAndOpensAChatInSelectMode() throws Exception {
		// Both of Zoe's numbers have ids, so she gets two rows. Adam's second number has none, so
		// he gets one.
		storeContact("Zoe Adams", null, newNumber(), "zoe1", newNumber(), "zoe2");
		storeContact("Adam Ng", null, newNumber(), "adam", newNumber(), null);
		UserGroup group = new UserGroup();
		group.setGroupName("Book club");
		group.setOyeGroupId("g1");
		for (String id : new String[] { "adam", "zoe1" }) {
			UserGroupMember member = new UserGroupMember();
			member.setOyeUserId(id);
			group.addMember(member);
		}
		UserGroupManager.getInstance().saveGroupAndSync(group, false);
		BroadcastList list = new BroadcastList();
		list.setName("Cousins");
		list.setOyeBroadcastListId("b1");
		BroadcastListManager.getInstance().save(list, false);
		// The app starts again with them stored (a new process has no list entries yet).
		startApp();
		app.getEntries().clear();
		MainActivity main = startMain();

		// This menu item shows the list in select mode, so the fragment is found by class rather
		// than through people().
		shadowOf(main).clickMenuItem(R.id.menu_chat_select_contact);
		ShadowLooper.idleMainLooper();
		final ContactsFragment people = (ContactsFragment) find(main, ContactsFragment.class);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < people.adapter.getCount(); i++) {
			rows.append(people.adapter.getContact(i).getName()).append(" ").append(people.adapter.getContact(i).getAddress()).append(", ");
		}
		// Contacts, groups and lists are sorted together by name. Each row's address is the user,
		// group or list id.
		assertEquals("Adam Ng adam, Book club g1, Cousins b1, Zoe Adams zoe1, Zoe Adams zoe2, ", rows.toString());
		assertEquals(2, people.adapter.getContact(1).getPosition());
		assertArrayEquals(new String[] { "A", "B", "C", "Z" }, people.adapter.getSections());
		// Section 3 is "Z", and its first row, Zoe's, sits at adapter position 3.
		assertEquals(3, people.adapter.getPositionForSection(3));

		people.onQueryTextChange("zoe");
		waitFor(() -> people.adapter.getCount() == 2);
		// Row 1 of the filtered list is Zoe's second number, so the chat opens with zoe2.
		people.listView.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		Bundle chat = find(main, ChatFragment.class).getArguments();
		assertEquals("zoe2 Zoe Adams", chat.getString("userid") + " " + chat.getString("shownContactName"));
	}

	@Test
	public void aContactWithoutANameIsListedAndOneWithoutANumberLoadedWithoutOne() throws Exception {
		// Stored with a name and no numbers.
		storeContact("Nobody", null);
		Contact nameless = new Contact();
		nameless.setFullName("");
		ContactNumber number = new ContactNumber();
		number.setAddress(newNumber());
		number.setOyeUserId("nameless");
		nameless.addNumber(number);
		ContactManager.getInstance().saveContacts(Collections.singletonList(nameless), false);
		// The fragment is hosted alone, without MainActivity's menu flow.
		ContactsFragment people = host(new ContactsFragment());

		// Of the two stored contacts, only one row is listed.
		assertEquals(1, people.adapter.getCount());
		for (Contact stored : ContactManager.getInstance().loadAllContacts()) {
			assertEquals("Nobody".equals(stored.getFullName()) ? 0 : 1, stored.getNumbers().size());
		}
	}

	@Test
	public void anInvitePickedFromTheAddressBookReachesTheServer() throws Exception {
		final String number = newNumber();
		long dana = addDeviceContact("Dana Lee", null, national(number));
		ContactsFragment people = host(new ContactsFragment());

		shadowOf(people.getActivity()).clickMenuItem(R.id.contacts_menu_invite);
		Intent pick = shadowOf(people.getActivity()).getNextStartedActivity();
		assertEquals(ContactsContract.Contacts.CONTENT_TYPE, pick.getType());
		shadowOf(people.getActivity()).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, dana)));
		// The invite is posted asynchronously. It is keyed by the number as newNumber() gave it,
		// not the national form stored on the device.
		waitFor(() -> where("Invite-mobile", number).length() > 0);
		JSONObject invite = where("Invite-mobile", number).getJSONObject(0);
		assertEquals("Dana Lee " + me.getOyeUserId(), invite.getString("Invite-name") + " " + invite.getString("Invite-invitedBy"));
	}

	@Test
	public void menuOpensTheNewGroupAndNewBroadcastListScreens() throws Exception {
		ContactsFragment people = host(new ContactsFragment());

		shadowOf(people.getActivity()).clickMenuItem(R.id.contacts_menu_new_group);
		Intent next = shadowOf(people.getActivity()).getNextStartedActivity();
		assertEquals(CreateNewGroup.class.getName(), next.getComponent().getClassName());
		// Setting the screen up from the captured intent checks that it can start from what the
		// menu sends.
		Robolectric.buildActivity(CreateNewGroup.class, next).setup();
		shadowOf(people.getActivity()).clickMenuItem(R.id.contacts_menu_new_broadcast_list);
		next = shadowOf(people.getActivity()).getNextStartedActivity();
		assertEquals(CreateNewBroadcastList.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(CreateNewBroadcastList.class, next).setup();
	}
}
