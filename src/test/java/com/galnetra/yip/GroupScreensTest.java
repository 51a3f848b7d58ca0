/*
 * Drives the group and broadcast-list screens as a user would. It then checks the result in three
 * places: the app's local stores, the back-end stub read through backEnd and resource, and the
 * XMPP traffic seen on Bob's connection. Every test calls start() first. The group tests build
 * their state with myGroupWithBob, owned by the app's user, or bobsGroupInvitingMe, owned by Bob.
 * They open the edit screen through editScreen and read the app's room messages with fromRoom.
 * Saves, uploads and room joins finish asynchronously, so the results are awaited with waitFor.
 */
package com.galnetra.yip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetra.yip.broadcast.BroadcastList;
import com.galnetra.yip.broadcast.BroadcastListManager;
import com.galnetra.yip.fragments.ContactsFragment;
import com.galnetra.yip.ui.contacts.ContactEntry;
import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.usergroup.UserGroupManager;
import com.galnetra.yip.usergroup.UserGroupMember;
import com.galnetra.yip.utils.ServerConfig;
import com.syverio.messaging.ChatMessage;
import com.syverio.messaging.MConnManager;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The group and broadcast-list screens (CreateNewGroup, GroupIconFullViewActivity,
 * CreateNewBroadcastList) and their stores, against the back-end stub and prosody; Bob's side
 * is a plain XMPP connection (XmppTestCase).
 */
@Config(shadows = ShadowFileImageDecoder.class)
public class GroupScreensTest extends XmppTestCase {

