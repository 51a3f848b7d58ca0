package com.galnetra.yip;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.contacts.ContactNumber;
import com.galnetra.yip.fragments.ChatFragment;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.persistence.UserStore;
import com.galnetra.yip.utils.ServerConfig;
import com.syverio.messaging.ChatMessage;
import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Tests against the real XMPP server: the app's user through MainActivity, MConnManager and
 * MessageStore, and its contact Bob on a plain XMPP connection of his own.
 */
public abstract class XmppTestCase extends YipTestCase {

	protected static final Random RANDOM = new Random();
	private final List<XMPPTCPConnection> others = new ArrayList<XMPPTCPConnection>();
	protected String myId;
	protected String bobId;
	protected XMPPTCPConnection bob;
	protected MainActivity activity;

	@After
	public void disconnect() {
		for (XMPPTCPConnection other : others) {
			other.disconnect();
		}
		if (MConnManager.connection != null) {
			MConnManager.connection.disconnect();
		}
	}

	protected static String newId() {
		return Long.toString(System.currentTimeMillis()) + RANDOM.nextInt(100000);
	}

	protected static String jid(String id) {
		return id + "@" + ServerConfig.domain;
	}

	/** A plain XMPP connection of the test's own, connected. */
	protected XMPPTCPConnection connection() throws Exception {
		XMPPTCPConnection other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setServiceName(ServerConfig.domain).setHost(ServerConfig.ipAddress)
				.setPort(ServerConfig.xmppPort).build());
		others.add(other);
		other.connect();
		return other;
	}

	/** A user registered in-band on a plain connection of its own, logged in. */
	protected XMPPTCPConnection register(String id) throws Exception {
		XMPPTCPConnection other = connection();
		AccountManager.getInstance(other).createAccount(id, id);
		other.login(id, id);
		DeliveryReceiptManager.getInstanceFor(other).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);
		return other;
	}

	/**
	 * The app's user, with Bob among its contacts, started as the app starts: MainActivity, then
	 * the service, which connects, logs in, adds the contacts to the roster and goes online.
	 */
	protected void start() throws Exception {
		myId = newId();
		bobId = newId();
		XMPPTCPConnection account = connection();
		AccountManager.getInstance(account).createAccount(myId, myId);
		account.disconnect();
		bob = register(bobId);
		Roster.getInstanceFor(bob).createEntry(jid(myId), "Ann", null);
		UserProfile me = new UserProfile();
		me.setOyeUserId(myId);
		me.setMobile("+1555" + myId.substring(myId.length() - 7));
		me.setFullName("Ann");
		app.setSession(UserStore.getInstance().save(me, false));
		Contact contact = new Contact();
		contact.setFullName("Bob");
		ContactNumber number = new ContactNumber();
		number.setOyeUserId(bobId);
		number.setAddress("+1666" + bobId.substring(bobId.length() - 7));
		contact.addNumber(number);
		ContactManager.getInstance().saveContact(contact);
		ContactManager.getInstance().loadAllContacts();
		ServiceController<MConnManager> service = Robolectric.buildService(MConnManager.class).create();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		service.startCommand(0, 1);
		waitFor(() -> {
			Presence mine = Roster.getInstanceFor(bob).getPresence(jid(myId));
			return mine.isAvailable() && "Online".equals(mine.getStatus());
		});
	}

	/**
	 * The chat with Bob opened in the main screen as its CHATS and PEOPLE lists open one: the
	 * list's tab hidden, the chat put over it on the back stack.
	 */
	protected ChatFragment openChat() {
		return openChat(bobId, "Bob");
	}

	/** The chat with this user or group, shown under this name, opened as openChat() does. */
	protected ChatFragment openChat(String id, String name) {
		ChatFragment chat = new ChatFragment();
		Bundle args = new Bundle();
		args.putString("userid", id);
		args.putString("shownContactName", name);
		args.putString("status", MConnManager.getPresenceStatus(id));
		chat.setArguments(args);
		FragmentManager fragments = activity.getSupportFragmentManager();
		Fragment tab = fragments.findFragmentByTag("android:switcher:" + R.id.pager + ":" + activity.pager.getCurrentItem());
		fragments.beginTransaction().hide(tab).replace(android.R.id.content, chat).addToBackStack(null).commit();
		fragments.executePendingTransactions();
		return chat;
	}

	/** A text from Bob as the app writes it: the text, and "mobile/name/caption:sender_text" under YIP. */
	/** Types the text in the open chat and presses its send button. */
	protected void send(String text) {
		((EditText) activity.chatFragment.getView().findViewById(R.id.chat_message)).setText(text);
		activity.sendOrSchedule(activity.chatFragment.getView().findViewById(R.id.chat_send_button));
	}

	/** A text from Bob as the app writes it: the text, and "mobile/name/caption:sender_text" under YIP. */
	protected Message fromBob(String text) {
		Message message = new Message(jid(myId), Message.Type.chat);
		message.setBody(text);
		message.addBody("YIP", "+16660000001/" + text + "/:" + bobId + "_" + text);
		return message;
	}

	/** Bob's message in a group room as the app writes it: "mobile/sender/caption:id_text" under YIP. */
	protected Message inGroup(MultiUserChat room, String text) {
		Message message = room.createMessage();
		message.setBody(text);
		message.addBody("YIP", "+16660000001/" + bobId + "/:" + message.getStanzaId() + "_" + text);
		return message;
	}

	/** The next message with a text that reached the collector. */
	protected static Message next(PacketCollector collector) throws Exception {
		Message[] message = new Message[1];
		waitFor(() -> {
			do {
				message[0] = collector.pollResult();
			} while (message[0] != null && message[0].getBody() == null);
			return message[0] != null;
		});
		return message[0];
	}

	/** The stored messages with this user or group, oldest first. */
	protected static List<ChatMessage> conversation(String id) {
		Cursor cursor = MessageStore.getInstance().getConversationCursor(id);
		List<ChatMessage> rows = rows(cursor);
		cursor.close();
		return rows;
	}

	protected static List<ChatMessage> rows(Cursor cursor) {
		List<ChatMessage> rows = new ArrayList<ChatMessage>();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			rows.add(MessageStore.fromCursor(cursor));
		}
		return rows;
	}
}
