/*
 * Drives the profile screens against the back-end stub and a real XMPP server. Before each test, a
 * contact account logs in and records the body of every message it receives, and a UserProfile
 * with a photo file and that contact becomes the session. open() starts MainActivity, hands
 * MConnManager the user's own connection and opens the profile through the drawer. One test edits
 * the profile and presses Done; the other picks a photo. Each then waits until the contact,
 * UserStore and the back end all show the new value. After each test both connections are closed.
 */
package com.galnetra.yip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.utils.ServerConfig;
import com.syverio.messaging.MConnManager;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The profile screens against the back-end stub and prosody. The user's own XMPP connection is
 * made here and handed to MConnManager (its connect/login is another issue's); a contact logged
 * in here receives what the screens publish.
 */
@Config(shadows = ShadowFileImageDecoder.class)
public class UserProfileFullScreenTest extends YipTestCase {

	private UserProfile user;
	private XMPPTCPConnection contact;
	/**
	 * A copy-on-write list, because Smack's listener thread adds to it while waitFor polls it from
	 * the test thread.
	 */
	private final List<String> received = new CopyOnWriteArrayList<String>();

	@Before
	public void logInUserAndContact() throws Exception {
		// The nanoTime suffix gives each run ids, a mobile and records that no earlier run used.
		String contactId = "78" + System.nanoTime();
		contact = xmpp(contactId);
		// Only message stanzas reach the listener, so the cast to Message holds.
		contact.addAsyncStanzaListener(s -> received.add(((Message) s).getBody()), StanzaTypeFilter.MESSAGE);
		user = new UserProfile();
		user.setOyeUserId("77" + System.nanoTime());
		user.setFullName("Ann Lee");
		// The modulo keeps at most seven digits after "+1555".
		user.setMobile("+1555" + System.nanoTime() % 10000000);
		user.setStatus("at work");
		user.setGender("Female");
		user.setSunSign("Leo");
		user.setRelationshipStatus("Single");
		user.setPhotoUri(Uri.fromFile(image("me.png", Color.RED)).toString());
		Contact friend = new Contact();
		friend.setOyeUserIds(Arrays.asList(contactId));
		// The friend carries the contact's id, so whatever the screen publishes to contacts
		// reaches the connection listening above.
		user.getContacts().add(friend);
		app.setSession(user);
	}

	@After
	public void logOut() {
		contact.disconnect();
		// Null when open() never ran or failed before handing over the connection.
		if (MConnManager.connection != null) {
			MConnManager.connection.disconnect();
		}
	}

	@Test
	public void profileShowsTheUserAndDoneSavesUploadsAndPublishesTheStatus() throws Exception {
		UserProfileFullScreen screen = open();
		((ViewGroup) screen.findViewById(R.id.userid).getParent()).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Ann Lee", text(screen, R.id.fsp_user_name));
		assertEquals("at work", text(screen, R.id.fsp_status_name));
		assertEquals("Female", text(screen, R.id.fsp_user_gender));
		assertEquals("Leo", text(screen, R.id.fsp_user_sunsign));
		assertEquals("Single", text(screen, R.id.fsp_user_rel_status));
		// A width of 8 shows the photo file was decoded into the view; ShadowFileImageDecoder in
		// the Config lets a file uri decode here.
		assertEquals(8, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.fsp_user_image)).getDrawable()).getBitmap().getWidth());

		ShadowActivity shadow = shadowOf(screen);
		assertTrue(shadow.clickMenuItem(R.id.settings_profile_edit_btn));
		// Displayed child 1 is the editing side; after Done the same switcher is back at 0.
		assertEquals(1, ((ViewSwitcher) screen.findViewById(R.id.fsp_status_switcher)).getDisplayedChild());
		assertEquals("Ann Lee", ((EditText) screen.findViewById(R.id.fsp_user_name_edittext)).getText().toString());
		// A status unique to this run, so an older message or back-end value cannot satisfy the
		// wait below.
		final String status = "off " + System.nanoTime();
		((EditText) screen.findViewById(R.id.fsp_user_name_edittext)).setText("Ann Lee-Smith");
		((EditText) screen.findViewById(R.id.fsp_status_edittext)).setText(status);
		((Spinner) screen.findViewById(R.id.fsp_user_gender_edittext)).setSelection(1);
		((Spinner) screen.findViewById(R.id.fsp_user_sunsign_edittext)).setSelection(1);
		((Spinner) screen.findViewById(R.id.fsp_user_rel_status_edittext)).setSelection(0);
		// The spinner positions set above come out as Male, Aries and Single, which the
		// stored-profile check confirms.
		shadow.clickMenuItem(R.id.settings_profile_done_btn);

		assertEquals(0, ((ViewSwitcher) screen.findViewById(R.id.fsp_status_switcher)).getDisplayedChild());
		assertEquals("Ann Lee-Smith", text(screen, R.id.fsp_user_name));
		assertEquals("Male", text(screen, R.id.fsp_user_gender));
		assertEquals("Single", text(screen, R.id.fsp_user_rel_status));
		UserProfile stored = com.galnetra.yip.persistence.UserStore.getInstance().getAll().get(0);
		assertEquals(Arrays.asList("Ann Lee-Smith", status, "Male", "Aries", "Single"), Arrays.asList(stored.getFullName(),
				stored.getStatus(), stored.getGender(), stored.getSunSign(), stored.getRelationshipStatus()));
		// Publishing to contacts and saving to the back end finish off the main thread, so the
		// test polls until both have happened.
		waitFor(() -> received.contains("YIPCMD-CONTACT-4-" + status) && status.equals(backEndUser().optString("status")));
		assertEquals("Ann Lee-Smith", backEndUser().getString("fullname"));
		assertEquals("Aries", backEndUser().getString("sunsign"));
	}

	@Test
	public void aPickedPhotoIsUploadedKeptInTheProfileAndToldToContacts() throws Exception {
		// open() first, for MainActivity and the user's connection; the screen built below then
		// stands for one the system restores.
		open();
		// The screen as the system restores it, before the main screen has set the profile again.
		MConnManager.currentUser = null;
		UserProfileFullScreen screen = Robolectric.buildActivity(UserProfileFullScreen.class).setup().get();
		MConnManager.currentUser = user;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.findViewById(R.id.userid).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		// The pick must use request code 1, and the result is returned with the same intent.
		assertEquals(1, pick.requestCode);
		File photo = image("picked.png", Color.BLUE);
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		// Polls until the upload has given a photo id, the contact has been told that id and the
		// back end holds it.
		waitFor(() -> user.getOyePhotoId() != null && received.contains("YIPCMD-CONTACT-3-" + user.getOyePhotoId())
				&& user.getOyePhotoId().equals(backEndUser().optString("oyephotoid")));
		assertEquals(Uri.fromFile(photo).toString(), user.getPhotoUri());
		// The resource server serves back exactly the picked file's bytes under the new id.
		assertArrayEquals(Stub.read(new java.io.FileInputStream(photo)),
				Stub.read(new java.net.URL(ServerConfig.resourceUrl + user.getOyePhotoId()).openStream()));
		assertEquals(Uri.fromFile(photo).toString(), com.galnetra.yip.persistence.UserStore.getInstance().getAll().get(0).getPhotoUri());
	}

	/** The drawer's profile row, as the user opens it; the user's XMPP connection is up. */
	private UserProfileFullScreen open() throws Exception {
		MainActivity main = Stub.startMain();
		MConnManager.connection = xmpp(user.getOyeUserId());
		main.onDrawerItemSelected(0);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(UserProfileFullScreen.class, intent).setup().get();
	}

	/**
	 * HttpURLConnection throws FileNotFoundException on a 404, which means the user record is not
	 * there yet. The empty object makes optString return "", so a waitFor on it keeps polling.
	 */
	private JSONObject backEndUser() throws Exception {
		try {
			return Stub.call(ServerConfig.baseUrl + "/api/get/User/" + user.getOyeUserId(), null).getJSONObject("data");
		} catch (java.io.FileNotFoundException notYet) {
			return new JSONObject();
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

}