	@Test
	public void aNewGroupGetsItsPhotoNameAndMemberSavedOnTheBackEndAndItsRoomInvitesTheMember() throws Exception {
		start();
		// PEOPLE shown, a chat opened from it and left: its search filter is made now
		activity.pager.setCurrentItem(4, false);
		// Runs the posted fragment work so the PEOPLE page exists before openChat uses it.
		ShadowLooper.idleMainLooper();
		openChat();
		activity.getSupportFragmentManager().popBackStackImmediate();
		ShadowLooper.idleMainLooper();
		// A copy-on-write list, because the invitation listener runs on the Smack connection's
		// thread while the test thread reads the list.
		List<String> invitedTo = new CopyOnWriteArrayList<String>();
		// Each invitation is stored as the room's address and the reason; the reason carries the
		// group name, as the assertion "<id>@mucHost Trip" below shows.
		MultiUserChatManager.getInstanceFor(bob).addInvitationListener(
				(conn, room, inviter, reason, password, message) -> invitedTo.add(room.getRoom() + " " + reason));
		CreateNewGroup screen = Robolectric.buildActivity(CreateNewGroup.class).setup().get();
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		// A group not yet saved has nothing to delete, so the delete-and-exit item starts hidden.
		assertFalse(menu.findItem(R.id.menu_create_group_delete_n_exit).isVisible());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.photoButton.performClick();
		// With no photo yet, the first tap starts an activity for result with request code 1.
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		File first = image("first.png", Color.GREEN);
		// Robolectric matches a result to its request by the started intent, so the same
		// pick.intent is passed back.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(first)));
		// the full view left with the back button gives no result
		screen.photoButton.performClick();
		// A cancelled full view with null data must leave the first photo in place, since the next
		// tap still shows it.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// a second tap shows the picked photo full screen, where a tap picks another
		screen.photoButton.performClick();
		// With a photo set, the third tap opens the full view instead, with the photo's URI string
		// as the photoURI extra.
		ShadowActivity.IntentForResult show = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(first).toString(), show.intent.getStringExtra("photoURI"));
		GroupIconFullViewActivity full = Robolectric.buildActivity(GroupIconFullViewActivity.class, show.intent).setup().get();
		// A tap on the full image starts another pick; receiving its result must finish the full
		// view.
		full.findViewById(R.id.group_icon_full_view_image).performClick();
		File photo = image("trip.png", Color.BLUE);
		shadowOf(full).receiveResult(shadowOf(full).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		assertTrue(full.isFinishing());
		// The full view's result is handed to the group screen by hand under the show intent, so
		// the screen treats the trip photo as replacing the first.
		shadowOf(screen).receiveResult(show.intent, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());

		((EditText) screen.findViewById(R.id.create_new_group_name)).setText("Trip");
		pickContact((AutoCompleteTextView) screen.findViewById(R.id.new_group_add_contact_searchbox), "Bob");
		assertEquals(Arrays.asList("Bob"), rowNames((ListView) screen.findViewById(R.id.new_group_members_list)));
		// Done saves the group and closes the screen; the remaining checks wait on the background
		// save.
		shadowOf(screen).clickMenuItem(R.id.menu_create_group_done);
		assertTrue(screen.isFinishing());

		// The invitation needs the group's id and room, so once it arrives the stores are read.
		waitFor(() -> invitedTo.size() == 1);
		List<UserGroup> groups = UserGroupManager.getInstance().loadAllGroups();
		assertEquals(1, groups.size());
		UserGroup trip = groups.get(0);
		assertEquals(trip.getOyeGroupId() + "@" + ServerConfig.mucHost + " Trip", invitedTo.get(0));
		// Member order is the creator first, then the picked contact; the back end stores the same
		// order.
		assertEquals(Arrays.asList(myId, bobId), trip.getMemberOyeUserIds());
		assertEquals(Uri.fromFile(photo).toString(), trip.getPhotoUri());
		// The thumbnail is a local file made from the picked photo; only its existence is checked.
		assertTrue(new File(Uri.parse(trip.getPhotoThumbnailUri()).getPath()).exists());
		JSONObject stored = backEnd("UserGroup", trip.getOyeGroupId());
		assertEquals("Trip", stored.getString("groupname"));
		assertEquals(myId, stored.getString("createdbyoyeuserid"));
		assertEquals(new JSONArray(Arrays.asList(myId, bobId)).toString(), stored.getJSONArray("groupMemberOyeUserIDs").toString());
		// what a member's app reads when it fetches the group
		JSONObject owner = stored.getJSONArray("userGroupMembers").getJSONObject(0);
		// The owner's entry is the first member row and carries the session's own name and mobile.
		assertEquals("Ann " + app.getSession().getMobile(), owner.getString("fullname") + " " + owner.getString("mobile"));
		assertEquals(trip.getOyePhotoId(), stored.getString("oyephotoid"));
		// The back end serves, under the stored photo id, exactly the picked file's bytes.
		assertArrayEquals(Stub.read(new FileInputStream(photo)), resource(trip.getOyePhotoId()));

		// its chat opened from PEOPLE and left: the group's row stays, and the search finds it
		openChat(trip.getOyeGroupId(), "Trip");
		activity.getSupportFragmentManager().popBackStackImmediate();
		ShadowLooper.idleMainLooper();
		((ContactsFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":4"))
				.onQueryTextChange("tri");
		waitFor(() -> app.getMainAdapter().getCount() == 1 && "Trip".equals(app.getMainAdapter().getContact(0).getName()));
	}

