/*
 * Exercises MConnManager over a real XMPP server. It covers in-band registration and login, sent
 * and received texts with receipts, sending after a network outage, and contact and group
 * commands. It also covers remote edits and deletes, media, location requests, group rooms,
 * invitations and scheduled sends. Most tests call start() and often openChat() from XmppTestCase,
 * then watch the second connection, bob, through a PacketCollector. They check MessageStore, the
 * open chat's cursor and the stores the commands feed. MConnManager's static fields are read and
 * set directly, so the order of steps inside a test matters.
 */
package com.syverio.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.galnetra.yip.MainActivity;
import com.galnetra.yip.R;
import com.galnetra.yip.Stub;
import com.galnetra.yip.XmppTestCase;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.contacts.ContactNumber;
import com.galnetra.yip.fragments.ChatFragment;
import com.galnetra.yip.persistence.LocationAccessStore;
import com.galnetra.yip.persistence.SecPassStore;
import com.galnetra.yip.persistence.UserLocationAccess;
import com.galnetra.yip.persistence.UserSecPass;
import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.usergroup.UserGroupManager;
import com.galnetra.yip.usergroup.UserGroupMember;
import com.galnetra.yip.utils.ServerConfig;
import com.syverio.scheduler.AlarmReceiver;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Messaging over the real XMPP server (see XmppTestCase).
 */
public class MConnManagerTest extends XmppTestCase {

