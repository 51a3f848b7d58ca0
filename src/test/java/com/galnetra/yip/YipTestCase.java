package com.galnetra.yip;

import com.galnetra.yip.utils.ServerConfig;

import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Robolectric gives each test a new application and new files, but the app keeps its stores, its
 * session and the chat state in static fields. Each test starts from those cleared, and YipApp's
 * start runs again on the new files.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class YipTestCase {

	private static final String[] STATEFUL = {
		"com.galnetra.yip.YipApp", "com.galnetra.yip.MainActivity", "com.galnetra.yip.CrashReporter",
		"com.galnetra.yip.database.DatabaseHelper", "com.galnetra.yip.persistence.UserStore",
		"com.galnetra.yip.persistence.UserTagStore", "com.galnetra.yip.persistence.TagMasterRepository",
		"com.galnetra.yip.persistence.LocationAccessStore", "com.galnetra.yip.persistence.BlockedUserRepository",
		"com.galnetra.yip.persistence.SecPassStore", "com.galnetra.yip.contacts.ContactManager",
		"com.galnetra.yip.usergroup.UserGroupManager", "com.galnetra.yip.broadcast.BroadcastListManager",
		"com.galnetra.yip.data.wall.WallDao", "com.galnetra.yip.data.wall.NewsDao",
		"com.galnetra.yip.data.wall.DownloadStore", "com.galnetra.yip.ads.AddsRepository",
		"com.syverio.scheduler.ScheduleHistoryStore", "com.syverio.messaging.MessageStore",
		"com.syverio.messaging.MConnManager", "com.syverio.messaging.SmileyParser",
		"com.galnetra.yip.utils.MediaFileUtils",
	};

	protected YipApp app;

	@Before
	public void startApp() throws Exception {
		// MConnManager installs CrashReporter as the JVM's handler: a test's crash stays its own.
		Thread.setDefaultUncaughtExceptionHandler(null);
		for (String name : STATEFUL) {
			for (Field field : Class.forName(name).getDeclaredFields()) {
				int mod = field.getModifiers();
				if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getName().equals("TAG")
						|| field.getType().isArray() || field.getType().getName().startsWith("java.lang.String")
						&& field.getDeclaringClass() == com.galnetra.yip.database.DatabaseHelper.class) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(null);
				if (value instanceof Collection) {
					((Collection<?>) value).clear();
				} else if (value instanceof Map) {
					((Map<?, ?>) value).clear();
				} else if (!field.getType().isPrimitive()) {
					field.set(null, null);
				} else if (field.getType() == boolean.class) {
					field.setBoolean(null, false);
				}
			}
		}
		app = (YipApp) RuntimeEnvironment.getApplication();
		app.onCreate();
	}

	/** A request that this test left running is answered into no later test. */
	@After
	public void stopRequests() {
		app.getRequestQueue().cancelAll(request -> true);
		app.getRequestQueue().stop();
	}

	/**
	 * Runs the main looper until done says so, for at most 20 s: the answers of the servers reach
	 * the app through it.
	 */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	/** Volley's network threads now running: each request queue started has its own. */
	protected static long volleyThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
	}

	/**
	 * A server on loopback that answers every request with the body, with its length or, when
	 * chunked, without one. The caller stops it.
	 */
	protected static HttpServer serve(byte[] body, boolean chunked) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Stores a record on the back end; returns its id. */
	protected static String save(JSONObject data) throws Exception {
		return Stub.backEnd("/api/updateFields", new JSONObject().put("data", data).toString()).getJSONObject("data")
				.getJSONArray("details").getJSONObject(0).getJSONObject("data").getJSONArray("ids").getString(0);
	}

	/** Registers the user on the XMPP server and signs in as it. */
	protected static XMPPTCPConnection xmpp(String user) throws Exception {
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setServiceName(ServerConfig.domain).setHost(ServerConfig.ipAddress).setPort(ServerConfig.xmppPort)
				.setSecurityMode(SecurityMode.required).build());
		c.connect();
		AccountManager.getInstance(c).createAccount(user, user);
		c.login(user, user);
		return c;
	}

	/** A PNG of one colour, written to the app's external files under this name. */
	protected File image(String name, int color) throws Exception {
		File file = new File(app.getExternalFilesDir(null), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(Stub.png(color));
		out.close();
		return file;
	}
}
