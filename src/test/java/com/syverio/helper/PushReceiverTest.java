package com.syverio.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galnetra.yip.MainActivity;
import com.galnetra.yip.Stub;
import com.galnetra.yip.YipTestCase;
import com.galnetra.yip.data.wall.WallDatabase;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.persistence.TagMaster;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.persistence.UserStore;
import com.galnetra.yip.persistence.UserTagStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.galnetra.yip.utils.ServerConfig;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PushReceiverTest extends YipTestCase {

	/** Delivers a push the way the push service broadcasts it to the app. */
	void push(Intent extras) {
		app.sendBroadcast(extras.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
	}

	WallItem stored(String subject) {
		for (WallItem item : WallDatabase.getInstance().getLatestItems()) {
			if (subject.equals(item.getSubject())) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void pushedNewsIsStoredAndNotifiedOpeningTheMainScreen() throws Exception {
		push(new Intent().putExtra("aps", "{\"alert\":\"Results are in\",\"sound\":\"Tring.wav\"}")
				.putExtra("subject", "Election").putExtra("desc", "Full story").putExtra("contentType", "3")
				.putExtra("photoResourceId", "5f1d7c0a9b3e4d2f1a6c8e90").putExtra("client", "77"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		WallItem item = stored("Election");
		assertEquals("Full story", item.getDescription());
		assertEquals("3", item.getContentType());
		assertEquals("5f1d7c0a9b3e4d2f1a6c8e90", item.getLink());
		assertEquals("77", item.getExtraData());
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Results are in", shadowOf(shown).getContentText());
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void tvNewsArrayItemsAndAZipAttachmentAreStored() throws Exception {
		push(new Intent().putExtra("TVNEWS", "[{\"subject\":\"Sport\",\"desc\":\"Goal\",\"contentType\":\"3\"},"
				+ "{\"subject\":\"Weather\",\"desc\":\"Rain\",\"contentType\":\"3\",\"client\":\"77\"}]"));
		waitFor(() -> stored("Weather") != null);
		assertEquals("Goal", stored("Sport").getDescription());
		assertEquals("77", stored("Weather").getExtraData());

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("story.txt"));
			out.write("Zipped story".getBytes());
		}
		String id = Stub.upload(zip.toByteArray(), "news.zip");
		push(new Intent().putExtra("aps", "{\"alert\":\"Attachment\"}").putExtra("url", ServerConfig.resourceUrl + id));
		waitFor(() -> WallDatabase.getInstance().getLatestItems().size() == 3);
		WallItem attachment = null;
		for (WallItem item : WallDatabase.getInstance().getLatestItems()) {
			attachment = "5".equals(item.getContentType()) ? item : attachment;
		}
		assertEquals("Zipped story", new String(Files.readAllBytes(new File(attachment.getTitle(), "story.txt").toPath())));
	}

	@Test
	public void registrationIdReachesTheClpWhenTheUsersTagsAreRegistered() throws Exception {
		String user = "" + System.currentTimeMillis();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
				.putExtra("registration_id", "reg-" + user));
		UserProfile me = new UserProfile();
		me.setCountry(user);
		me.setAddress("+1555" + user.substring(6));
		UserStore.getInstance().save(me, false);
		app.onCreate();
		Robolectric.buildActivity(MainActivity.class).setup();
		TagMaster tag = new TagMaster();
		tag.setTagCompanyId("77");
		tag.setTagName("shop");
		UserTagStore.getInstance().registerUsers(Collections.singletonList(tag));
		waitFor(() -> new String(new URL("https://localhost:8443/clp/customers").openStream().readAllBytes()).contains("reg-" + user));
	}
}
