/*
 * Runs the persistence stores and managers against the back-end stub and checks what lands on the
 * server and locally. The cases are profile upload, contact sync with registered numbers and their
 * passwords, group sync, and uploads of blocks, secret passwords, location access and tags. Each
 * test uses a random id and number, so rows from other runs or tests don't match the where
 * queries. The jobs are asynchronous, so each check polls with waitFor. An unchanged volleyThreads
 * count shows that a call started no extra volley thread.
 */
package com.galnetra.yip;

import static com.galnetra.yip.Stub.backEnd;
import static com.galnetra.yip.Stub.where;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.contacts.ContactNumber;
import com.galnetra.yip.persistence.BlockedUser;
import com.galnetra.yip.persistence.BlockedUserRepository;
import com.galnetra.yip.persistence.LocationAccessStore;
import com.galnetra.yip.persistence.SecPassStore;
import com.galnetra.yip.persistence.UserTag;
import com.galnetra.yip.persistence.UserLocationAccess;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.persistence.UserSecPass;
import com.galnetra.yip.persistence.UserStore;
import com.galnetra.yip.persistence.UserTagStore;
import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.usergroup.UserGroupManager;
import com.galnetra.yip.usergroup.UserGroupMember;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/** The stores' jobs against the back end stand-in (stubs/server.py). */
public class BackEndStoresTest extends YipTestCase {

	/**
	 * Shared by newNumber and signIn; it is unseeded, so values differ from run to run.
	 */
	private static final Random RANDOM = new Random();

	@Test
	public void profileUploadGivesTheUserAnIdAndAVerificationCode() throws Exception {
		final UserProfile user = new UserProfile();
		user.setMobile(newNumber());
		user.setFullName("Ann Lee");
		// The server-assigned id is written into this same user object, which the wait then polls.
		app.setSession(UserStore.getInstance().upsert(user, true, true));
		waitFor(() -> user.getOyeUserId() != null);

		// The server record must carry the mobile and name, and the local row must carry the same
		// id, verification code and client.
		JSONObject held = backEnd("/api/get/User/" + user.getOyeUserId(), null).getJSONObject("data");
		assertEquals(user.getMobile(), held.getString("mobile"));
		assertEquals("Ann Lee", held.getString("fullname"));
		UserProfile stored = UserStore.getInstance().getAll().get(0);
		assertEquals(user.getOyeUserId(), stored.getOyeUserId());
		assertEquals(held.getString("verficationCode"), stored.getVerificationCode());
		assertEquals(held.getString("client"), stored.getClientId());

		// A later profile change updates the same record.
		user.setFullName("Ann Brown");
		// save must leave volleyThreads() unchanged, and the server record must still change
		// afterwards.
		long threads = volleyThreads();
		UserStore.getInstance().save(user);
		assertEquals(threads, volleyThreads());
		waitFor(() -> where("User-mobile", user.getMobile()).getJSONObject(0).getString("User-fullname")
				.equals("Ann Brown"));
		// A length of 1 rules out a second server record for the same mobile.
		assertEquals(1, where("User-mobile", user.getMobile()).length());
	}

	@Test
	public void contactSyncMarksRegisteredNumbersAndBringsTheirPasswords() throws Exception {
		UserProfile me = signIn();
		String registered = newNumber();
		String other = newNumber();
		// Bob is registered on the server under the first number only; the second is unknown, so
		// it must come back with no id.
		String bobId = save(new JSONObject().put("User-mobile", registered).put("User-fullname", "Bob").put("User-status", "Busy"));
		// A password from Bob to the signed-in user, which the sync is expected to bring down.
		backEnd("/api/updateFields", "{\"data\":{\"UserSecPass-fromoyeuserid\":\"" + bobId
				+ "\",\"UserSecPass-tooyeuserid\":\"" + me.getOyeUserId() + "\",\"UserSecPass-hashedpassword\":\"pw\"}}");
		Contact bob = new Contact();
		bob.setFullName("Bob");
		final ContactNumber mobile = new ContactNumber();
		mobile.setAddress(registered);
		bob.addNumber(mobile);
		ContactNumber home = new ContactNumber();
		home.setAddress(other);
		bob.addNumber(home);
		ContactManager.getInstance().saveContacts(Collections.singletonList(bob));
		// Waits on the registered number object itself, which the sync fills with Bob's id.
		waitFor(() -> mobile.getOyeUserId() != null);

		Contact stored = ContactManager.getInstance().loadAllContacts().get(0);
		assertTrue(stored.isOyeUser());
		assertEquals(Collections.singletonList(bobId), stored.getOyeUserIds());
		// Each number is checked both ways: the registered one has Bob's id, status Busy and
		// password pw, and the other has null in all three.
		for (ContactNumber kind : stored.getNumbers()) {
			assertEquals(kind.getAddress().equals(registered) ? bobId : null, kind.getOyeUserId());
			assertEquals(kind.getAddress().equals(registered) ? "Busy" : null, kind.getStatus());
			assertEquals(kind.getAddress().equals(registered) ? "pw" : null, kind.getSecretMessagePassword());
		}
		// The password must also land in SecPassStore, from Bob to the signed-in user.
		UserSecPass pass = SecPassStore.getInstance().getAll().get(0);
		assertEquals(bobId + " " + me.getOyeUserId() + " pw",
				pass.getFromUserId() + " " + pass.getToUserId() + " " + pass.getHashedPassword());
	}

