/*
 * Robolectric tests that open ContactDetailFragment from MainActivity's PEOPLE list and check what
 * its taps and menu items lead to. Each test stores a contact before startMain(), and then open()
 * taps the first row. The tests check the intents the activity starts, the arguments of the
 * ChatFragment that opens and the commands sentTo() records for a user id. They also check what
 * ends up in the location, password and block stores.
 */
package com.galnetra.yip.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.galnetra.yip.ContactIconFullViewActivity;
import com.galnetra.yip.MainActivity;
import com.galnetra.yip.R;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.persistence.BlockedUser;
import com.galnetra.yip.persistence.BlockedUserRepository;
import com.galnetra.yip.persistence.LocationAccessStore;
import com.galnetra.yip.persistence.SecPassStore;
import com.galnetra.yip.persistence.UserLocationAccess;
import com.galnetra.yip.persistence.UserSecPass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

public class ContactDetailFragmentTest extends PeopleTestCase {

	/**
	 * A fresh pair of numbers for each test instance, so numbers from other tests cannot match
	 * this contact.
	 */
	private final String mobile = newNumber();
	private final String landline = newNumber();

	@Test
	public void detailDialsANumberOpensTheChatAndShowsTheFullPhoto() throws Exception {
		// A 200x150 PNG is written so that the full-view activity's drawable size can later be
		// checked against the stored photo.
		File photo = new File(app.getFilesDir(), "bob.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		storeContact("Bob Stone", Uri.fromFile(photo).toString(), mobile, "bob", landline, null);
		MainActivity main = startMain();
		ContactDetailFragment detail = open(main);

		ListView numbers = (ListView) detail.getView().findViewById(R.id.contact_comms_list);
		// The landline row is index 1 and was stored with a null user id, so it is expected to
		// show no message icon.
		assertEquals(View.INVISIBLE, numbers.getChildAt(1).findViewById(R.id.fcdci_call_oye_message_icon).getVisibility());
		numbers.getChildAt(1).findViewById(R.id.fcdci_call_icon).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		// Joining action and data checks both in one assert: a dial (not call) intent to the
		// landline's tel: URI.
		assertEquals(Intent.ACTION_DIAL + " tel:" + landline, dial.getAction() + " " + dial.getData());

		detail.getView().findViewById(R.id.contact_image).performClick();
		Intent full = shadowOf(main).getNextStartedActivity();
		// The photo activity is built from the captured intent, so it must find the photo through
		// that intent alone.
		ContactIconFullViewActivity photoView = Robolectric.buildActivity(ContactIconFullViewActivity.class, full)
				.setup().get();
		Drawable shown = ((ImageView) photoView.findViewById(R.id.contact_icon_full_view_image)).getDrawable();
		assertEquals("200x150", shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight());

		numbers.getChildAt(0).findViewById(R.id.fcdci_call_oye_message_icon).performClick();
		// The tap only schedules the fragment change, so the looper is idled before the chat
		// fragment is looked up.
		ShadowLooper.idleMainLooper();
		ChatFragment chat = (ChatFragment) find(main, ChatFragment.class);
		assertEquals("bob Bob Stone", chat.getArguments().getString("userid") + " "
				+ chat.getArguments().getString("shownContactName"));
	}

	@Test
	public void detailSendsShareLocationLocationRequestPasswordAndBlocks() throws Exception {
		storeContact("Bob Stone", null, mobile, "bob", landline, null);
		// A grant from bob to me with sharing allowed, stored before the app and activity start.
		UserLocationAccess allowed = new UserLocationAccess();
		allowed.setFromUserId("bob");
		allowed.setToUserId(me.getOyeUserId());
		allowed.setLocationShareAllowed(true);
		LocationAccessStore.getInstance().save(allowed, false);
		startApp();
		MainActivity main = startMain();
		ContactDetailFragment detail = open(main);

		((CheckBox) detail.getView().findViewById(R.id.contact_sharelocation)).setChecked(true);
		// Ticking the box is enough to persist the flag on the stored contact, with no save
		// button.
		assertTrue(ContactManager.getInstance().loadAllContacts().get(0).isShareLocation());
		detail.getView().findViewById(R.id.contact_getLocation_button).performClick();
		assertEquals(View.VISIBLE, main.locationView.getVisibility());
		shadowOf(main).clickMenuItem(R.id.contactDetail_menu_secPass);
		// The password field is read from passwordDialogView, which the fragment keeps, not from
		// the dialog's own views.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) detail.passwordDialogView.findViewById(R.id.contact_sec_password_field)).setText("s3cret");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Order matters: the share command and its text come from the checkbox, the location
		// request comes from the button, and the password command comes last.
		assertEquals(Arrays.asList("YIPCMD-CONTACT-9-true", "Me has given the permission to access his location.",
				"YIPCMD-GETLOC-" + me.getOyeUserId(), "YIPCMD-CONTACT-5-s3cret"), sentTo("bob"));
		// One queued job per message sent to bob.
		assertEquals(4, xmppJobs.size());
		UserSecPass pass = SecPassStore.getInstance().getAll().get(0);
		assertEquals(me.getOyeUserId() + " bob s3cret", pass.getFromUserId() + " " + pass.getToUserId() + " "
				+ pass.getHashedPassword());

		// The same menu item toggles: the first tap blocks bob with his mobile, the second removes
		// the entry.
		shadowOf(main).clickMenuItem(R.id.contactDetail_menu_blockUnblock);
		List<BlockedUser> blocked = BlockedUserRepository.getInstance().getAll();
		assertEquals("bob " + mobile, blocked.get(0).getBlockedOyeUserId() + " " + blocked.get(0).getBlockedNumber());
		shadowOf(main).clickMenuItem(R.id.contactDetail_menu_blockUnblock);
		assertEquals(0, BlockedUserRepository.getInstance().getAll().size());

		// the location asked of the number that granted it, here the second
		detail.contact.getNumbers().get(0).setOyeUserId("bobwork");
		detail.contact.getNumbers().get(1).setOyeUserId("bob");
		detail.getView().findViewById(R.id.contact_getLocation_button).performClick();
		assertEquals("YIPCMD-GETLOC-" + me.getOyeUserId(), sentTo("bob").get(sentTo("bob").size() - 1));
		assertEquals(0, sentTo("bobwork").size());
	}

	/** A tap on the contact's row in the PEOPLE list. */
	private static ContactDetailFragment open(MainActivity main) {
		ContactsFragment people = people(main);
		people.listView.performItemClick(null, 0, 0);
		// Idled so the replace done by the item click is committed before find() looks for the
		// detail fragment.
		ShadowLooper.idleMainLooper();
		return (ContactDetailFragment) find(main, ContactDetailFragment.class);
	}
}