	/**
	 * Fetches a resource by id from the resource server and returns it as UTF-8 text.
	 */
	private static String download(String id) throws Exception {
		return read(new URL(ServerConfig.resourceUrl + id).openStream());
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		// Copies until read stops returning bytes. At the end of the stream, read returns -1.
		while ((count = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	private static ChatMessage conversationWith(String id) {
		// Scans the conversation list for the entry whose other user is the given id, or returns
		// null.
		for (ChatMessage conversation : MessageStore.getInstance().getConversations()) {
			if (id.equals(conversation.getOtherUserId())) {
				return conversation;
			}
		}
		return null;
	}

	@Test
	public void firstStartRegistersTheNewUserInBandAndLogsIn() throws Exception {
		// A random line number makes the back end see a new user, so this start has to register
		// one.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+1777" + RANDOM.nextInt(10000000));
		ServiceController<MConnManager> service = Robolectric.buildService(MConnManager.class).create();
		Robolectric.buildActivity(MainActivity.class).setup();
		service.startCommand(0, 1);
		// Waits for both the session id from the back end and an authenticated connection.
		waitFor(() -> app.getSession().getOyeUserId() != null && MConnManager.connection != null
				&& MConnManager.connection.isAuthenticated());
		String id = app.getSession().getOyeUserId();
		// The bound user is jid(id) followed by a slash and a resource.
		assertTrue(MConnManager.connection.getUser(), MConnManager.connection.getUser().startsWith(jid(id) + "/"));
		XMPPTCPConnection again = connection();
		// A second connection logs in with the id as both name and password, which proves the
		// account was created in band with those credentials.
		again.login(id, id, "check");
		assertTrue(again.isAuthenticated());
	}

	@Test
	public void aLoginTriedBeforeTheNewAccountExistsLeavesTheRegistrationToLogIn() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+1777" + RANDOM.nextInt(10000000));
		// Holding MConnManager's class monitor makes any code synchronized on it wait until this
		// block ends.
		synchronized (MConnManager.class) {
			// the back end has answered, and the connect thread's steps run before the registration's
			Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> app.getSession().getOyeUserId() != null);
			MConnManager.connect(new Object[] {app.getSession()});
			MConnManager.loginUser(app.getSession());
			// The login tried before the account exists fails and leaves the connection
			// unauthenticated.
			assertFalse(MConnManager.connection.isAuthenticated());
		}
		// Once the monitor is released, the registration logs in by itself.
		waitFor(() -> MConnManager.connection.isAuthenticated());
	}

	@Test
	public void aTextSentToBobIsStoredSentWithItsIdAndMarkedByHisReceipt() throws Exception {
		start();
		openChat();
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		send("Hi Bob");
		Message received = next(toBob);
		assertEquals("Hi Bob", received.getBody());
		// Besides the plain body, the YIP-language body ends with a colon, the sender id, an
		// underscore and the text.
		assertTrue(received.getBody("YIP"), received.getBody("YIP").endsWith(":" + myId + "_Hi Bob"));
		waitFor(() -> "SEND".equals(conversation(bobId).get(0).getStatus()));
		ChatMessage sent = conversation(bobId).get(0);
		// The stored row keeps the stanza id, and the receipt below refers to it.
		assertEquals(received.getStanzaId(), sent.getMessageId());
		assertEquals(myId, sent.getSenderId());

		// A receipt for the received stanza moves the status from SEND to RECEIVED, both in the
		// store and in the open chat's cursor.
		bob.sendStanza(DeliveryReceiptManager.receiptMessageFor(received));
		waitFor(() -> "RECEIVED".equals(rows(activity.messageCursor).get(0).getStatus()));
		List<ChatMessage> shown = rows(activity.messageCursor);
		assertEquals(1, shown.size());
		assertEquals("Hi Bob", shown.get(0).getMessage());
		assertEquals("RECEIVED", conversation(bobId).get(0).getStatus());

		// a first text from someone else, after the send: stored once
		String carolId = newId();
		Message hello = new Message(jid(myId), Message.Type.chat);
		hello.setBody("Hello Ann");
		// The YIP body uses the same layout as a sent one, with the new sender's id after the
		// colon.
		hello.addBody("YIP", "+16660000002/Hello Ann/:" + carolId + "_Hello Ann");
		register(carolId).sendStanza(hello);
		waitFor(() -> conversation(carolId).size() > 0);
		// A second after the first row appears there is still only one, so the text was not stored
		// twice.
		Thread.sleep(1000);
		assertEquals(1, conversation(carolId).size());
	}

	@Test
	public void aTextWrittenWithoutNetworkIsSentAtTheNextStart() throws Exception {
		start();
		openChat();
		ConnectivityManager connectivity = (ConnectivityManager) MConnManager.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(connectivity);
		NetworkInfo up = connectivity.getActiveNetworkInfo();
		// With no active network, the text stays in the store as UNSEND and doesn't go out.
		network.setActiveNetworkInfo(null);
		send("Sorry I missed you");
		assertEquals("UNSEND", conversation(bobId).get(0).getStatus());
		network.setActiveNetworkInfo(up);
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		// Dropping the connection and starting the service again sends the pending text once the
		// network is back.
		MConnManager.connection.disconnect();
		Robolectric.buildService(MConnManager.class).create().startCommand(0, 2);
		assertEquals("Sorry I missed you", next(toBob).getBody());
		waitFor(() -> "SEND".equals(conversation(bobId).get(0).getStatus()));
	}

	@Test
	public void aTextFromBobIsStoredUnreadNotifiedAndShownInTheChatListAndTheOpenChat() throws Exception {
		start();
		bob.sendStanza(fromBob("Hello Ann :-)"));
		waitFor(() -> conversationWith(bobId) != null);
		ChatMessage stored = conversationWith(bobId);
		assertEquals("Hello Ann :-)", stored.getMessage());
		assertEquals(bobId, stored.getSenderId());
		// An incoming text has no status until it is read, and it counts as one new message.
		assertNull(stored.getStatus());
		assertTrue(stored.getMessageTime() > 0);
		assertEquals("Bob", stored.getDisplayName());
		assertEquals(1, stored.getCount());
		assertEquals(1, MessageStore.getInstance().countNewMessages(bobId));
		// The main screen's chat list gets one entry for this conversation.
		waitFor(() -> MainActivity.chatHistory.size() == 1);
		assertEquals("Hello Ann :-)", MainActivity.chatHistory.get(0).getMessage());
		NotificationManager notifications = (NotificationManager) MConnManager.getAppContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).size() == 1);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Bob", shadowOf(shown).getContentTitle().toString());
		assertEquals("Hello Ann :-)", shadowOf(shown).getContentText().toString());
		// A presence from bob sets that entry's presence text.
		bob.sendStanza(new Presence(Presence.Type.available, "Online", 0, Presence.Mode.available));
		waitFor(() -> "Online".equals(MainActivity.chatHistory.get(0).getPresence()));