	@Test
	public void theOwnersNewNameAndPhotoReachTheMembersAndTheBackEnd() throws Exception {
		start();
		UserGroup trip = myGroupWithBob();
		// Bob is in the room before the collector exists, so only messages sent after the join are
		// collected.
		MultiUserChat room = bobJoins(trip);
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		CreateNewGroup screen = editScreen(trip);
		// Bob's row in the recycled view of the owner's own row can be deleted
		ListView members = (ListView) screen.findViewById(R.id.new_group_members_list);
		// Row 0's view is passed back as convertView, so the adapter reuses it for Bob's row; the
		// delete button must still come out visible there.
		View own = members.getAdapter().getView(0, null, members);
		View delete = members.getAdapter().getView(1, own, members).findViewById(R.id.create_new_group_member_deletebutton);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// Removing Bob leaves the app's user as the only member, as checked at the end.
		delete.performClick();
		EditText name = (EditText) screen.findViewById(R.id.create_new_group_name);
		assertEquals("Trip", name.getText().toString());
		name.setText("Trip-2");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.photoButton.performClick();
		File photo = image("new.png", Color.RED);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		shadowOf(screen).clickMenuItem(R.id.menu_create_group_done);

		// Order matters: the rename command comes first, then the photo command.
		assertEquals("YIPCMD-GRP-8-Trip-2", fromRoom(room, toBob).getBody());
		String command = fromRoom(room, toBob).getBody();
		assertTrue(command, command.startsWith("YIPCMD-GRP-6-"));
		// The photo command's suffix is the new photo id, which must serve the new file's bytes
		// and later reach the back-end record.
		String photoId = command.substring("YIPCMD-GRP-6-".length());
		assertArrayEquals(Stub.read(new FileInputStream(photo)), resource(photoId));
		// The back-end record is updated asynchronously, so its photo id is awaited before the
		// name is read.
		waitFor(() -> photoId.equals(backEnd("UserGroup", trip.getOyeGroupId()).optString("oyephotoid")));
		assertEquals("Trip-2", backEnd("UserGroup", trip.getOyeGroupId()).getString("groupname"));
		List<UserGroup> groups = UserGroupManager.getInstance().loadAllGroups();
		assertEquals(1, groups.size());
		assertEquals("Trip-2", groups.get(0).getGroupName());
		assertEquals(photoId, groups.get(0).getOyePhotoId());
		assertEquals(Arrays.asList(myId), groups.get(0).getMemberOyeUserIds());
		// after that save of a group with an id, a new group gets its own
		myGroupWithBob();
	}

	@Test
	public void theOwnerDeletesTheGroupOnTheBackEndAndDestroysItsRoom() throws Exception {
		start();
		UserGroup trip = myGroupWithBob();
		MultiUserChat room = bobJoins(trip);
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		// A second collector for presences, where the room's destroy notice arrives.
		PacketCollector presences = bob.createPacketCollector(new StanzaTypeFilter(Presence.class));
		CreateNewGroup screen = editScreen(trip);
		shadowOf(screen).clickMenuItem(R.id.menu_create_group_delete_n_exit);

		assertEquals("Closing this group now", fromRoom(room, toBob).getBody());
		// Presences are polled one by one until one carries a MUC user extension with a destroy
		// element; joins and other presences are skipped.
		waitFor(() -> {
			Presence presence = presences.pollResult();
			return presence != null && MUCUser.from(presence) != null && MUCUser.from(presence).getDestroy() != null;
		});
		// backEnd turns a missing record into an empty object, so length 0 means the group was
		// deleted.
		waitFor(() -> backEnd("UserGroup", trip.getOyeGroupId()).length() == 0);
		assertTrue(UserGroupManager.getInstance().loadAllGroups().isEmpty());
	}

