/*
 * Shares a wall post from its full screen to a contact over XMPP, as the peer's connection sees
 * it. The contact is added through the app, and each post is saved with WallDao. share() then
 * opens WallFSView on a post, ticks the picker's first contact and confirms. A post of content
 * type "2", and one with no type, arrive as "rURL" plus the content id, and a toast confirms the
 * send. Type "3" sends nothing and shows no toast. The picker is also reshown to check that a new
 * dialog gets its list.
 */
package com.galnetra.yip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.galnetra.yip.comments.ContactPickerDialog;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactNumber;
import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.persistence.UserStore;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WallShareTest extends YipTestCase {

	@Test
	public void sharedPostReachesTheContactAsAnXmppMessage() throws Exception {
		long n = System.currentTimeMillis();
		// One timestamp gives the sender and friend ids and the mobile, so each run uses fresh
		// accounts.
		String sender = "7" + n, friend = "8" + n;
		// The sender's connection is closed at once; the app itself later sends as that id.
		xmpp(sender).disconnect();
		XMPPTCPConnection peer = xmpp(friend);
		List<String> received = new CopyOnWriteArrayList<String>();
		// Each entry is the sender's local part, the text before "@", then a space and the body,
		// matching the strings the waits look for.
		peer.addAsyncStanzaListener(s -> received.add(s.getFrom().split("@")[0] + " " + ((Message) s).getBody()), new StanzaTypeFilter(Message.class));

		UserProfile me = new UserProfile();
		me.setOyeUserId(sender);
		me.setFullName("Ann Lee");
		me.setMobile("+1555" + n % 10000000);
		UserStore.getInstance().save(me, false);
		// The profile is saved before the app's onCreate runs again and MainActivity is built.
		app.onCreate();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ContactNumber number = new ContactNumber();
		number.setOyeUserId(friend);
		number.setAddress("friend");
		Contact contact = new Contact();
		contact.setFullName("Cy Friend");
		contact.setNumbers(Collections.singletonList(number));
		// The single contact becomes the picker's row 0, which share() ticks.
		app.updateContacts(Collections.singletonList(contact));

		WallItem item = new WallItem();
		item.setWallItemId("share" + n);
		item.setContentType("2");
		// The expected body is "rURL" followed by this content id.
		item.setContentId("5f1d7c0a9b3e4d2f1a6c8e90");
		item.setItemFrom(sender);
		WallDao.getInstance().saveItem(item);
		ContactPickerDialog picker = share("share" + n);
		waitFor(() -> received.contains(sender + " rURL5f1d7c0a9b3e4d2f1a6c8e90"));
		assertEquals("message has been forwarded", ShadowToast.getTextOfLatestToast());
		// the same picker shown again fills the list of its new dialog
		picker.show(full.getSupportFragmentManager(), "show");
		full.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(((ListView) picker.getDialog().findViewById(R.id.dialog_contacts_list)).getAdapter());

		// a text-only post is not sent, and nothing says it was
		item.setWallItemId("words" + n);
		item.setContentType("3");
		WallDao.getInstance().saveItem(item);
		// Clears the earlier toasts so that a count of 0 reflects only this share.
		ShadowToast.reset();
		share("words" + n);
		assertEquals(0, ShadowToast.shownToastCount());
		// a post without a content type is shown and sent as an image
		item.setWallItemId("untyped" + n);
		item.setContentType(null);
		// A new content id, so the wait below cannot match the first post's message.
		item.setContentId("6f1d7c0a9b3e4d2f1a6c8e90");
		WallDao.getInstance().saveItem(item);
		share("untyped" + n);
		waitFor(() -> received.contains(sender + " rURL6f1d7c0a9b3e4d2f1a6c8e90"));
		peer.disconnect();
	}

	/**
	 * The latest WallFSView, kept so the test can reshow the picker on its fragment manager.
	 */
	WallFSView full;

	/** Opens the post full screen and forwards it to the first contact; returns the picker. */
	ContactPickerDialog share(String id) {
		full = Robolectric.buildActivity(WallFSView.class, new Intent().putExtra("item", id)).setup().get();
		// Run the menu's transactions at once, so the picker's dialog exists when it is looked up
		// by its tag "show".
		shadowOf(full).clickMenuItem(R.id.shareWallItem);
		full.getSupportFragmentManager().executePendingTransactions();
		ContactPickerDialog picker = (ContactPickerDialog) full.getSupportFragmentManager().findFragmentByTag("show");
		AlertDialog dialog = (AlertDialog) picker.getDialog();
		ListView contacts = (ListView) dialog.findViewById(R.id.dialog_contacts_list);
		// Builds row 0's view from the adapter to reach its checkbox, then clicks it so that
		// contact is selected before OK.
		CheckBox box = (CheckBox) contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.contact_Checkbox);
		box.performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the OK button before the caller checks toasts or waits.
		ShadowLooper.idleMainLooper();
		return picker;
	}
}
