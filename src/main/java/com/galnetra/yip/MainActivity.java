package com.galnetra.yip;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belvavex.sdk.ClpConfig;
import com.galnetra.yip.comments.ContactPickerDialog;
import com.galnetra.yip.fragments.AddsListFragment;
import com.galnetra.yip.fragments.BlockedContactsFragment;
import com.galnetra.yip.fragments.ChatFragment;
import com.galnetra.yip.fragments.MainPagerAdapter;
import com.galnetra.yip.fragments.NewsWallFragment;
import com.galnetra.yip.fragments.UserTagsFragment;
import com.galnetra.yip.fragments.WallFragment;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.persistence.UserStore;
import com.galnetra.yip.ui.contacts.ContactEntry;
import com.syverio.messaging.ChatMessage;
import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageAdapter;
import com.syverio.messaging.MessageHistoryAdapter;
import com.syverio.messaging.MessageStore;
import com.syverio.messaging.MessageItem;
import com.syverio.scheduler.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The main screen: the five tabs of MainPagerAdapter in a ViewPager, the navigation drawer, and
 * the chat state the fragments and MConnManager share through MConnManager.mainActivity.
 */
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener {

	/** The conversation list of the CHATS tab, one entry per contact or group. */
	public static ArrayList<ChatMessage> chatHistory;

	/** The open conversation (or the scheduled messages) and its list. */
	public Cursor messageCursor;
	public MessageAdapter messageAdapter;
	public ListView chatList;
	public ChatFragment chatFragment;
	/** The ALARM tab's ChatFragment (schedule mode), once made. */
	public ChatFragment scheduleFragment;
	public MessageHistoryAdapter chatAdapter;
	/** The screen opened from the drawer. */
	public Fragment currentFragment;
	/** Plain text of the chat field holding smiley codes; set while a smiley is inserted. */
	public String draftText;
	public boolean suppressWatch;
	public WallFragment wall;
	public NewsWallFragment newsWallFragment;
	public ViewPager pager;
	/** Shows a contact's location (locationaddress, locationhint, location_add_message). */
	public View locationView;
	public ClpConfig clpClient;

	MainPagerAdapter pagerAdapter;
	DrawerLayout drawerLayout;
	ListView drawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MConnManager.mainActivity = this;
		YipApp.setMainActivity(this);
		CrashReporter.currentActivity = this;
		YipApp app = YipApp.getInstance();
		if (app.getSession() == null) {
			// First run: the device's number makes the new user; the back end's answer gives it
			// its id and XMPP account (UserUpdateListener).
			UserProfile user = new UserProfile();
			user.setMobile(((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number());
			user.setCountry(YipApp.getCountryCode());
			app.setSession(UserStore.getInstance().upsert(user, true, true));
		}
		MConnManager.currentUser = app.getSession();
		clpClient = new ClpConfig(this);
		startService(new Intent(this, MConnManager.class));

		locationView = findViewById(R.id.location_view);
		locationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});

		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setText(pagerAdapter.getPageTitle(i))
					.setIcon(pagerAdapter.getInactiveIcon(i)).setTabListener(this));
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		List<DrawerItem> items = new ArrayList<DrawerItem>();
		UserProfile session = app.getSession();
		items.add(new DrawerItem(true, session.getFullName(), session.getEmail(), R.drawable.no_contact_image));
		items.add(new DrawerItem("Tags", R.drawable.drawer_tags));
		items.add(new DrawerItem("Blocked contacts", R.drawable.drawer_blocked));
		items.add(new DrawerItem("Ads", R.drawable.drawer_adds));
		drawerList.setAdapter(new DrawerAdapter(this, R.layout.drawer_list_item, items));
		drawerList.setOnItemClickListener(new MainItemClickListener(this));
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onDestroy() {
		if (MConnManager.mainActivity == this) {
			MConnManager.mainActivity = null;
			YipApp.setMainActivity(null);
			CrashReporter.currentActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			drawerLayout.openDrawer(drawerList);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		tab.setIcon(pagerAdapter.getActiveIcon(tab.getPosition()));
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		tab.setIcon(pagerAdapter.getInactiveIcon(tab.getPosition()));
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		pager.setCurrentItem(tab.getPosition());
	}

	/**
	 * Drawer rows: 0 the profile, 1 tags, 2 blocked contacts, 3 ads (DrawerItem order in onCreate).
	 */
	public void onDrawerItemSelected(int position) {
		drawerLayout.closeDrawer(drawerList);
		if (position == 0) {
			startActivity(new Intent(this, UserProfileFullScreen.class));
			return;
		}
		currentFragment = position == 1 ? new UserTagsFragment()
				: position == 2 ? new BlockedContactsFragment() : new AddsListFragment();
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, currentFragment)
				.addToBackStack(null).commit();
	}

	/** The send button of the chat field (android:onClick in fragment_chats). */
	public void sendOrSchedule(View view) {
		sendOrSchedule(view, chatFragment.scheduleMode, null);
	}

	/**
	 * Sends the message now or, with schedule set, asks for its recipients and time and stores it
	 * as a FUTURE message that AlarmReceiver sends then. With no item the message is the chat
	 * field's text (draftText when it holds smiley codes); when ChatFragment set
	 * MConnManager.editingId, that text replaces the edited message instead.
	 */
	public void sendOrSchedule(View view, boolean schedule, MessageItem item) {
		String editedId = MConnManager.editingId;
		MConnManager.editingId = null;
		if (item == null) {
			EditText input = (EditText) chatFragment.getView().findViewById(R.id.chat_message);
			String text = draftText != null ? draftText : input.getText().toString().trim();
			if (text.length() == 0)
				return;
			item = new MessageItem(text, true);
			item.setReceiverId(MConnManager.currentChatId);
			item.setMessageTime(System.currentTimeMillis());
			input.setText("");
			draftText = null;
			if (editedId != null && schedule) {
				// the scheduled row being edited (ChatFragment.resendMessage)
				item.setId(Long.parseLong(editedId));
			} else if (editedId != null) {
				// a sent message being edited: its text here and at the peer (OYEEDT)
				MessageStore.getInstance().updateMessageText(editedId, text);
				MConnManager.sendMessage(MConnManager.currentChatId, "OYEEDT-" + editedId + "/" + text, -999L);
				messageCursor = MessageStore.getInstance().getConversationCursor(MConnManager.currentChatId);
				messageAdapter.changeCursor(messageCursor);
				return;
			}
		}
		final MessageItem mi = item;
		if (!schedule) {
			MConnManager.saveMessage(mi, true);
			return;
		}
		ContactPickerDialog picker = new ContactPickerDialog() {
			@Override
			public void onContactsSelected(List<ContactEntry> selected) {
				StringBuilder senders = new StringBuilder();
				for (ContactEntry entry : selected)
					senders.append(entry.getAddress()).append(",");
				mi.setSenderList(senders.toString());
				pickSendTime(mi);
			}

			@Override
			public void onCancelled() {
				// nothing is scheduled
			}
		};
		picker.setActivity(this);
		picker.show(getSupportFragmentManager(), "show");
	}

	private void pickSendTime(final MessageItem mi) {
		final Calendar when = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				when.set(year, month, day);
				new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						when.set(Calendar.HOUR_OF_DAY, hour);
						when.set(Calendar.MINUTE, minute);
						mi.setTimeToSend(when.getTimeInMillis());
						mi.setStatus("FUTURE");
						long id = MConnManager.saveMessage(mi, false);
						new AlarmReceiver().scheduleAlarm(MainActivity.this, when.getTimeInMillis(), id);
					}
				}, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), true).show();
			}
		}, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** Shows the location panel and asks the contact for its location (the answer fills it). */
	public void showCurrentLocation(String userId) {
		((TextView) locationView.findViewById(R.id.locationaddress)).setText("");
		locationView.setVisibility(View.VISIBLE);
		MConnManager.sendLocationRequest(userId);
	}

	/**
	 * A stored incoming message: the conversation list is read again (last text, time, unread
	 * count) and the open conversation with its sender is requeried.
	 */
	public void onChatMessageReceived(final ChatMessage message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chatHistory != null) {
					chatHistory.clear();
					chatHistory.addAll(MessageStore.getInstance().getConversations());
					if (chatAdapter != null)
						chatAdapter.notifyDataSetChanged();
				}
				if (messageAdapter != null && message.getOtherUserId().equalsIgnoreCase(MConnManager.currentChatId)) {
					messageCursor = MessageStore.getInstance().getConversationCursor(MConnManager.currentChatId);
					messageAdapter.changeCursor(messageCursor);
					chatList.setSelection(messageCursor.getCount() - 1);
				}
			}
		});
	}

	/** A contact's presence: its entry in the conversation list shows the status text. */
	public void onUserStatusChanged(final String user, final String status) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chatHistory == null)
					return;
				for (ChatMessage chat : chatHistory) {
					if (user.equalsIgnoreCase(chat.getOtherUserId()))
						chat.setPresence(status);
				}
				if (chatAdapter != null)
					chatAdapter.notifyDataSetChanged();
			}
		});
	}
}
