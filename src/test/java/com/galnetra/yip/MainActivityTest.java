/*
 * Launches MainActivity under Robolectric, either with a stored user through start or with none
 * through launch alone. The messaging service its onCreate asks for is created by hand, as the
 * system would. The tests then check the tab bar and drawer, first-run registration against the
 * back-end stub, and the chat-history list. RANDOM gives each test its own user id and phone
 * number, so records on the shared stub do not collide. idle() drains the main looper after each
 * step that posts UI work.
 */
package com.galnetra.yip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetra.yip.fragments.AddsListFragment;
import com.galnetra.yip.fragments.BlockedContactsFragment;
import com.galnetra.yip.fragments.ChatFragment;
import com.galnetra.yip.fragments.ChatHistoryFragment;
import com.galnetra.yip.fragments.ContactsFragment;
import com.galnetra.yip.fragments.NewsWallFragment;
import com.galnetra.yip.fragments.UserTagsFragment;
import com.galnetra.yip.fragments.WallFragment;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.persistence.UserStore;
import com.galnetra.yip.utils.ServerConfig;
import com.syverio.messaging.ChatMessage;
import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Scanner;

public class MainActivityTest extends YipTestCase {

	private static final Random RANDOM = new Random();

	@Test
	public void appStartsWithItsTabsDrawerAndService() throws Exception {
		MainActivity activity = start(true);

		// The arrays are indexed by tab position: while tab i is selected its icon is the active
		// one and every other tab shows its inactive icon.
		String[] titles = {"CHATS", "WALL", "BOARD", "ALARM", "PEOPLE"};
		Class<?>[] screens = {ChatHistoryFragment.class, WallFragment.class, NewsWallFragment.class,
				ChatFragment.class, ContactsFragment.class};
		int[] active = {R.drawable.iconactionchat, R.drawable.iconactionpublic, R.drawable.iconactiontrend,
				R.drawable.iconactionalarm, R.drawable.iconactionpeople};
		int[] inactive = {R.drawable.iconchat, R.drawable.iconpublic, R.drawable.icontrending,
				R.drawable.iconremainder, R.drawable.iconcontact};
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(5, bar.getTabCount());
		for (int i = 0; i < 5; i++) {
			activity.pager.setCurrentItem(i);
			idle();
			// Moving the pager must also move the action bar's selected tab.
			assertEquals(i, bar.getSelectedNavigationIndex());
			Fragment shown = activity.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
			assertEquals(screens[i], shown.getClass());
			for (int j = 0; j < 5; j++) {
				assertEquals(titles[j], bar.getTabAt(j).getText());
				assertEquals(j == i ? active[j] : inactive[j], shadowOf(bar.getTabAt(j).getIcon()).getCreatedFromResId());
			}
		}
		assertTrue(activity.chatFragment.scheduleMode);

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Row 0 opens the profile as a separate activity, while rows 1 to 3 swap the activity's
		// current fragment.
		drawer.performItemClick(null, 0, 0);
		assertEquals(UserProfileFullScreen.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Class<?>[] drawerScreens = {UserTagsFragment.class, BlockedContactsFragment.class, AddsListFragment.class};
		for (int i = 1; i < 4; i++) {
			drawer.performItemClick(null, i, i);
			idle();
			assertEquals(drawerScreens[i - 1], activity.currentFragment.getClass());
			// After idle the swapped-in fragment must be resumed, not just added.
			assertTrue(activity.currentFragment.isResumed());
		}
	}

	@Test
	public void firstRunRegistersTheDevicesNumber() throws Exception {
		// The number is set on the telephony shadow before launching with no stored user; the
		// first run registers it.
		String number = newNumber();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
		launch(false);
		final UserProfile user = app.getSession();
		// Registration is asynchronous; the session's id is filled in once the back end answers.
		waitFor(() -> user.getOyeUserId() != null);

		JSONObject held = get("/api/get/User/" + user.getOyeUserId()).getJSONObject("data");
		assertEquals(number, held.getString("mobile"));
		assertEquals(1, UserStore.getInstance().getAll().size());
		UserProfile stored = UserStore.getInstance().getAll().get(0);
		assertEquals(user.getOyeUserId(), stored.getOyeUserId());
		// The stored verification code must equal the one the back end holds for the new user.
		assertEquals(held.getString("verficationCode"), stored.getVerificationCode());
		waitFor(() -> MConnManager.connection != null && MConnManager.connection.isAuthenticated());
		// split("/")[0] drops the resource, leaving the bare address built from the new id and the
		// server domain.
		assertEquals(user.getOyeUserId() + "@" + ServerConfig.domain, MConnManager.connection.getUser().split("/")[0]);
	}

	@Test
	public void chatListShowsAReceivedMessageWithItsUnreadCount() throws Exception {
		// The framework's clock (DateUtils.isToday) keeps the real day the app's own clock has.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		MainActivity activity = start(false);
		String other = String.valueOf(RANDOM.nextInt(1000000));
		long now = System.currentTimeMillis();
		// Two texts one second apart: the row shows the later one, and the unread count reads "2
		// New".
		receive(activity, other, "Hello there", now - 1000);
		receive(activity, other, "Are you in?", now);
		activity.onUserStatusChanged(other, "Online");
		idle();

		ListView list = (ListView) activity.findViewById(R.id.chat_history);
		View row = list.getChildAt(0);
		assertEquals("Are you in?", text(row, R.id.messageHistoryText));
		assertEquals("2 New", text(row, R.id.messageHistoryCount));
		assertEquals(View.VISIBLE, row.findViewById(R.id.messageHistoryCount).getVisibility());
		assertEquals("Online", text(row, R.id.userStatus));
		assertEquals(View.GONE, activity.findViewById(R.id.empty_history).getVisibility());
		// The message is from today, so the time shows as HH:mm.
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), text(row, R.id.messageHistoryWhen));
		// the row used again for a conversation with no last text
		ChatMessage empty = new ChatMessage();
		empty.setOtherUserId("empty");
		MainActivity.chatHistory.add(empty);
		assertEquals("", text(activity.chatAdapter.getView(1, row, list), R.id.messageHistoryText));
		MainActivity.chatHistory.remove(empty);