	@Test
	public void contactSyncBringsTheGroupsPastOneItCannotRead() throws Exception {
		UserProfile me = signIn();
		// a group stored here whose record on the server has no member ids, then a new group
		UserGroup old = new UserGroup();
		old.setGroupName("Old");
		// JSONObject.NULL stores an explicit null member list on the server record.
		old.setOyeGroupId(save(new JSONObject().put("UserGroup-groupname", "Old")
				.put("UserGroup-createdbyoyeuserid", me.getOyeUserId()).put("UserGroup-groupMemberOyeUserIDs", JSONObject.NULL)));
		UserGroupMember member = new UserGroupMember();
		member.setOyeUserId(me.getOyeUserId());
		old.addMember(member);
		UserGroupManager.getInstance().saveGroupAndSync(old, false);
		String hikers = save(new JSONObject().put("UserGroup-groupname", "Hikers").put("UserGroup-createdbyoyeuserid", me.getOyeUserId()));
		// Called with no contacts; the group fetch it runs must still get past Old and bring in
		// Hikers.
		ContactManager.getInstance().uploadContactNumbers(new ArrayList<Contact>());
		waitFor(() -> UserGroupManager.getInstance().findGroupByOyeId(hikers) != null);
	}

	@Test
	public void aBlockReachesTheServer() throws Exception {
		final UserProfile me = signIn();
		BlockedUser block = new BlockedUser();
		block.setOyeUserId(me.getOyeUserId());
		// Prefixing "77" to the user's own id gives a blocked id distinct from it and unique to
		// this run.
		block.setBlockedOyeUserId("77" + me.getOyeUserId());
		BlockedUserRepository.getInstance().save(block);
		waitFor(() -> where("UserBlocked-oyeuserid", me.getOyeUserId()).length() > 0);

		assertEquals("77" + me.getOyeUserId(),
				where("UserBlocked-oyeuserid", me.getOyeUserId()).getJSONObject(0).getString("UserBlocked-blockedoyeuserid"));
	}

	@Test
	public void aSecretPasswordReachesTheServer() throws Exception {
		final UserProfile me = signIn();
		UserSecPass pass = new UserSecPass();
		pass.setFromUserId(me.getOyeUserId());
		pass.setToUserId("77" + me.getOyeUserId());
		pass.setHashedPassword("s3cret");
		SecPassStore.getInstance().save(pass, true);
		waitFor(() -> where("UserSecPass-fromoyeuserid", me.getOyeUserId()).length() > 0);

		JSONObject row = where("UserSecPass-fromoyeuserid", me.getOyeUserId()).getJSONObject(0);
		assertEquals("77" + me.getOyeUserId(), row.getString("UserSecPass-tooyeuserid"));
		assertEquals("s3cret", row.getString("UserSecPass-hashedpassword"));
	}

	@Test
	public void aLocationAccessReachesTheServer() throws Exception {
		final UserProfile me = signIn();
		UserLocationAccess access = new UserLocationAccess();
		access.setFromUserId(me.getOyeUserId());
		access.setToUserId("77" + me.getOyeUserId());
		access.setLocationShareAllowed(true);
		LocationAccessStore.getInstance().save(access, true);
		waitFor(() -> where("UserLocationAccess-fromoyeuserid", me.getOyeUserId()).length() > 0);

		JSONObject row = where("UserLocationAccess-fromoyeuserid", me.getOyeUserId()).getJSONObject(0);
		assertEquals("77" + me.getOyeUserId(), row.getString("UserLocationAccess-tooyeuserid"));
		assertTrue(row.getBoolean("UserLocationAccess-locationshareallowed"));
	}

	@Test
	public void aTagSavedAgainKeepsItsRowAndReachesTheServer() throws Exception {
		final UserProfile me = signIn();
		UserTag tag = new UserTag();
		tag.setOyeUserId(me.getOyeUserId());
		tag.setTagName("tag" + me.getOyeUserId());
		UserTagStore.getInstance().saveTag(tag, true);
		long threads = volleyThreads();
		// A second save of the same tag must start no new volley thread and must keep the local
		// row's id, yet the server ends with two rows.
		UserTagStore.getInstance().saveTag(tag, true);
		assertEquals(threads, volleyThreads());
		assertEquals(tag.getId(), UserTagStore.getInstance().getAllTags().get(0).getId());
		waitFor(() -> where("UserTag-oyeuserid", me.getOyeUserId()).length() == 2);
	}

	/** A signed-up user as the session: an id of its own, not known to the server. */
	private UserProfile signIn() {
		UserProfile me = new UserProfile();
		// Ids run from 1,000,000,000 up to 3,147,483,646, summed as a long so they can't overflow
		// an int; for example, nextInt 42 gives 1000000042.
		me.setOyeUserId(String.valueOf(1_000_000_000L + RANDOM.nextInt(Integer.MAX_VALUE)));
		me.setMobile(newNumber());
		// Saved with false and an id already set, so the user is known only locally.
		app.setSession(UserStore.getInstance().save(me, false));
		return me;
	}

	private static String newNumber() {
		// Seven digits after +1555, from 1,000,000 to 9,999,999; for example, nextInt 5 gives
		// +15551000005.
		return "+1555" + (1_000_000 + RANDOM.nextInt(9_000_000));
	}

}