		openChat();
		bob.sendStanza(fromBob("Are you there?"));
		waitFor(() -> rows(activity.messageCursor).size() == 2);
		activity.messageCursor.moveToLast();
		ChatMessage last = MessageStore.fromCursor(activity.messageCursor);
		assertEquals("Are you there?", last.getMessage());
		// With the chat open, the new text is stored as READ at once.
		assertEquals("READ", last.getStatus());
	}

	@Test
	public void contactAndGroupCommandsSentReachTheOtherSidesStores() throws Exception {
		start();
		String groupId = newId();
		// bob creates the room and submits an empty form, taking the defaults, so the group
		// commands have a room to reach.
		MultiUserChat room = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(groupId + "@" + ServerConfig.mucHost);
		room.create(bob.getUser());
		room.sendConfigurationForm(new Form(DataForm.Type.submit));
		UserGroup team = new UserGroup();
		team.setOyeGroupId(groupId);
		team.setGroupName("Team");
		UserGroupManager.getInstance().saveGroupAndSync(team, false);
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		// Each call goes out as YIPCMD-CONTACT- or YIPCMD-GRP- followed by the code, a dash and
		// the value, as the list below spells out. Contact add uses code 5 and block uses code 9.
		MConnManager.sendContactCommandToAll("Out - back at 5", "4");
		MConnManager.sendContactCommandToAll("5f0c1a2b3c4d5e6f7a8b9c0d", "3");
		MConnManager.sendContactAdd("Rose-bud", bobId);
		MConnManager.sendContactBlock("true", bobId);
		MConnManager.sendGroupCommand(groupId, "Team-2", "8");
		MConnManager.sendGroupCommand(groupId, "6a0c1a2b3c4d5e6f7a8b9c0d", "6");
		List<String> commands = new ArrayList<String>();
		// Collects six commands and echoes each back from bob, as a room message or a direct one,
		// so this side applies the same commands to its own stores.
		while (commands.size() < 6) {
			Message command = next(toBob);
			if (command.getFrom().equals(room.getRoom() + "/" + bob.getUser())) {
				continue; // the room echoes Bob's own
			}
			commands.add(command.getBody());
			// Bob's app applies what it got: the same commands come back from him
			bob.sendStanza(command.getType() == Message.Type.groupchat ? inGroup(room, command.getBody())
					: fromBob(command.getBody()));
		}
		assertEquals(Arrays.asList("YIPCMD-CONTACT-4-Out - back at 5", "YIPCMD-CONTACT-3-5f0c1a2b3c4d5e6f7a8b9c0d",
				"YIPCMD-CONTACT-5-Rose-bud", "YIPCMD-CONTACT-9-true", "YIPCMD-GRP-8-Team-2",
				"YIPCMD-GRP-6-6a0c1a2b3c4d5e6f7a8b9c0d"), commands);

		// Waits for the last effects: one location grant stored and the group's photo id set.
		waitFor(() -> LocationAccessStore.getInstance().getAll().size() == 1
				&& "6a0c1a2b3c4d5e6f7a8b9c0d".equals(UserGroupManager.getInstance().loadAllGroups().get(0).getOyePhotoId()));
		ContactNumber kind = ContactManager.getInstance().loadAllContacts().get(0).getNumbers().get(0);
		// Code 4 set the contact number's status and code 3 its photo id.
		assertEquals("Out - back at 5", kind.getStatus());
		assertEquals("5f0c1a2b3c4d5e6f7a8b9c0d", kind.getOyePhotoId());
		UserSecPass secret = SecPassStore.getInstance().getAll().get(0);
		assertEquals(bobId, secret.getFromUserId());
		assertEquals(myId, secret.getToUserId());
		// The code 5 value is stored as a secret from bob to this user, and the session's list
		// holds it too.
		assertEquals("Rose-bud", secret.getHashedPassword());
		assertEquals(1, app.getSession().getSecPasses().size());
		UserLocationAccess access = LocationAccessStore.getInstance().getAll().get(0);
		assertEquals(bobId, access.getFromUserId());
		// The code 9 command with true is stored as a grant allowing location sharing.
		assertTrue(access.getLocationShareAllowed());
		// Bob's password and grant saved again under their ids, and Carol's beside them
		secret.setHashedPassword("Tulip");
		SecPassStore.getInstance().save(secret, false);
		LocationAccessStore.getInstance().save(access, false);
		UserSecPass carols = new UserSecPass();
		carols.setFromUserId("carol");
		carols.setToUserId(myId);
		SecPassStore.getInstance().save(carols, false);
		// With its id reset to 0, the grant is saved as a second row, which the size check below
		// relies on.
		access.setId(0);
		access.setFromUserId("carol");
		LocationAccessStore.getInstance().save(access, false);
		// There are two of each because saving bob's records again updated them in place, while
		// the new user's records were added.
		assertEquals(2, LocationAccessStore.getInstance().getAll().size());
		assertEquals(2, SecPassStore.getInstance().getAll().size());
		assertEquals("Tulip", SecPassStore.getInstance().getAll().get(0).getHashedPassword());
		// The session's secret list follows the store.
		assertEquals(2, app.getSession().getSecPasses().size());
		// Code 8 renamed the group.
		assertEquals("Team-2", UserGroupManager.getInstance().loadAllGroups().get(0).getGroupName());
	}

	@Test
	public void sentAndReceivedTextsAreEditedAndDeletedRemotely() throws Exception {
		start();
		openChat();
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		send("Lunch at one");
		String sentId = next(toBob).getStanzaId();
		// Setting editingId turns the next send into an edit of that message.
		MConnManager.editingId = sentId;
		send("Lunch at two");
		// An edit goes out as OYEEDT-, the original stanza id, a slash and the new text. The
		// stored row is replaced, not added.
		assertEquals("OYEEDT-" + sentId + "/Lunch at two", next(toBob).getBody());
		assertEquals("Lunch at two", conversation(bobId).get(0).getMessage());
		// what the chat's "delete for both" sends
		MConnManager.sendMessage(bobId, "OYEDEL-" + sentId, -999L);
		assertEquals("OYEDEL-" + sentId, next(toBob).getBody());

		Message text = fromBob("See you");
		bob.sendStanza(text);
		waitFor(() -> conversation(bobId).size() == 2);
		// Incoming texts keep bob's stanza id, so his later edits and deletes can find the row.
		assertEquals(text.getStanzaId(), conversation(bobId).get(1).getMessageId());
		bob.sendStanza(fromBob("OYEEDT-" + text.getStanzaId() + "/See you soon"));
		waitFor(() -> "See you soon".equals(conversation(bobId).get(1).getMessage()));
		bob.sendStanza(fromBob("OYEDEL-" + text.getStanzaId()));
		// A remote delete keeps the row but replaces its text with
		// ServerConfig.deletedMessageText.
		waitFor(() -> ServerConfig.deletedMessageText.equals(conversation(bobId).get(1).getMessage()));
		assertEquals(2, conversation(bobId).size());
		waitFor(() -> rows(activity.messageCursor).size() == 2
				&& ServerConfig.deletedMessageText.equals(rows(activity.messageCursor).get(1).getMessage()));

		// the main screen closes before the refresh an edit asked of it runs
		bob.sendStanza(fromBob("OYEEDT-" + text.getStanzaId() + "/See you at six"));
		// Polls the store itself, because the main screen's refresh is what this part races.
		while (!"See you at six".equals(conversation(bobId).get(1).getMessage())) {
			Thread.sleep(50);
		}
		Thread.sleep(500);
		// mainActivity is cleared after the edit has been stored, and then the main looper's
		// queued tasks run. The test has no assertion, so it only fails if something throws.
		MConnManager.mainActivity = null;
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void mediaIsSentAfterItsUploadAndReceivedMediaIsDownloaded() throws Exception {
		start();
		ChatFragment chat = openChat();
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		File photo = new File(app.getCacheDir(), "IMAGE_1.jpeg");
		Files.write(photo.toPath(), "photo bytes".getBytes("UTF-8"));
		// Request code 1 with a file uri goes out as a photo. Code 4 below goes out as a video.
		chat.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Before the upload finishes, the local row shows lURL plus the file uri.
		assertEquals("lURL" + Uri.fromFile(photo), rows(activity.messageCursor).get(0).getMessage());
		String photoBody = next(toBob).getBody();
		// The sent body is rURL and a 24-hex resource id, which downloads back to the same bytes.
		assertTrue(photoBody, photoBody.matches("rURL[0-9a-f]{24}"));
		assertEquals("photo bytes", download(photoBody.substring(4)));
		File video = new File(app.getCacheDir(), "VID_1.mp4");
		Files.write(video.toPath(), "video bytes".getBytes("UTF-8"));
		chat.onActivityResult(4, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		String videoBody = next(toBob).getBody();
		// A video body is rURLV, the id, then rSize and more, so characters 5 to 28 hold the id.
		assertTrue(videoBody, videoBody.matches("rURLV[0-9a-f]{24}rSize.+"));
		assertEquals("video bytes", download(videoBody.substring(5, 29)));
		waitFor(() -> "SEND".equals(conversation(bobId).get(1).getStatus()));
		// The first row keeps the remote body as its original message.
		assertEquals(photoBody, conversation(bobId).get(0).getOriginalMessage());

		Message bobs = fromBob("rURL" + Stub.upload("bobs photo".getBytes("UTF-8"), "IMG_2.jpeg"));
		bob.sendStanza(bobs);
		// A received rURL body is downloaded, and its row is rewritten to lURL plus a file uri.
		waitFor(() -> conversation(bobId).size() == 3 && conversation(bobId).get(2).getMessage().startsWith("lURLfile:"));
		ChatMessage received = conversation(bobId).get(2);
		assertEquals("IMAGE", received.getMessageType());
		assertEquals(bobId, received.getSenderId());
		File saved = new File(Uri.parse(received.getMessage().substring(4)).getPath());
		assertEquals("bobs photo", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

		// Bob deletes it while the main screen is closed: the text is marked and the file goes
		MConnManager.mainActivity = null;
		bob.sendStanza(fromBob("OYEDEL-" + bobs.getStanzaId()));
		waitFor(() -> ServerConfig.deletedMessageText.equals(conversation(bobId).get(2).getMessage()));
		// The delete also removes the downloaded file.
		assertFalse(saved.exists());
	}

	@Test
	public void aLocationIsAskedForAndAnsweredWithTheAddress() throws Exception {
		start();
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		// Asking for a location sends YIPCMD-GETLOC- followed by this user's id.
		activity.showCurrentLocation(bobId);
		assertEquals("YIPCMD-GETLOC-" + myId, next(toBob).getBody());
		bob.sendStanza(fromBob("YIPCMD-SETLOC-" + bobId + "-Baker Street 221-B London"));
		TextView shown = (TextView) activity.locationView.findViewById(R.id.locationaddress);
		// The text after the sender's id in the SETLOC answer becomes the location view's address.
		waitFor(() -> "Baker Street 221-B London".equals(shown.getText().toString()));

		bob.sendStanza(fromBob("YIPCMD-GETLOC-" + bobId));
		// A GETLOC from bob makes the app register for location updates. The test then feeds it a
		// fix.
		waitFor(() -> !shadowOf(MConnManager.locationManager).getLocationUpdateListeners().isEmpty());
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(12.5);
		here.setLongitude(77.25);
		here.setTime(System.currentTimeMillis());
		shadowOf(MConnManager.locationManager).simulateLocation(here);
		waitFor(() -> startedAddressFetch() != null);
		// The address service is run by hand from the intent the app started, because Robolectric
		// only records started services.
		Robolectric.buildIntentService(MFetchAddress.class, startedAddressFetch()).create().handleIntent();
		String answer = next(toBob).getBody();
		// The answer carries the fix as latitude,longitude after this user's id.
		assertTrue(answer, answer.startsWith("YIPCMD-SETLOC-" + myId + "-") && answer.contains("12.5,77.25"));
	}

	private Intent startedAddressFetch() {
		// Returns the MFetchAddress intent among the services started on the app, or null.
		for (Intent started : shadowOf(app).getAllStartedServices()) {
			if (MFetchAddress.class.getName().equals(started.getComponent().getClassName())) {
				return started;
			}
		}
		return null;
	}

	@Test
	public void aGroupIsCreatedWithItsConfigurationAndItsMembersInvitedTalkInIt() throws Exception {
		start();
		List<String> invitedTo = new ArrayList<String>();
		MultiUserChatManager.getInstanceFor(bob).addInvitationListener(
				(conn, room, inviter, reason, password, message) -> invitedTo.add(room.getRoom() + " " + reason));
		UserGroup trip = new UserGroup();
		trip.setGroupName("Trip");
		trip.setCreatedByOyeUserId(myId);
		UserGroupMember member = new UserGroupMember();
		member.setOyeUserId(bobId);
		member.setFullName("Bob");
		trip.addMember(member);
		// Saving the group gives it an id and a room, and invites the member with the group name
		// as the reason.
		UserGroupManager.getInstance().saveGroup(trip);
		waitFor(() -> invitedTo.size() == 1);
		String roomJid = trip.getOyeGroupId() + "@" + ServerConfig.mucHost;
		assertEquals(roomJid + " Trip", invitedTo.get(0));
		RoomInfo info = MultiUserChatManager.getInstanceFor(bob).getRoomInfo(roomJid);
		assertTrue(info.isPersistent());
		// The room is persistent and has no password.
		assertFalse(info.isPasswordProtected());

		MultiUserChat room = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(roomJid);
		PacketCollector inRoom = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		room.join(bob.getUser());
		// The room's subject is set to the group name.
		waitFor(() -> "Trip".equals(room.getSubject()));
		MessageItem mine = new MessageItem("Who brings the tent", true);
		mine.setReceiverId(trip.getOyeGroupId());
		mine.setMessageTime(System.currentTimeMillis());
		// Saved with true, the message goes straight into the room. The scheduled test below saves
		// with false, and nothing goes out until the alarm fires.
		MConnManager.saveMessage(mine, true);
		Message heard = next(inRoom);
		assertEquals("Who brings the tent", heard.getBody());
		bob.sendStanza(inGroup(room, "I do_at 10:30"));
		waitFor(() -> conversation(trip.getOyeGroupId()).size() == 2);
		ChatMessage answer = conversation(trip.getOyeGroupId()).get(1);
		assertEquals("I do_at 10:30", answer.getMessage());
		// In a group conversation, the sender is the group id and the room member is kept as the
		// group user id.
		assertEquals(trip.getOyeGroupId(), answer.getSenderId());
		assertEquals(bobId, answer.getGroupUserId());
	}

	@Test
	public void anInvitationIsAcceptedAndItsGroupRejoinedAfterTheNextLogin() throws Exception {
		start();
		String groupId = newId();
		String roomJid = groupId + "@" + ServerConfig.mucHost;
		MultiUserChat room = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(roomJid);
		room.create(bob.getUser());
		room.sendConfigurationForm(new Form(DataForm.Type.submit));
		// This user is invited, and the app accepts and joins by itself.
		room.invite(jid(myId), "Book club");
		String me = roomJid + "/" + MConnManager.connection.getUser();
		waitFor(() -> room.getOccupants().contains(me));
		// The invitation reason becomes the stored group name.
		assertEquals("Book club", UserGroupManager.getInstance().findGroupByOyeId(groupId).getGroupName());

		MConnManager.connection.disconnect();
		waitFor(() -> !room.getOccupants().contains(me));
		// After the reconnect, the app joins the stored group's room again.
		Robolectric.buildService(MConnManager.class).create().startCommand(0, 2);
		waitFor(() -> room.getOccupants().contains(me));
	}

	@Test
	public void aScheduledMessageIsSentByTheAlarmAtItsTime() throws Exception {
		start();
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		long when = System.currentTimeMillis() + 3600000;
		// what the schedule screen stores once the recipients and the time are picked
		MessageItem later = new MessageItem("Happy birthday", true);
		// The recipient list holds ids, each followed by a comma.
		later.setSenderList(bobId + ",");
		later.setTimeToSend(when);
		later.setStatus("FUTURE");
		later.setMessageTime(System.currentTimeMillis());
		long id = MConnManager.saveMessage(later, false);
		// The alarm is set for the send time and carries the saved message's row id.
		new AlarmReceiver().scheduleAlarm(activity, when, id);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(when, alarm.getTriggerAtMs());
		// Nothing is sent before the alarm fires.
		assertNull(toBob.pollResult());

		// Firing the alarm sends the text and marks the stored row SEND.
		alarms.fireAlarm(alarm);
		assertEquals("Happy birthday", next(toBob).getBody());
		waitFor(() -> conversation(bobId).size() == 1 && "SEND".equals(conversation(bobId).get(0).getStatus()));
		assertEquals("Happy birthday", conversation(bobId).get(0).getMessage());
	}
}