	@Test
	public void aMemberSeesItselfAsYouAndLeavingRemovesItOnTheBackEndAndFromTheRoom() throws Exception {
		start();
		MultiUserChat room = bobsGroupInvitingMe("Book club", null);
		// The room's local part is the group's id, as bobsGroupInvitingMe builds the address.
		UserGroup club = UserGroupManager.getInstance().findGroupByOyeId(room.getRoom().split("@")[0]);
		CreateNewGroup screen = editScreen(club);
		// A member who is not the owner cannot add contacts, so the search box is invisible.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.new_group_add_contact_searchbox).getVisibility());
		// The owner is listed first, and the app's own row shows the localized "you" string
		// instead of a name.
		assertEquals(Arrays.asList("Bob", app.getString(R.string.you)),
				rowNames((ListView) screen.findViewById(R.id.new_group_members_list)));
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		String me = room.getRoom() + "/" + MConnManager.connection.getUser();
		// a member's new name leaves Bob the owner
		((EditText) screen.findViewById(R.id.create_new_group_name)).setText("Books");
		shadowOf(screen).clickMenuItem(R.id.menu_create_group_done);
		assertEquals("YIPCMD-GRP-8-Books", fromRoom(room, toBob).getBody());
		waitFor(() -> "Books".equals(backEnd("UserGroup", club.getOyeGroupId()).getString("groupname")));
		// A member's rename changes only the name; the creator stays Bob's id.
		assertEquals(bobId, backEnd("UserGroup", club.getOyeGroupId()).getString("createdbyoyeuserid"));
		// A fresh edit screen is used for the leave step.
		screen = editScreen(club);
		shadowOf(screen).clickMenuItem(R.id.menu_create_group_delete_n_exit);

		assertEquals("Leaving the group", fromRoom(room, toBob).getBody());
		// Leaving must take the app's occupant out of the room and its id out of the back end's
		// member list.
		waitFor(() -> !room.getOccupants().contains(me));
		waitFor(() -> !backEnd("UserGroup", club.getOyeGroupId()).getJSONArray("groupMemberOyeUserIDs").toString().contains(myId));
		assertTrue(UserGroupManager.getInstance().loadAllGroups().isEmpty());
	}

	@Test
	public void anInvitedMemberFetchesTheGroupWithItsPhotoAndSeesItsMessagesInTheGroupChat() throws Exception {
		start();
		byte[] photo = Stub.png(Color.YELLOW);
		MultiUserChat room = bobsGroupInvitingMe("Book club", Stub.upload(photo, "club.png"));
		String groupId = room.getRoom().split("@")[0];
		// Fetching the invited group and its photo happens in the background; the thumbnail path
		// is set last, so it is awaited.
		waitFor(() -> UserGroupManager.getInstance().findGroupByOyeId(groupId).getPhotoThumbnailUri() != null);
		UserGroup club = UserGroupManager.getInstance().loadAllGroups().get(0);
		assertEquals(bobId, club.getCreatedByOyeUserId());
		// Members keep the back-end order, owner first.
		assertEquals(Arrays.asList(bobId, myId), club.getMemberOyeUserIds());
		assertEquals("Bob", club.getMembers().get(0).getFullName());
		assertTrue(new File(Uri.parse(club.getPhotoThumbnailUri()).getPath()).exists());
		// a photo update queued for a group left since is dropped
		Map<String, String> left = new HashMap<String, String>();
		left.put("oyephotoid", club.getOyePhotoId());
		left.put("oyegroupid", "left");
		UserGroupManager.getInstance().pendingPhotoUpdates.add(left);
		UserGroupManager.getInstance().updatePhotosInBackground();
		waitFor(() -> UserGroupManager.getInstance().pendingPhotoUpdates.isEmpty());

		openChat(groupId, "Book club");
		// The text is sent from Bob's side of the room and must appear as the last row of the open
		// group chat.
		room.sendMessage(inGroup(room, "Chapter 3 tonight"));
		waitFor(() -> shown().getMessage().equals("Chapter 3 tonight"));
		// The row is attributed to the sender's user id, not to the room.
		assertEquals(bobId, shown().getGroupUserId());
	}

