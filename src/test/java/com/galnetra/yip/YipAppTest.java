/*
 * Checks what YipApp's start leaves behind on fresh files: every singleton store and the smiley
 * parser answer getInstance, the database holds the app's tables, and the session comes from the
 * user table in the case where one user is stored. The base class has already cleared the static
 * state and run onCreate once before each test, so the second test stores users first and then
 * runs onCreate again so that the start reads them.
 */
package com.galnetra.yip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.galnetra.yip.ads.AddsRepository;
import com.galnetra.yip.broadcast.BroadcastListManager;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.data.wall.DownloadStore;
import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.NewsDao;
import com.galnetra.yip.database.DatabaseHelper;
import com.galnetra.yip.persistence.BlockedUserRepository;
import com.galnetra.yip.persistence.LocationAccessStore;
import com.galnetra.yip.persistence.SecPassStore;
import com.galnetra.yip.persistence.TagMasterRepository;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.persistence.UserStore;
import com.galnetra.yip.persistence.UserTagStore;
import com.galnetra.yip.usergroup.UserGroupManager;
import com.syverio.messaging.MessageStore;
import com.syverio.messaging.SmileyParser;
import com.syverio.scheduler.ScheduleHistoryStore;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class YipAppTest extends YipTestCase {

	@Test
	public void startGivesEveryStoreItsContextAndMakesTheTables() {
		// The instance that onCreate registers must be the same application object Robolectric
		// created, not a second one.
		assertSame(app, YipApp.getInstance());
		Object[] stores = {UserStore.getInstance(), ContactManager.getInstance(), UserGroupManager.getInstance(),
				ScheduleHistoryStore.getInstance(), MessageStore.getInstance(), BroadcastListManager.getInstance(),
				AddsRepository.getInstance(), WallDao.getInstance(), NewsDao.getInstance(),
				DownloadStore.getInstance(), SecPassStore.getInstance(), BlockedUserRepository.getInstance(),
				UserTagStore.getInstance(), TagMasterRepository.getInstance(), LocationAccessStore.getInstance(),
				SmileyParser.getInstance()};
		for (Object store : stores) {
			assertNotNull(store);
		}
		Set<String> tables = new HashSet<String>();
		// SQLite lists its own tables in sqlite_master, so this checks the database file itself
		// rather than anything a store holds in memory.
		Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase()
				.rawQuery("select name from sqlite_master where type = 'table'", null);
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		for (String table : new String[] {"user", "contacts", "contactskind", "chathistory", "usergroup",
				"usergroupmember", "broadcastlist", "adds", "usersecpass", "schedulehistory", "userblocked",
				"tagsmaster", "usertags", "userlocationaccesss"}) {
			assertTrue(table, tables.contains(table));
		}
		// Fresh files hold no user row, so nothing can become the session.
		assertNull(app.getSession());
	}

	@Test
	public void onlyASingleStoredUserBecomesTheSession() {
		UserProfile user = new UserProfile();
		user.setOyeUserId("1001");
		user.setFullName("Ann Lee");
		user.setMobile("+15550001001");
		UserStore.getInstance().save(user, false);
		app.onCreate();
		assertEquals("1001", app.getSession().getOyeUserId());
		assertEquals("Ann Lee", app.getSession().getFullName());

		// Clearing the session first means the null checked below can only come from the second
		// start, not from the user the first start set.
		app.setSession(null);
		UserProfile other = new UserProfile();
		other.setMobile("+15550001002");
		// With this second row, one that has no user id, the next start sets no session at all.
		UserStore.getInstance().save(other, false);
		app.onCreate();
		assertNull(app.getSession());
	}
}
