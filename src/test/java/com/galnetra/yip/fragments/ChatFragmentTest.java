/*
 * Exercises the conversation screen end to end over a live XMPP server, with a second plain
 * connection acting as the peer. Incoming stanzas land in the message store and reach the list
 * through the activity's cursor, and outgoing ones are read back from packet collectors opened on
 * the peer's connection. The private helpers drive the UI as a user would: they lay out rows, open
 * a row's context menu, choose options-menu entries, answer the activities the chat starts and
 * fill the contact, date and time pickers. Each step idles the main looper so the work it posts
 * runs before the next assertion.
 */
package com.galnetra.yip.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetra.yip.CreateNewGroup;
import com.galnetra.yip.FullScreenContentView;
import com.galnetra.yip.MainActivity;
import com.galnetra.yip.XmppTestCase;
import com.galnetra.yip.R;
import com.galnetra.yip.Stub;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.contacts.ContactNumber;
import com.galnetra.yip.persistence.BlockedUserRepository;
import com.galnetra.yip.persistence.LocationAccessStore;
import com.galnetra.yip.persistence.SecPassStore;
import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.usergroup.UserGroupManager;
import com.galnetra.yip.utils.ServerConfig;
import com.syverio.adapter.ContactAdapter;
import com.syverio.messaging.ChatMessage;
import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MFetchAddress;
import com.syverio.messaging.MessageStore;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The conversation screen (ChatFragment in MainActivity) and the ALARM tab's schedule mode, with
 * Bob's side on a plain XMPP connection.
 */
public class ChatFragmentTest extends XmppTestCase {