	@Test
	public void aBroadcastListIsSavedOnTheBackEndReopenedWithItsMembersAndATextToItReachesThem() throws Exception {
		start();
		CreateNewBroadcastList screen = Robolectric.buildActivity(CreateNewBroadcastList.class).setup().get();
		((EditText) screen.findViewById(R.id.create_new_bc_list_name)).setText("Friends");
		pickContact((AutoCompleteTextView) screen.findViewById(R.id.new_bc_list_add_contact_searchbox), "Bob");
		assertEquals(Arrays.asList("Bob"), rowNames((ListView) screen.findViewById(R.id.new_bc_list_members_list)));
		shadowOf(screen).clickMenuItem(R.id.menu_create_bc_list_done);
		assertTrue(screen.isFinishing());
		// The back-end id is filled in asynchronously after the screen finishes.
		waitFor(() -> BroadcastListManager.getInstance().getAll().get(0).getOyeBroadcastListId() != null);
		BroadcastList friends = BroadcastListManager.getInstance().getAll().get(0);
		JSONObject stored = backEnd("BroadcastList", friends.getOyeBroadcastListId());
		assertEquals("Friends", stored.getString("bclistname"));
		// Unlike a group's member list, the list's stored members hold only the picked contact,
		// not the owner.
		assertEquals(new JSONArray(Arrays.asList(bobId)).toString(), stored.getJSONArray("listMemberOyeUserIDs").toString());

		// as the contacts list opens it
		CreateNewBroadcastList again = Robolectric.buildActivity(CreateNewBroadcastList.class, new Intent()
				.putExtra("bcListID", friends.getId()).putExtra("isBCList", true).putExtra("photoURI", (String) null)).setup().get();
		assertEquals("Friends", ((TextView) again.findViewById(R.id.create_new_bc_list_name)).getText().toString());
		assertEquals(Arrays.asList("Bob"), rowNames((ListView) again.findViewById(R.id.new_bc_list_members_list)));
		// saved again, then a new list: the new one gets its own id
		shadowOf(again).clickMenuItem(R.id.menu_create_bc_list_done);
		BroadcastList family = new BroadcastList();
		family.setName("Family");
		// The second list is saved straight through the manager, without a screen.
		BroadcastListManager.getInstance().save(family);
		waitFor(() -> family.getOyeBroadcastListId() != null);

		openChat(friends.getOyeBroadcastListId(), "Friends");
		// The collector is created only after the chat is open, so just the broadcast text is
		// read.
		PacketCollector toBob = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
		send("Party at 8");
		Message received = next(toBob);
		assertEquals("Party at 8", received.getBody());
		// Besides the plain body, the message carries a second body under the "YIP" language whose
		// tail names the sender id and the text.
		assertTrue(received.getBody("YIP"), received.getBody("YIP").endsWith(":" + myId + "_Party at 8"));
		// The stored row's status turns to "SEND" once delivery is recorded, so it is awaited.
		waitFor(() -> "SEND".equals(conversation(friends.getOyeBroadcastListId()).get(0).getStatus()));
	}

	/** The last message the open chat shows. */
	private ChatMessage shown() {
		// Reads every row of the open chat's cursor; an empty chat makes the next line throw.
		List<ChatMessage> shown = rows(activity.messageCursor);
		return shown.get(shown.size() - 1);
	}

	/** A group of the app's user with Bob, created as MConnManagerTest's group test does. */
	private UserGroup myGroupWithBob() throws Exception {
		// Only Bob is added as a member; the creator is set by id alone.
		UserGroup trip = new UserGroup();
		trip.setGroupName("Trip");
		trip.setCreatedByOyeUserId(myId);
		UserGroupMember member = new UserGroupMember();
		member.setOyeUserId(bobId);
		member.setFullName("Bob");
		member.setMobile("+16660000001");
		trip.addMember(member);
		UserGroupManager.getInstance().saveGroup(trip);
		// The save is complete once the group has an id and its room is registered in
		// MConnManager.groupChats.
		waitFor(() -> trip.getOyeGroupId() != null && MConnManager.groupChats.containsKey(trip.getOyeGroupId()));
		return trip;
	}

	/** Bob in the group's room. */
	private MultiUserChat bobJoins(UserGroup group) throws Exception {
		// Bob joins under his full connection address as nickname.
		MultiUserChat room = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(
				group.getOyeGroupId() + "@" + ServerConfig.mucHost);
		room.join(bob.getUser());
		return room;
	}

