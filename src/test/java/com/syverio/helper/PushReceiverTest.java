/*
 * Sends push broadcasts to the application as the push service would, then checks what lands in
 * NewsDao and among the notifications. push() stamps the RECEIVE action and the package category
 * on an intent of extras, and stored() finds a news item by subject. Handling is asynchronous, so
 * each test waits for its effect. The last test checks that the push registration id reaches the
 * stub CLP service once the user's tags are registered.
 */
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
import com.galnetra.yip.data.wall.NewsDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.persistence.TagMaster;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.persistence.UserStore;
import com.galnetra.yip.persistence.UserTagStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.galnetra.yip.utils.ServerConfig;


import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PushReceiverTest extends YipTestCase {

	/** Delivers a push the way the push service broadcasts it to the app. */
	void push(Intent extras) {
		// The action and category are those of a push-service broadcast addressed to this package.
		app.sendBroadcast(extras.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
	}

	WallItem stored(String subject) {
		// Returns the first latest item with that subject, or null until it is stored.
		for (WallItem item : NewsDao.getInstance().getLatestItems()) {
			if (subject.equals(item.getSubject())) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void pushedNewsIsStoredAndNotifiedOpeningTheMainScreen() throws Exception {
		// The alert text travels inside the aps JSON. The other fields come as separate extras.
		push(new Intent().putExtra("aps", "{\"alert\":\"Results are in\",\"sound\":\"Tring.wav\"}")
				.putExtra("subject", "Election").putExtra("desc", "Full story").putExtra("contentType", "3")
				.putExtra("photoResourceId", "5f1d7c0a9b3e4d2f1a6c8e90").putExtra("client", "77"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is the awaited effect. Once it exists, the item is expected in NewsDao
		// too.
		waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		WallItem item = stored("Election");
		assertEquals("Full story", item.getDescription());
		assertEquals("3", item.getContentType());
		assertEquals("5f1d7c0a9b3e4d2f1a6c8e90", item.getContentId());
		// The client extra is kept as the item's extra data.
		assertEquals("77", item.getExtraData());
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Results are in", shadowOf(shown).getContentText());
		// The notification's pending intent opens MainActivity.
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void tvNewsArrayItemsAndAZipAttachmentAreStored() throws Exception {
		// TVNEWS holds a JSON array, and each element becomes its own item. Only the second
		// element has a client.
		push(new Intent().putExtra("TVNEWS", "[{\"subject\":\"Sport\",\"desc\":\"Goal\",\"contentType\":\"3\"},"
				+ "{\"subject\":\"Weather\",\"desc\":\"Rain\",\"contentType\":\"3\",\"client\":\"77\"}]"));
		// Waits for the later element, then checks the earlier one as well.
		waitFor(() -> stored("Weather") != null);
		assertEquals("Goal", stored("Sport").getDescription());
		assertEquals("77", stored("Weather").getExtraData());

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("story.txt"));
			out.write("Zipped story".getBytes());
		}
		// The zip is uploaded to the stub resource server, and its http url is pushed.
		String id = Stub.upload(zip.toByteArray(), "news.zip");
		push(new Intent().putExtra("aps", "{\"alert\":\"Attachment\"}").putExtra("url", ServerConfig.resourceUrl + id));
		// Three items now: the two from the array plus one for the attachment.
		waitFor(() -> NewsDao.getInstance().getLatestItems().size() == 3);
		// the same attachment from an https link
		HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		// Serves the same zip over TLS on a port the system picks, since 0 asks for any free port.
		https.setHttpsConfigurator(new HttpsConfigurator(localhostTls()));
		// Every path answers with the zip bytes, with the length header set to their exact size.
		https.createContext("/", x -> {
			x.sendResponseHeaders(200, zip.size());
			x.getResponseBody().write(zip.toByteArray());
			x.close();
		});
		https.start();
		push(new Intent().putExtra("aps", "{\"alert\":\"Attachment\"}").putExtra("url", "https://localhost:" + https.getAddress().getPort() + "/news.zip"));
		waitFor(() -> NewsDao.getInstance().getLatestItems().size() == 4);
		// Stopped without delay once the fourth item is stored.
		https.stop(0);
		int attachments = 0;
		for (WallItem item : NewsDao.getInstance().getLatestItems()) {
			// Each content type 5 item must have the zip unpacked into the folder at its local
			// uri.
			if ("5".equals(item.getContentType())) {
				assertEquals("Zipped story", new String(Files.readAllBytes(new File(item.getLocalUri(), "story.txt").toPath())));
				attachments++;
			}
		}
		// The http and https pushes each produced one such item.
		assertEquals(2, attachments);
	}

	/** TLS with the stub servers' localhost certificate (servers/start.sh), which the tests' JVM trusts. */
	static SSLContext localhostTls() throws Exception {
		// Strips the PEM armour lines and all whitespace, leaving the Base64 body of a PKCS#8 RSA
		// key.
		String pem = new String(Files.readAllBytes(new File("target/servers/localhost.key").toPath())).replaceAll("-----[A-Z ]+-----|\\s", "");
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
		Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream("target/servers/localhost.crt"));
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		// The empty in-memory PKCS12 store needs a password for the key entry, and the same one
		// unlocks it in the key manager.
		store.setKeyEntry("localhost", key, "yip".toCharArray(), new Certificate[] {cert});
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "yip".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// Only key managers are given, so the server presents this certificate while default trust
		// and randomness apply.
		tls.init(keys.getKeyManagers(), null, null);
		return tls;
	}

	@Test
	public void registrationIdReachesTheClpWhenTheUsersTagsAreRegistered() throws Exception {
		// The current millisecond time makes a unique user id. Its digits from index 6 on form the
		// mobile number.
		String user = "" + System.currentTimeMillis();
		// The registration broadcast arrives before any session user exists.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
				.putExtra("registration_id", "reg-" + user));
		UserProfile me = new UserProfile();
		me.setOyeUserId(user);
		me.setMobile("+1555" + user.substring(6));
		UserStore.getInstance().save(me, false);
		app.onCreate();
		// The main screen is built only after the session user is saved and the application is
		// re-created.
		Robolectric.buildActivity(MainActivity.class).setup();
		TagMaster tag = new TagMaster();
		tag.setTagCompanyId("77");
		tag.setTagName("shop");
		// Registering the user for a tag is the step expected to pass the registration id on to
		// the CLP.
		UserTagStore.getInstance().registerUsers(Collections.singletonList(tag));
		// Polls the stub CLP's customer list over https until it mentions this user's registration
		// id.
		waitFor(() -> new String(new URL("https://localhost:8443/clp/customers").openStream().readAllBytes()).contains("reg-" + user));
	}
}