	/** The list row at this position, laid out. */
	private View row(int position) {
		ListView list = activity.chatList;
		// Idling first lets pending cursor changes reach the list. Nothing draws under
		// Robolectric, so without the explicit measure and layout the list would have no children.
		ShadowLooper.idleMainLooper();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		// A 4000-pixel height lets every row of these short conversations lay out at once, and the
		// child index is shifted by the first visible position.
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private TextView text(int position) {
		return (TextView) row(position).findViewById(R.id.message_text);
	}

	/** Long-presses the row and picks the context menu entry of that index. */
	private void contextMenu(int position, int entry) {
		View row = row(position);
		// The list builds the row's context menu, and the menu is found as the latest alert
		// dialog. The entry is then chosen by index, and the idle that follows runs the work of
		// that entry.
		activity.chatList.showContextMenuForChild(row);
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		menu.clickOnItem(entry);
		ShadowLooper.idleMainLooper();
	}

	private static AlertDialog dialog() {
		// Every dialog helper reads the newest alert dialog, so each call must come right after
		// the dialog it means is shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Picks the options menu entry of this id in the chat, as the action bar does. */
	private void menu(ChatFragment chat, int id) {
		// A fresh MenuBuilder filled by the chat's own onCreateOptionsMenu stands in for the
		// action bar's menu. The selection then goes through the activity's onMenuItemSelected
		// with the options-panel feature id.
		MenuBuilder menu = new MenuBuilder(activity);
		chat.onCreateOptionsMenu(menu, activity.getMenuInflater());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Opens the attach grid, ticks "add caption" if asked, taps the cell and gives back the
	 * intent the chat started (the chooser's own intent inside).
	 */
	private Intent attach(ChatFragment chat, int cell, boolean caption) {
		menu(chat, R.id.menu_chat_insert_options);
		Dialog grid = ShadowDialog.getLatestDialog();
		if (caption) {
			// The caption box is ticked before the cell is tapped, so the choice already applies
			// when the cell starts its activity.
			grid.findViewById(R.id.addCaptionCheckbox).performClick();
		}
		GridView cells = (GridView) grid.findViewById(R.id.insertchatoptions);
		// The adapter builds the cell's view so that performItemClick gets a real child to report.
		cells.performItemClick(cells.getAdapter().getView(cell, null, cells), cell, cell);
		ShadowLooper.idleMainLooper();
		// Cell 5 opens a text dialog instead of starting an activity, as the article step shows,
		// so there is nothing to peek and null is returned.
		if (cell == 5) {
			return null;
		}
		// Peeking leaves the started activity queued, so that result can still take it off and
		// answer it.
		IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
		// The chat starts a chooser; the pick or capture intent itself travels inside it as
		// EXTRA_INTENT.
		return started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Answers the activity the chat started last. */
	private void result(Intent data) {
		// The answer is delivered against the intent the chat started, with RESULT_OK. Captures
		// pass null data because the file was already written to the uri the chat chose.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		ShadowLooper.idleMainLooper();
	}

	private File file(String name, byte[] bytes) throws Exception {
		File file = new File(app.getCacheDir(), name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	/** Ticks the contacts of these names in the contact picker shown and presses its Yes. */
	private void pick(String... names) {
		ShadowLooper.idleMainLooper();
		// Idling shows the picker. Its view is a ListView backed by a ContactAdapter, and each
		// contact whose name is listed gets its checkbox clicked before Yes confirms the choice.
		ListView list = (ListView) shadowOf(dialog()).getView();
		ContactAdapter contacts = (ContactAdapter) list.getAdapter();
		for (int i = 0; i < contacts.getCount(); i++) {
			if (Arrays.asList(names).contains(contacts.getContact(i).getName())) {
				contacts.getView(i, null, list).findViewById(R.id.contact_Checkbox).performClick();
			}
		}
		press(DialogInterface.BUTTON_POSITIVE);
	}

	private List<String> shownTexts() {
		List<String> texts = new ArrayList<String>();
		// Reads the text of every row in the activity's current cursor, so a search filter shows
		// up as fewer entries.
		for (ChatMessage message : rows(activity.messageCursor)) {
			texts.add(message.getMessage());
		}
		return texts;
	}

	@Test
	public void theConversationShowsItsDaysSentStateAndSmileysAndIsSearched() throws Exception {
		start();
		// The collector is opened before the app sends anything, so every later stanza to the peer
		// is caught in order.
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		// Two days back is 172,800,000 ms, so this message's day header must differ from today's.
		Date before = new Date(System.currentTimeMillis() - 2 * 86400000L);
		Message old = fromBob("Hello Ann :-)");
		// The delay stamp marks the message as sent at that earlier time, and the first row's
		// header is checked against it.
		old.addExtension(new DelayInformation(before));
		bob.sendStanza(old);
		waitFor(() -> MainActivity.chatHistory.size() == 1);
		// opened from the CHATS list
		ListView chats = (ListView) activity.findViewById(R.id.chat_history);
		// The conversation is opened from the CHATS list, and running pending transactions makes
		// the chat fragment available at once.
		chats.performItemClick(chats.getAdapter().getView(0, null, chats), 0, 0);
		activity.getSupportFragmentManager().executePendingTransactions();
		ChatFragment chat = activity.chatFragment;
		assertEquals(1, rows(activity.messageCursor).size());
		bob.sendStanza(fromBob("Lunch today?"));
		waitFor(() -> rows(activity.messageCursor).size() == 2);
		send("Lunch at one");
		// The receipt is built for the stanza the app just sent, and it turns that row's status
		// into RECEIVED.
		bob.sendStanza(DeliveryReceiptManager.receiptMessageFor(next(toBob)));
		waitFor(() -> rows(activity.messageCursor).size() == 3
				&& "RECEIVED".equals(rows(activity.messageCursor).get(2).getStatus()));

		// Headers appear where the day changes: the old message shows its own day, the first
		// message of today shows today's day, and the next row of the same day has no header. The
		// format "MMM dd" gives text such as "Mar 05".
		TextView day = (TextView) row(0).findViewById(R.id.message_item_when_header);
		assertEquals(new SimpleDateFormat("MMM dd").format(before), day.getText().toString());
		day = (TextView) row(1).findViewById(R.id.message_item_when_header);
		assertEquals(new SimpleDateFormat("MMM dd").format(new Date()), day.getText().toString());
		assertNull(row(2).findViewById(R.id.message_item_when_header));
		// The smiley characters stay in the text and one image span is laid over them.
		Spanned hello = (Spanned) text(0).getText();
		assertTrue(hello.toString(), hello.toString().startsWith("Hello Ann :-)"));
		assertEquals(1, hello.getSpans(0, hello.length(), ImageSpan.class).length);
		// Incoming rows sit on the left with no state suffix, and the app's own row sits on the
		// right and ends with its delivery state.
		assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) text(1).getLayoutParams()).gravity);
		assertFalse(text(1).getText().toString(), text(1).getText().toString().contains("..."));
		assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) text(2).getLayoutParams()).gravity);
		assertTrue(text(2).getText().toString(), text(2).getText().toString().endsWith("...received"));

		// The search view comes from the chat's own menu. The lowercase query matches both
		// capitalised lunch messages, and clearing it brings all three rows back.
		MenuBuilder menu = new MenuBuilder(activity);
		chat.onCreateOptionsMenu(menu, activity.getMenuInflater());
		SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.chat_detail_menu_search_btn));
		search.setQuery("lunch", false);
		waitFor(() -> activity.chatList.getCount() == 2);
		assertEquals(Arrays.asList("Lunch today?", "Lunch at one"), shownTexts());
		search.setQuery("", false);
		waitFor(() -> activity.chatList.getCount() == 3);
	}

	@Test
	public void sentMessagesAreEditedDeletedCaptionedAndForwarded() throws Exception {
		start();
		ChatFragment chat = openChat();
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		send("Lunch at one");
		// The sent stanza's id is what the edit and delete commands below refer to.
		String sentId = next(toBob).getStanzaId();
		bob.sendStanza(fromBob("See you"));
		waitFor(() -> rows(activity.messageCursor).size() == 2);

		// Context entry 7 on the app's own message puts its text back in the input. The next send
		// then goes out as an edit of that stanza instead of as a new message.
		contextMenu(0, 7);
		EditText field = (EditText) chat.getView().findViewById(R.id.chat_message);
		assertEquals("Lunch at one", field.getText().toString());
		send("Lunch at two");
		assertEquals("OYEEDT-" + sentId + "/Lunch at two", next(toBob).getBody());
		assertEquals("Lunch at two", shownTexts().get(0));

		// Entry 5 opens a caption dialog whose whole view is the text field.
		contextMenu(0, 5);
		((EditText) shadowOf(dialog()).getView()).setText("our lunch");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("our lunch", rows(activity.messageCursor).get(0).getCaption());
		assertTrue(text(0).getText().toString(), text(0).getText().toString().contains("our lunch"));

		// A third registered account and a stored contact carrying its id. Reloading the contacts
		// makes the forward picker list that contact.
		String carolId = newId();
		XMPPTCPConnection carol = register(carolId);
		PacketCollector toCarol = carol.createPacketCollector(new StanzaTypeFilter(Message.class));
		Contact contact = new Contact();
		contact.setFullName("Carol");
		ContactNumber number = new ContactNumber();
		number.setOyeUserId(carolId);
		contact.addNumber(number);
		ContactManager.getInstance().saveContact(contact);
		ContactManager.getInstance().loadAllContacts();
		// Entry 0 on the received row forwards it. The forwarded copy also starts a stored
		// conversation with the new contact.
		contextMenu(1, 0);
		pick("Carol");
		assertEquals("See you", next(toCarol).getBody());
		assertEquals("See you", conversation(carolId).get(0).getMessage());

		// Entry 6 deletes the app's own message. The peer gets the delete command for the same
		// stanza id, and the local conversation keeps only the received row.
		contextMenu(0, 6);
		assertEquals("Delete Message", shadowOf(dialog()).getTitle().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("OYEDEL-" + sentId, next(toBob).getBody());
		waitFor(() -> conversation(bobId).size() == 1);
		assertEquals(Arrays.asList("See you"), shownTexts());
		// Entry 1, confirmed, empties the conversation. The empty collector shows that clearing
		// sends nothing to the peer.
		contextMenu(0, 1);
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> conversation(bobId).isEmpty() && activity.chatList.getCount() == 0);
		assertNull(toBob.pollResult());
	}

	@Test
	public void mediaIsAttachedWithCaptionsSentDownloadedAndShownFullScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WallTestCase.mediaScanner();
		start();
		ChatFragment chat = openChat();
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		File photo = file("IMAGE_1.png", Stub.png(Color.RED));
		// Cell 0 picks an image and had the caption box ticked, so a caption dialog follows the
		// pick.
		assertEquals(Intent.ACTION_PICK, attach(chat, 0, true).getAction());
		result(new Intent().setData(Uri.fromFile(photo)));
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.caption_message)).setText("at the beach");
		press(DialogInterface.BUTTON_POSITIVE);
		Message sent = next(toBob);
		// The body is the prefix followed by 24 lowercase hex digits, and the caption travels in
		// the body kept under the "YIP" language.
		assertTrue(sent.getBody(), sent.getBody().matches("rURL[0-9a-f]{24}"));
		assertTrue(sent.getBody("YIP"), sent.getBody("YIP").contains("/at the beach:"));
		assertEquals("at the beach", conversation(bobId).get(0).getCaption());

		// Cell 1 picks a video. Video bodies carry the V prefix, the id and a size part.
		assertEquals("video/*", attach(chat, 1, false).getType());
		result(new Intent().setData(Uri.fromFile(file("VID_1.mp4", "video bytes".getBytes("UTF-8")))));
		assertTrue(next(toBob).getBody().matches("rURLV[0-9a-f]{24}rSize.+"));

		// Cell 2 captures a photo to the uri the chat placed in EXTRA_OUTPUT. The test writes the
		// image there itself and answers with no data.
		Uri shot = attach(chat, 2, true).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(shot.getPath()).toPath(), Stub.png(Color.BLUE));
		result(null);
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.caption_message)).setText("my desk");
		press(DialogInterface.BUTTON_POSITIVE);
		sent = next(toBob);
		assertTrue(sent.getBody(), sent.getBody().matches("rURL[0-9a-f]{24}"));
		assertTrue(sent.getBody("YIP"), sent.getBody("YIP").contains("/my desk:"));
		assertEquals("my desk", conversation(bobId).get(2).getCaption());

		// Cell 3 records a video the same way, and no caption dialog comes before the confirm.
		Uri clip = attach(chat, 3, false).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(clip.getPath()).toPath(), "recorded video".getBytes("UTF-8"));
		result(null);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(next(toBob).getBody().matches("rURLV[0-9a-f]{24}rSize.+"));

		// Cell 4 records sound. The stored message at index 4 is then marked AUDIO.
		assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, attach(chat, 4, false).getAction());
		result(new Intent().setData(Uri.fromFile(file("AUD_1.3gp", "voice".getBytes("UTF-8")))));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(next(toBob).getBody().matches("rURLV[0-9a-f]{24}rSize.+"));
		waitFor(() -> "AUDIO".equals(conversation(bobId).get(4).getMessageType()));

		// Cell 5 writes an article, which goes out as plain text.
		attach(chat, 5, false);
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.article_message)).setText("A long story");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("A long story", next(toBob).getBody());

		String id = Stub.upload("film bytes".getBytes("UTF-8"), "film.mp4");
		// A received video reference is stored as a download placeholder. The 0.5 size in the
		// blocking test below is fetched without being asked.
		bob.sendStanza(fromBob("rURLV" + id + "rSize5.0"));
		waitFor(() -> conversation(bobId).size() == 7);
		assertEquals("lURL-DOWNLOAD", conversation(bobId).get(6).getMessage());
		// Entry 3 fetches the file. The store changes first and then the list's cursor, and
		// dropping the first four characters leaves a file uri.
		contextMenu(6, 3);
		waitFor(() -> conversation(bobId).get(6).getMessage().startsWith("lURLfile:"));
		waitFor(() -> rows(activity.messageCursor).get(6).getMessage().startsWith("lURLfile:"));
		File film = new File(Uri.parse(conversation(bobId).get(6).getMessage().substring(4)).getPath());
		assertEquals("film bytes", new String(Files.readAllBytes(film.toPath()), "UTF-8"));

		// Tapping the first image opens the full-screen pager at that image. The conversation
		// holds two images, the picked photo and the camera shot, and the pager has two pages.
		activity.chatList.performItemClick(row(0), 0, activity.chatList.getItemIdAtPosition(0));
		Intent full = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullScreenContentView.class.getName(), full.getComponent().getClassName());
		FullScreenContentView screen = Robolectric.buildActivity(FullScreenContentView.class, full).setup().get();
		ViewPager pages = (ViewPager) screen.findViewById(R.id.pager);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(0, pages.getCurrentItem());
		assertNotNull(((ImageView) pages.getChildAt(0)).getDrawable());
		// A video row is handed to another app through ACTION_VIEW.
		activity.chatList.performItemClick(row(1), 1, activity.chatList.getItemIdAtPosition(1));
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());

		// a row view that showed a download, bound again to the audio, the text and a video to fetch
		ChatMessage fetched = conversation(bobId).get(6);
		// The downloading state is saved and read into a cursor positioned at that row before the
		// placeholder is saved back. The second cursor then sees the restored rows.
		fetched.setMessage("lURL-DOWNLOADING");
		MessageStore.getInstance().saveMessage(fetched);
		Cursor downloading = MessageStore.getInstance().getConversationCursor(bobId);
		downloading.moveToPosition(6);
		fetched.setMessage("lURL-DOWNLOAD");
		MessageStore.getInstance().saveMessage(fetched);
		Cursor after = MessageStore.getInstance().getConversationCursor(bobId);
		// One view, built in the downloading state, is bound in turn to the audio, article and
		// video rows. Each rebind must show the text again and hide the progress left by the
		// previous binding.
		View recycled = activity.messageAdapter.newView(activity, downloading, activity.chatList);
		for (int position : new int[] {4, 5, 6}) {
			activity.messageAdapter.bindView(recycled, activity, downloading);
			assertEquals(View.VISIBLE, recycled.findViewById(R.id.chat_progress).getVisibility());
			after.moveToPosition(position);
			activity.messageAdapter.bindView(recycled, activity, after);
			assertEquals(View.VISIBLE, recycled.findViewById(R.id.message_text).getVisibility());
			assertEquals(View.GONE, recycled.findViewById(R.id.chat_progress).getVisibility());
		}
	}

	@Test
	public void aSecretPasswordIsSetAndSecretMessagesAreSentAndRevealedWithIt() throws Exception {
		start();
		ChatFragment chat = openChat();
		// Bob's secret, before a password was set either way: no password reveals it
		Message hidden = new Message(jid(myId), Message.Type.chat);
		// The extra body follows the app's secret format, with the peer's id just before the shown
		// text.
		hidden.setBody("Guess what");
		hidden.addBody("YIP", "+16660000001/the key is blue/:" + bobId + "_Guess what");
		bob.sendStanza(hidden);
		waitFor(() -> activity.chatList.getCount() == 1);
		// With no password stored on either side, any typed password gives back only the visible
		// text.
		assertEquals("Guess what", reveal(0, "777"));
		// The collector is opened only now, so the first stanza it sees comes from the secret
		// message below.
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		// The first secret message, sent with no password yet, asks for one; the password command
		// reaches the peer before the message does.
		secretMessage(chat, "See you at noon", "at the old mill");
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.contact_sec_password_field)).setText("rose");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("YIPCMD-CONTACT-5-rose", next(toBob).getBody());
		Message secret = next(toBob);
		assertEquals("See you at noon", secret.getBody());
		assertTrue(secret.getBody("YIP"), secret.getBody("YIP").contains("/at the old mill/"));

		// The options menu replaces the password and sends the new one, and the store keeps it as
		// the value it hands back.
		menu(chat, R.id.menu_set_secret_password);
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.contact_sec_password_field)).setText("tulip");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("YIPCMD-CONTACT-5-tulip", next(toBob).getBody());
		assertEquals("tulip", SecPassStore.getInstance().getAll().get(0).getHashedPassword());
		secretMessage(chat, "Lunch?", "in the park");
		assertEquals("Lunch?", next(toBob).getBody());
		// The list has three rows: the incoming secret and the two sent ones.
		waitFor(() -> activity.chatList.getCount() == 3);

		// The current password reveals the hidden text of every sent secret, including one sent
		// under the earlier password, while the earlier password now gives only the visible text.
		assertEquals("at the old mill", reveal(1, "tulip"));
		assertEquals("See you at noon", reveal(1, "rose"));
		assertEquals("in the park", reveal(2, "tulip"));
	}

	/** Writes a secret message from the chat's menu and presses OK. */
	private void secretMessage(ChatFragment chat, String shown, String secret) {
		menu(chat, R.id.menu_chat_sercet_message_options);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.chat_smd_message)).setText(shown);
		((EditText) dialog.findViewById(R.id.chat_smd_sercet_message)).setText(secret);
		dialog.findViewById(R.id.buttonmsgok).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Reveals the secret message of the row with the password; gives the text shown. */
	private String reveal(int position, String password) {
		// Entry 4 asks for the password in a masked field, and the answer dialog's view is a
		// TextView with the result.
		contextMenu(position, 4);
		EditText typed = (EditText) shadowOf(dialog()).getView();
		assertTrue(typed.getTransformationMethod() instanceof PasswordTransformationMethod);
		typed.setText(password);
		press(DialogInterface.BUTTON_POSITIVE);
		return ((TextView) shadowOf(dialog()).getView()).getText().toString();
	}

	@Test
	public void theLocationIsSentAskedForAndGrantedOrRevokedOnARequest() throws Exception {
		start();
		ChatFragment chat = openChat();
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		// Sending the location first registers for updates, so the fix is only simulated once a
		// listener exists.
		menu(chat, R.id.menu_chat_send_location);
		waitFor(() -> !shadowOf(MConnManager.locationManager).getLocationUpdateListeners().isEmpty());
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.85);
		here.setLongitude(2.35);
		here.setTime(System.currentTimeMillis());
		shadowOf(MConnManager.locationManager).simulateLocation(here);
		// The fix starts the address service. Robolectric only records started services, so the
		// test runs the service with the captured intent.
		waitFor(() -> addressFetch() != null);
		Robolectric.buildIntentService(MFetchAddress.class, addressFetch()).create().handleIntent();
		EditText field = (EditText) chat.getView().findViewById(R.id.chat_message);
		// The coordinates land in the input field, and the send button then sends them like any
		// typed text.
		waitFor(() -> field.getText().toString().contains("48.85,2.35"));
		activity.sendOrSchedule(chat.getView().findViewById(R.id.chat_send_button));
		assertTrue(next(toBob).getBody().contains("48.85,2.35"));

		bob.sendStanza(fromBob("Bob requesting the permission to access your location. If you want to allow please enable location sharing in contact details."));
		waitFor(() -> activity.chatList.getCount() == 2);
		// Tapping the peer's request opens a dialog. OK grants access and Cancel revokes it, and
		// each sends the command first and then a notice.
		activity.chatList.performItemClick(row(1), 1, activity.chatList.getItemIdAtPosition(1));
		ShadowDialog.getLatestDialog().findViewById(R.id.textOk).performClick();
		assertEquals("YIPCMD-CONTACT-9-true", next(toBob).getBody());
		assertEquals("Ann has given the permission to access his location.", next(toBob).getBody());
		activity.chatList.performItemClick(row(1), 1, activity.chatList.getItemIdAtPosition(1));
		ShadowDialog.getLatestDialog().findViewById(R.id.textCancel).performClick();
		assertEquals("YIPCMD-CONTACT-9-false", next(toBob).getBody());
		assertEquals("Ann has revoked the  access to get his location.", next(toBob).getBody());

		// The peer's grant is stored. The contact detail's button then asks for the peer's
		// location, naming the app's own user id.
		bob.sendStanza(fromBob("YIPCMD-CONTACT-9-true"));
		waitFor(() -> LocationAccessStore.getInstance().getAll().size() == 1);
		menu(chat, R.id.menu_show_contact_detail);
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.findViewById(R.id.contact_getLocation_button).performClick();
		assertEquals("YIPCMD-GETLOC-" + myId, next(toBob).getBody());
	}

	private Intent addressFetch() {
		// Scans the services started on the application and returns null until the address service
		// is among them, which is what the wait above polls for.
		for (Intent started : shadowOf(app).getAllStartedServices()) {
			if (MFetchAddress.class.getName().equals(started.getComponent().getClassName())) {
				return started;
			}
		}
		return null;
	}

	@Test
	public void theContactIsBlockedAddedShownAndAMessagePutOnTheWall() throws Exception {
		start();
		ChatFragment chat = openChat();
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		String id = Stub.upload("film bytes".getBytes("UTF-8"), "film.mp4");
		bob.sendStanza(fromBob("rURLV" + id + "rSize0.5"));
		// This small video is fetched without being asked, so the row already holds a local file.
		waitFor(() -> activity.chatList.getCount() == 1 && conversation(bobId).get(0).getMessage().startsWith("lURLfile:"));
		String subject = "Our film " + newId();
		// Entry 2 posts the row to the wall under a unique subject, so the query finds exactly one
		// post.
		contextMenu(0, 2);
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.captiontext)).setText(subject);
		press(DialogInterface.BUTTON_POSITIVE);
		JSONObject query = new JSONObject().put("query", new JSONObject().put("where", new JSONArray()
				.put(new JSONObject().put("fieldName", "WallMaster-subj").put("operator", "=").put("value", subject))));
		// The post is made through the back end asynchronously, so the query is repeated until the
		// post appears.
		waitFor(() -> Stub.call(ServerConfig.queryFieldsUrl, query.toString()).getJSONArray("data").length() == 1);
		JSONObject post = Stub.call(ServerConfig.queryFieldsUrl, query.toString()).getJSONArray("data").getJSONObject(0);
		assertEquals(id, post.getString("WallMaster-photoResourceID"));
		assertEquals("1", post.getString("WallMaster-contentType"));

		menu(chat, R.id.menu_show_contact_detail);
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals("Bob", ((TextView) activity.findViewById(R.id.contact_name)).getText().toString());
		activity.getSupportFragmentManager().popBackStackImmediate();

		// Blocking stores the peer. Two later messages, one text and one media, must leave no new
		// row.
		menu(chat, R.id.menu_contact_block);
		assertEquals(bobId, BlockedUserRepository.getInstance().getAll().get(0).getBlockedOyeUserId());
		bob.sendStanza(fromBob("Still there?"));
		bob.sendStanza(fromBob("rURL" + id));
		// An absence cannot be waited for, so the test gives the stanzas a fixed second to arrive
		// and then idles.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertEquals(1, conversation(bobId).size());

		UserGroup team = new UserGroup();
		team.setOyeGroupId(newId());
		team.setGroupName("Team");
		UserGroupManager.getInstance().saveGroupAndSync(team, false);
		// For a group, contact detail opens the group editor with the group's local id and the
		// group flag.
		menu(openChat(team.getOyeGroupId(), "Team(1 people)"), R.id.menu_show_contact_detail);
		Intent group = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreateNewGroup.class.getName(), group.getComponent().getClassName());
		assertEquals(team.getId(), group.getLongExtra("contactID", 0));
		assertTrue(group.getBooleanExtra("isGroup", false));

		// A chat with a number that is no contact offers adding the contact and hides the secret
		// password entry.
		ChatFragment stranger = openChat(newId(), "+44 20 7946 0958");
		MenuBuilder options = new MenuBuilder(activity);
		stranger.onCreateOptionsMenu(options, activity.getMenuInflater());
		assertTrue(options.findItem(R.id.menu_add_to_contact).isVisible());
		assertFalse(options.findItem(R.id.menu_set_secret_password).isVisible());
		menu(stranger, R.id.menu_add_to_contact);
		Intent insert = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("+44 20 7946 0958", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		// The loading flag is raised only after the insert activity answers.
		assertFalse(app.loading);
		result(null);
		assertTrue(app.loading);
	}

	@Test
	public void theAlarmTabSchedulesListsResendsEditsAndDeletesBesideAnOpenConversation() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		openChat();
		// PEOPLE's tab picked under the open chat: the ALARM tab beside it is made, and the CHATS
		// list, left by the tab bar's jump, stays added
		activity.getSupportActionBar().setSelectedNavigationItem(4);
		ShadowLooper.idleMainLooper();
		send("Hi Bob");
		assertEquals("Hi Bob", next(toBob).getBody());
		// Popping the back stack leaves the chat.
		activity.getSupportFragmentManager().popBackStackImmediate();
		// the chat opened from PEOPLE, the ALARM tab alive beside it
		openChat();
		// Entry 0 on a sent row opens a list dialog, and the negative button dismisses it.
		contextMenu(0, 0);
		assertTrue(shadowOf(dialog()).getView() instanceof ListView);
		press(DialogInterface.BUTTON_NEGATIVE);
		// CHATS picked under it: the ALARM tab's view goes, the chat keeps its list
		activity.pager.setCurrentItem(0, false);
		ShadowLooper.idleMainLooper();
		send("Still there?");
		assertEquals("Still there?", next(toBob).getBody());
		// The chat kept its own cursor across the tab switch, so both sent messages are still
		// there.
		assertEquals(2, rows(activity.messageCursor).size());
		activity.pager.setCurrentItem(4, false);
		ShadowLooper.idleMainLooper();
		activity.getSupportFragmentManager().popBackStackImmediate();
		// After the pop, the activity's chat fragment is the ALARM tab's, and that fragment is in
		// schedule mode.
		ChatFragment alarm = activity.chatFragment;
		assertTrue(alarm.scheduleMode);
		// the ALARM tab picked from CHATS in the tab bar: the CHATS list stays added beside it
		activity.pager.setCurrentItem(0, false);
		activity.getSupportActionBar().setSelectedNavigationItem(3);
		ShadowLooper.idleMainLooper();
		assertEquals(alarm.getView().findViewById(R.id.chat_list), activity.chatList);

		// Tomorrow at 10:30. Seconds and milliseconds stay at their current values, so the time is
		// only exact to the minute.
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, 1);
		when.set(Calendar.HOUR_OF_DAY, 10);
		when.set(Calendar.MINUTE, 30);
		schedule(alarm, "Happy birthday", when);
		waitFor(() -> activity.chatList.getCount() == 1);
		ChatMessage later = rows(activity.messageCursor).get(0);
		assertEquals("Happy birthday", later.getMessage());
		assertEquals("FUTURE", later.getStatus());
		// The recipient list is built as each id followed by a comma, so a single recipient still
		// ends in one.
		assertEquals(bobId + ",", later.getSenderList());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// Both times are divided by 60000 to compare whole minutes. For example, 10:30:17 set on
		// the calendar and 10:30:00 from the pickers fall in the same minute.
		assertEquals(when.getTimeInMillis() / 60000, alarms.peekNextScheduledAlarm().getTriggerAtMs() / 60000);

		// Entry 2 captions the scheduled message, and entry 0 loads it back for editing.
		contextMenu(0, 2);
		((EditText) shadowOf(dialog()).getView()).setText("from all of us");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("from all of us", rows(activity.messageCursor).get(0).getCaption());
		contextMenu(0, 0);
		EditText field = (EditText) alarm.getView().findViewById(R.id.chat_message);
		assertEquals("Happy birthday", field.getText().toString());
		when.set(Calendar.MINUTE, 45);
		// Rescheduling to 10:45 replaces the message in place, so the list keeps one row and
		// nothing is sent before the alarm fires.
		schedule(alarm, "Happy birthday Bob", when);
		waitFor(() -> "Happy birthday Bob".equals(rows(activity.messageCursor).get(0).getMessage()));
		assertEquals(1, activity.chatList.getCount());
		assertNull(toBob.pollResult());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		assertEquals("Happy birthday Bob", next(toBob).getBody());

		// An image is scheduled for 10:50. Its row is ready once its original message, the body
		// that will be sent, is filled in.
		attach(alarm, 0, true);
		result(new Intent().setData(Uri.fromFile(file("IMAGE_2.png", Stub.png(Color.GREEN)))));
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.caption_message)).setText("for later");
		press(DialogInterface.BUTTON_POSITIVE);
		when.set(Calendar.MINUTE, 50);
		pickBobAnd(when);
		waitFor(() -> activity.chatList.getCount() == 2 && rows(activity.messageCursor).get(1).getOriginalMessage() != null);
		for (ShadowAlarmManager.ScheduledAlarm set : alarms.getScheduledAlarms()) {
			// Matching by minute fires only this message's alarm among any others still scheduled.
			if (set.getTriggerAtMs() / 60000 == when.getTimeInMillis() / 60000) {
				alarms.fireAlarm(set);
			}
		}
		Message photo = next(toBob);
		assertEquals(rows(activity.messageCursor).get(1).getOriginalMessage(), photo.getBody());
		assertTrue(photo.getBody("YIP"), photo.getBody("YIP").contains("/for later:"));

		// Entry 1, confirmed, deletes the first scheduled row, leaving one future message in the
		// store.
		contextMenu(0, 1);
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> activity.chatList.getCount() == 1);
		assertEquals(1, rows(MessageStore.getInstance().getFutureMessages()).size());
	}

	/** Types the text in the ALARM tab, presses Schedule, picks Bob and the time. */
	private void schedule(ChatFragment alarm, String text, Calendar when) {
		((EditText) alarm.getView().findViewById(R.id.chat_message)).setText(text);
		// In schedule mode the send button starts the contact and time pickers instead of sending.
		activity.sendOrSchedule(alarm.getView().findViewById(R.id.chat_send_button));
		pickBobAnd(when);
	}

	/** Picks Bob in the contact picker shown and the time in the date and time pickers that follow. */
	private void pickBobAnd(Calendar when) {
		// The date picker follows the contact picker, and the time picker follows the date. Idling
		// after each confirm lets the next dialog appear before it is read as the latest.
		pick("Bob");
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