		list.performItemClick(row, 0, 0);
		idle();
		// Clicking the row opens that conversation, making it the current chat with both messages
		// loaded.
		assertEquals(other, MConnManager.currentChatId);
		assertEquals(2, activity.messageAdapter.getCount());
		activity.getSupportFragmentManager().popBackStackImmediate();

		// RoboMenuItem is subclassed only to return this info; the fragment reads position 0 from
		// it to pick the conversation.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, 0, 0);
		Fragment chats = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		chats.onContextItemSelected(new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog deletes the conversation from the list and the store, and the
		// empty-history view comes back.
		idle();
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_history).getVisibility());
		assertEquals(0, MessageStore.getInstance().getConversations().size());
	}

	/** Starts the app with a stored user; the system creates the service MainActivity.onCreate starts. */
	private MainActivity start(boolean run) {
		// The user is saved before app.onCreate, so the application starts with this session.
		UserProfile user = new UserProfile();
		user.setOyeUserId(String.valueOf(RANDOM.nextInt(1000000)));
		user.setFullName("Ann Lee");
		user.setMobile(newNumber());
		UserStore.getInstance().save(user, false);
		app.onCreate();
		return launch(run);
	}

	/**
	 * MainActivity launched as the system does it: then the service its onCreate started is created
	 * (and, with run, handed the intent) before the screen is first laid out.
	 */
	private MainActivity launch(boolean run) {
		// The full create, start, postCreate and resume sequence runs first, because
		// MainActivity.onCreate is what requests the service.
		ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class)
				.create().start().postCreate(null).resume();
		// The next started service must be MConnManager, and its intent is reused to build it.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(MConnManager.class.getName(), intent.getComponent().getClassName());
		// onCreate is called directly; onStartCommand runs only when run is set, so tests without
		// it get a created but idle service.
		MConnManager service = Robolectric.buildService(MConnManager.class, intent).get();
		service.onCreate();
		if (run) {
			service.onStartCommand(intent, 0, 1);
		}
		// Making the activity visible after the service exists means the first layout already sees
		// the service.
		MainActivity activity = launch.visible().topActivityResumed(true).get();
		// The service must have registered this activity as the main screen.
		assertEquals(activity, MConnManager.mainActivity);
		idle();
		return activity;
	}

	/** A text from other as MConnManager's incoming path stores it and tells the main screen. */
	private static void receive(MainActivity activity, String other, String text, long when) {
		ChatMessage message = new ChatMessage();
		message.setMessage(text);
		message.setSenderId(other);
		message.setOtherUserId(other);
		message.setReceiverId(MConnManager.currentUser.getOyeUserId());
		message.setMessageTime(when);
		// Contact details are filled in before storing, as the incoming path does, so the list row
		// has them.
		MessageStore.fillContactInfo(message);
		MessageStore.getInstance().insertMessage(message);
		activity.onChatMessageReceived(message);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String newNumber() {
		// Adding 1,000,000 to a value below 9,000,000 always gives seven digits: 0 gives
		// +15551000000, and 8,999,999 gives +15559999999.
		return "+1555" + (1_000_000 + RANDOM.nextInt(9_000_000));
	}

	private static JSONObject get(String path) throws Exception {
		try (InputStream in = new URL(ServerConfig.baseUrl + path).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter makes the whole stream a single token, so next() returns the full
			// JSON text.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}
}