	/**
	 * Bob's group with the app's user as a member, as Bob's app makes it: the back-end record,
	 * the room, the invitation; returns once the app's user is in the room and has the group.
	 */
	private MultiUserChat bobsGroupInvitingMe(String name, String photoId) throws Exception {
		// The member rows use the shape the app reads when it fetches a group: full name, mobile
		// and user id.
		JSONArray members = new JSONArray().put(new JSONObject().put("fullname", "Bob").put("mobile", "+16660000001")
				.put("oyeuserid", bobId)).put(new JSONObject().put("fullname", "Ann").put("mobile", "+15550000001")
				.put("oyeuserid", myId));
		JSONObject data = new JSONObject().put("UserGroup-groupname", name).put("UserGroup-createdbyoyeuserid", bobId)
				.put("UserGroup-groupMemberOyeUserIDs", new JSONArray().put(bobId).put(myId))
				.put("UserGroup-userGroupMembers", members).put("UserGroup-oyephotoid", photoId == null ? "" : photoId);
		// The new record's id is taken from the first entry of the update response's details.
		String groupId = Stub.call(ServerConfig.updateFieldsUrl, new JSONObject().put("data", data).toString())
				.getJSONObject("data").getJSONArray("details").getJSONObject(0).getJSONObject("data").getJSONArray("ids").getString(0);
		MultiUserChat room = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(groupId + "@" + ServerConfig.mucHost);
		// Creating the room and then submitting an empty form accepts the server's default
		// configuration, which unlocks the room for others.
		room.create(bob.getUser());
		room.sendConfigurationForm(new Form(DataForm.Type.submit));
		// The reason passed is the group name.
		room.invite(jid(myId), name);
		String me = room.getRoom() + "/" + MConnManager.connection.getUser();
		// Waits until the app's user has joined and has stored the group with Bob as creator, so
		// callers can use both at once.
		waitFor(() -> room.getOccupants().contains(me) && UserGroupManager.getInstance().findGroupByOyeId(groupId) != null
				&& bobId.equals(UserGroupManager.getInstance().findGroupByOyeId(groupId).getCreatedByOyeUserId()));
		return room;
	}

	/** The group screen as the contacts list opens it for a group. */
	private static CreateNewGroup editScreen(UserGroup group) {
		// The extras mirror those the contacts list sends for a group, including its current photo
		// URI.
		return Robolectric.buildActivity(CreateNewGroup.class, new Intent().putExtra("contactID", group.getId())
				.putExtra("isGroup", true).putExtra("photoURI", group.getPhotoUri())).setup().get();
	}

	/** The contact of this name picked from the screen's search box. */
	private static void pickContact(AutoCompleteTextView search, String name) {
		// The first two letters start the suggestions, so name needs at least two characters.
		search.setText(name.substring(0, 2));
		for (int i = 0; i < search.getAdapter().getCount(); i++) {
			if (name.equals(((ContactEntry) search.getAdapter().getItem(i)).getName())) {
				// The listener is called directly with null views; position i also serves as the
				// row id.
				search.getOnItemClickListener().onItemClick(null, null, i, i);
				// A pick must clear the search box.
				assertEquals("", search.getText().toString());
				return;
			}
		}
		throw new AssertionError(name + " not offered");
	}

	/** The names the member rows show. */
	private static List<String> rowNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built with a null convertView, so rows share no views; broadcast-list
			// rows use the same name view id.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.create_new_group_member_item_name)).getText().toString());
		}
		return names;
	}

	/** The next text from the app's user in the room (the room's echo of Bob's own skipped). */
	private Message fromRoom(MultiUserChat room, PacketCollector collector) throws Exception {
		Message message;
		do {
			message = next(collector);
		} while (!message.getFrom().equals(room.getRoom() + "/" + MConnManager.connection.getUser()));
		return message;
	}

	/** The back end's record, empty once it is gone. */
	private static JSONObject backEnd(String entity, String id) throws Exception {
		try {
			return Stub.call(ServerConfig.baseUrl + "/api/get/" + entity + "/" + id, null).getJSONObject("data");
		} catch (FileNotFoundException gone) {
			return new JSONObject();
		}
	}

	private static byte[] resource(String id) throws Exception {
		// The raw bytes the back end serves for a resource id.
		return Stub.read(new URL(ServerConfig.resourceUrl + id).openStream());
	}
}
