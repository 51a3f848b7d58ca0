/*
 * Runs an Android background service that owns the app's single XMPP (Smack) connection and keeps
 * all messaging state in public static fields. onStartCommand registers stanza parsers, then
 * starts a connect-and-login worker when there is no live connection, and connects Play services
 * for location. connect, loginUser and registerUser share the class lock; after a login,
 * registerListeners attaches message, receipt and invitation listeners and joins each group room.
 * handleIncomingMessage takes apart the language-tagged "YIP" body, drops blocked senders and the
 * user's own room echoes, and hands commands, edits, deletes, media and text to worker threads.
 * Outgoing text goes from saveMessage to sendMessage to sendChatMessage, or through a
 * ConnectionTask when disconnected, with Chat and MultiUserChat objects cached in the chats and
 * groupChats maps.
 */
package com.syverio.messaging;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.galnetra.yip.CrashReporter;
import com.galnetra.yip.MainActivity;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.broadcast.BroadcastList;
import com.galnetra.yip.broadcast.BroadcastListManager;
import com.galnetra.yip.broadcast.BroadcastMember;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.usergroup.UserGroupManager;
import com.galnetra.yip.usergroup.UserGroupMember;
import com.galnetra.yip.persistence.LocationAccessStore;
import com.galnetra.yip.persistence.SecPassStore;
import com.galnetra.yip.persistence.UserLocationAccess;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.persistence.UserSecPass;
import com.galnetra.yip.utils.ServerConfig;
import com.galnetra.yip.utils.StringUtils2;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.sasl.SASLAnonymous;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.address.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.commands.provider.AdHocCommandDataProvider;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.delay.provider.DelayInformationProvider;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.disco.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.iqlast.packet.LastActivity;
import org.jivesoftware.smackx.iqprivate.PrivateDataManager;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.muc.packet.GroupChatInvitation;
import org.jivesoftware.smackx.muc.provider.MUCAdminProvider;
import org.jivesoftware.smackx.muc.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.muc.provider.MUCUserProvider;
import org.jivesoftware.smackx.offline.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.offline.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.provider.PrivacyProvider;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager.AutoReceiptMode;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jivesoftware.smackx.search.UserSearch;
import org.jivesoftware.smackx.sharedgroups.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.si.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.vcardtemp.provider.VCardProvider;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.provider.DataFormProvider;
import org.jivesoftware.smackx.xevent.provider.MessageEventProvider;
import org.jivesoftware.smackx.xhtmlim.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.xroster.provider.RosterExchangeProvider;

/**
 * Started-only service that also acts as the location listener and the Play services callback
 * target; most of its API is static, so callers reach it without a binding, through the instance
 * and appContext set in onCreate.
 */
public class MConnManager extends Service implements LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	static {
		// Runs once when the class loads, removing the DIGEST-MD5 mechanism by class name so SASL
		// negotiation cannot pick it; connect adds the anonymous mechanism later.
		SASLAuthentication
				.unregisterSASLMechanism("org.jivesoftware.smack.sasl.javax.SASLDigestMD5Mechanism");
	}
	/**
	 * Looked up again by each showAlert call and used to attach the overlay view.
	 */
	private WindowManager windowManager;
	/**
	 * Overlay inflated anew by each showAlert; its close button hides it by setting it GONE.
	 */
	View alertView;
	/**
	 * The one XMPP connection; stays null until connect runs, and connect replaces it with a new
	 * object whenever it is null or no longer connected.
	 */
	public static XMPPTCPConnection connection;
	/**
	 * Profile of the signed-in user, taken from the YipApp session in onStartCommand; goOnline,
	 * registerListeners, sendChatMessage and handleIncomingMessage read it without a null check,
	 * so it must be set before they run.
	 */
	public static UserProfile currentUser;
	/**
	 * UI hooks for refreshing lists; callers check it for null before posting work with
	 * runOnUiThread.
	 */
	public static MainActivity mainActivity = null;
	/**
	 * Id of the conversation on screen, compared case-insensitively to decide whether a sent or
	 * saved message refreshes the open conversation.
	 */
	public static String currentChatId;
	/**
	 * Display name given to a new chat-history entry when it belongs to the conversation on
	 * screen.
	 */
	public static String currentDisplayName;
	/**
	 * One-to-one Chat objects keyed by the bare user id (the part before '@'); loginUser swaps in
	 * an empty map after each fresh login.
	 */
	public static HashMap<String, Chat> chats = new HashMap<String, Chat>();
	/**
	 * Last fix delivered to onLocationChanged.
	 */
	public static Location lastLocation;
	/**
	 * Id of the user whose GETLOC command arrived last, taken from that command's final '-' field;
	 * cleared once a SETLOC reply is shown.
	 */
	public static String pendingLocationUser;
	/**
	 * Set when a GETLOC command arrives while Play services is still connecting, so that
	 * onConnected runs requestLocation afterwards.
	 */
	public static boolean locationRequested;
	public static boolean loggedIn;
	/**
	 * Set in onStartCommand; requestLocation and onLocationChanged dereference it.
	 */
	public static LocationManager locationManager;
	/**
	 * Built once with this service as both callbacks, and connected again on every onStartCommand.
	 */
	public static GoogleApiClient apiClient;
	/**
	 * The service itself, set in onCreate; getAppContext falls back to mainActivity while this is
	 * null.
	 */
	public static Context appContext = null;
	public static Bitmap avatarBitmap;
	/**
	 * Packet id that sendChatMessage puts on an outgoing stanza when it is called with messageId
	 * -1000.
	 */
	public static String currentPacketId = null;
	/**
	 * Joined rooms keyed by group id, the local part of the room JID; reset by loginUser together
	 * with chats.
	 */
	public static HashMap<String, MultiUserChat> groupChats = new HashMap<String, MultiUserChat>();
	public static PubSubManager pubSubManager = null;
	/**
	 * Log tag used by the lifecycle callbacks.
	 */
	public static String TAG = "YipService";
	static AddressResultReceiver addressReceiver;
	public static boolean addressForChatInput;
	public static String editingId;
	/**
	 * The running service, set in onCreate; requestLocation registers it as the listener and
	 * onLocationChanged unregisters it.
	 */
	public static MConnManager instance;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showAlert(String text) {
		// Each call inflates a new overlay, so several alerts stack up as separate windows until
		// each one is closed.
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		alertView = View.inflate(this.getApplicationContext(),
				R.layout.dialog_alert_message, null);
		int screenHeight = this.getApplicationContext().getResources()
				.getDisplayMetrics().heightPixels;
		int screenHeightSplit = screenHeight / 2;

		// The close button only sets the view GONE; the overlay stays attached to the window
		// manager in hidden form.
		Button close = (Button) alertView.findViewById(R.id.dialog_alert_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertView.setVisibility(View.GONE);
			}
		});
		TextView messageText = (TextView) alertView
				.findViewById(R.id.dialog_alert_message);
		messageText.setText(text);
		// Full width, content height, at x=0 and y=0; the flags keep the screen on, show the
		// window over the lock screen, turn the screen on and dismiss the keyguard, so the text
		// appears even on a locked device.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				PixelFormat.OPAQUE);
		params.setTitle("YiP Messenger");
		alertView.setVisibility(View.VISIBLE);
		// Attaching a TYPE_SYSTEM_ERROR window outside any activity needs the system overlay
		// permission; without it, addView throws.
		windowManager.addView(alertView, params);

	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onTaskRemoved(Intent rootIntent) {
		// Called when the user removes the app's task from the recents list; it schedules this
		// service to start again.
		System.err.println("In Task Removed ");
		// The explicit class and package make the intent resolve to this service only.
		Intent restartServiceIntent = new Intent(getApplicationContext(),
				this.getClass());
		restartServiceIntent.setPackage(getPackageName());
		// Request code 1 with FLAG_ONE_SHOT: the PendingIntent can be used once, which is enough
		// for a single restart.
		PendingIntent restartServicePendingIntent = PendingIntent.getService(
				getApplicationContext(), 1, restartServiceIntent,
				PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts from boot and does not wake the device, so the restart fires
		// 10000 ms (10 s) after removal or at the next wake after that.
		alarmService.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 10000,
				restartServicePendingIntent);

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Runs the location request that handleCommand deferred while Play services was still
		// connecting.
		if (locationRequested)
			requestLocation();
	}

	public static void requestLocation() {

		try {
			// Fine accuracy, altitude, bearing, cost allowed and low power are matched against the
			// enabled providers; Android relaxes the criteria when none matches exactly.
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(true);
			criteria.setBearingRequired(true);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);

			// With enabledOnly true this can return null when no provider is enabled;
			// requestLocationUpdates then throws and the inner catch logs it.
			final String provider = locationManager.getBestProvider(criteria, true);

			// Called from stanza-listener threads, which have no Looper, so the listener
			// registration is posted to the main thread, where update callbacks are then
			// delivered.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						// Updates every 1000 ms with no minimum distance, but onLocationChanged
						// unregisters after the first fix, so each request yields one location.
						locationManager.requestLocationUpdates(provider, 1000, 0, instance);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// A new Timer thread runs LocationAddressTask once, 1000 ms after the request.
			new Timer().schedule(new LocationAddressTask(), 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// Only a failure with a resolution starts the resolution flow, hosted by mainActivity with
		// request code 0; a failed send of that intent is ignored.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(mainActivity, 0);
			} catch (IntentSender.SendIntentException e) {
			}
		}

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(Location location) {
		try {
			System.err.println("updated location is " + location.getLatitude()
					+ "  " + location.getLongitude());
			// Keeps the fix for later readers, then stops updates so one request gives one fix.
			lastLocation = location;
			locationManager.removeUpdates(instance);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "Service created...");

		// Setting both statics here, before any onStartCommand, lets the static helpers reach a
		// Context and a LocationListener.
		appContext = this;
		instance = this;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(TAG, "Service started...");
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "Service destroyed...");

		// Closes the activity's message cursor so it is not left open once the service is gone.
		if (mainActivity != null && mainActivity.messageCursor != null)
			mainActivity.messageCursor.close();
		// apiClient is created in onStartCommand, so this assumes at least one start happened
		// before destruction.
		apiClient.disconnect();

		super.onDestroy();

	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; clients use the static methods instead.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Service in start cmd...");
		System.err.println("in service start");
		YipApp yipApp = (YipApp) this.getApplicationContext();
		// Replaces the default handler for uncaught exceptions on every thread with a
		// CrashReporter, once per start command.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(
				getAppContext()));
		// Each start re-adds the same provider entries; registerProviders works only through
		// ProviderManager's static methods.
		registerProviders(new ProviderManager());
		if (intent != null) {

			Intent launchIntent = intent;
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent.getActivity(this, 0, launchIntent, 0);
		}

		// Reconnects only when there is no live connection, so repeated start commands do not open
		// a second one.
		if ((connection == null)
				|| (connection != null && !connection.isConnected())) {
			// A missing session keeps the previous currentUser, which may still be null.
			UserProfile profile = yipApp.getSession();
			if (profile != null)
				currentUser = profile;
			// Above Gingerbread a plain thread runs ConnectAndGoOnline; older versions use
			// ConnectionTask with the "comeOnline" action, which connect treats as a login
			// request.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				startConnectThread();
			} else {
				new ConnectionTask().execute(currentUser, "comeOnline");
			}
		}
		try {
			locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			// Built once with this service as connection and failure callback; later starts only
			// call connect again.
			if (apiClient == null)
				apiClient = new GoogleApiClient.Builder(
						this.getApplicationContext(), this, this).addApi(
						LocationServices.API).build();
			apiClient.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// START_STICKY asks the system to recreate the service after it is killed, calling
		// onStartCommand with a null intent, which is why the intent is checked for null above.
		return Service.START_STICKY;
	}

	@SuppressLint("NewApi")
	public static void startConnectThread() {
		try {
			// Runs the connect and login off the calling thread, since both block on network I/O.
			new Thread(new ConnectAndGoOnline()).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One caller at a time: at the first start the connect thread and the registration's
	 * ConnectionTask both connect, and the second must find the first one's connection. Their
	 * logins (loginUser, registerUser) take the same lock, so neither logs in during the other's.
	 */
	public static synchronized boolean connect(Object... args) {

		// args[0] must be a UserProfile or null; the cast sits outside the try, so any other type
		// throws to the caller.
		UserProfile user = (UserProfile) args[0];
		// A live connection short-circuits to true without logging in again.
		if (connection == null
				|| (connection != null && !connection.isConnected())) {
			try {
				// A fresh configuration for each new connection: service name, host and port come
				// from ServerConfig.
				XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration
						.builder();
				config.setServiceName(ServerConfig.domain);
				config.setHost(ServerConfig.ipAddress);
				config.setPort(ServerConfig.xmppPort);
				// TLS is required, so connect fails when the server does not offer it.
				config.setSecurityMode(SecurityMode.required);
				// Registered on every new connection; the registry is static, so repeated calls
				// register the same mechanism.
				SASLAuthentication.registerSASLMechanism(new SASLAnonymous());
				connection = new XMPPTCPConnection(config.build());
				// Re-establishes this connection after an unexpected drop, without a new call to
				// connect.
				ReconnectionManager reconnectionMan = ReconnectionManager
						.getInstanceFor(connection);
				reconnectionMan.enableAutomaticReconnection();
				// 15000 ms (15 s) for replies on this connection; room joins below pass the global
				// default timeout instead.
				connection.setPacketReplyTimeout(15000);
				config.build();

				// This manager captures IQ Privacy Lists packets.
				PrivacyListManager privacyManager = PrivacyListManager
						.getInstanceFor(connection);
				// Getting the manager creates it for this connection, so discovery requests are
				// answered as soon as the stream is up.
				ServiceDiscoveryManager discoveryManager = ServiceDiscoveryManager
						.getInstanceFor(connection);

				// Stream management is negotiated while the stream is set up, so it has to be
				// enabled before connect and login.
				connection.setUseStreamManagement(true);

				// Throws on network or TLS failure, which makes connect return false.
				connection.connect();

				// Trace: action "register" connects only, leaving login to registerUser;
				// "comeOnline" or "sendMessageWithConn" log in; a missing or null action also
				// skips login.
				if (args.length > 1 && args[1] != null
						&& !args[1].toString().equalsIgnoreCase("register")) {
					if (user != null) {
						try {
							// Login errors are caught here, so connect still returns true for a
							// connected but unauthenticated stream.
							loginUser(user);
							// After login, messages that were saved while offline are sent.
							sendPendingMessages();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public static synchronized void loginUser(final UserProfile user) {
		try {

			// The user id serves as both user name and password.
			if (user != null && user.getOyeUserId() != null) {
				// Needs connect to have run; an already-authenticated stream skips everything, so
				// a second call does nothing.
				if (!getConnection().isAuthenticated()) {
					System.out.println("login  user " + user.getOyeUserId());
					connection.login(user.getOyeUserId(), user.getOyeUserId());
					System.out.println("login  user isAuthenticated "
							+ connection.isAuthenticated());
					// Fresh maps drop Chat and MultiUserChat objects bound to an earlier
					// connection before registerListeners rejoins the rooms.
					groupChats = new HashMap<String, MultiUserChat>();
                    chats = new HashMap<String, Chat>();
					try {
						// Listener failures are logged but do not undo the login.
						registerListeners();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Trace: a null or empty id leads to a registration through ConnectionTask; an id
				// such as "123" whose login failed is only logged.
				if (user.getOyeUserId() == null
						|| (user.getOyeUserId() != null && user.getOyeUserId()
								.equalsIgnoreCase("")))
					startRegistration(user);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	public static void sendPendingMessages() {
		// Returns the messages that still wait to be sent, each with its stored id.
		MessageStore messageStore = MessageStore.getInstance();
		List<ChatMessage> messages = messageStore.getUnsentMessages();
		if (messages.size() > 0) {
			for (ChatMessage message : messages) {
				message.getOriginalMessage();
				// "lURL" marks a media message that still points to a local file; the upload
				// worker handles it instead of a text send.
				if (message.getMessage().startsWith("lURL")) {
					// Trace: "lURL/sdcard/a.jpg" gives "/sdcard/a.jpg", the text after the
					// four-character prefix.
					final String localPath = message.getMessage().substring(4,
							message.getMessage().length());
					// Media messages still refer to a local file
					new PendingMediaUpload(localPath, message).start();
					continue;
				}
				// The stored id is passed along so a successful send updates that row to SEND; the
				// secret text goes in the display-name argument, as saveMessage also does.
				sendMessage(message.getReceiverId(),
						message.getMessage(), message.getSecretMessage(),
						message.getId());
			}
		}
	}

	public static synchronized void registerUser(String userName, String password) {
		try {
			System.out.println("registering  user " + userName);
			// In-band registration on the connection that connect opened without logging in.
			AccountManager account = AccountManager.getInstance(connection);
			new HashMap<String, String>();
			// Creates the account with the given password, while the login below uses userName for
			// both fields, as loginUser does, so later logins match only when the two are equal.
			account.createAccount(userName, password);
			// A login tried before the account existed (the connect thread's) spends the stream for
			// any later one, so the new account logs in on a fresh stream.
			connection.disconnect();
			// A fresh stream after the disconnect, so the login happens on a connection that has
			// seen no failed attempt.
			connection.connect();
			connection.login(userName, userName);

			// Get HOST address from where User is connected
			String mHost = connection.getHost();
			// Host and port are read only for the log line.
			int port = connection.getPort();

			// Check if you are connected with the SERVICE
			if (connection.isConnected()) {
				System.out.println("Connected to host " + mHost + " via port "
						+ port);
			}

		String user = connection.getUser();
		System.out.println("User is " + user);
			try {
				// Attaches the message and invitation listeners for the new account, as loginUser
				// does after a normal login.
				registerListeners();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startRegistration(final UserProfile user) {

		// user must not be null; its id is read for the log before the task starts.
		System.out.println("registering  user start " + user.getOyeUserId());
		// Action "register" makes connect skip the login, leaving it to registerUser.
		new ConnectionTask().execute(user, "register");
	}

	public static void createRoster() {
		// The action string keeps this exact spelling, which ConnectionTask receives as is.
		new ConnectionTask().execute(currentUser, "createRoaster");
	}

	public static void addRosterEntries() {
		try {
			// A static default that applies to rosters created after this call, so incoming
			// subscription requests are accepted without asking the user.
			Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
			List<Contact> contacts = currentUser.getContacts();
			for (Contact con : contacts) {
				for (String num : con.getOyeUserIds()) {
					// Every id of every contact becomes a roster JID of the form id@domain.
					String userId = num + "@" + ServerConfig.domain;
					Roster roster = Roster.getInstanceFor(connection);
					// Skipping existing entries keeps repeated calls from adding duplicates or
					// sending new subscription requests.
					if (!roster.contains(userId)) {
						try {
							roster.createEntry(userId, con.getFullName(), null);
							// A subscribe presence is sent for each new entry, with its from set
							// to the contact's JID.
							Presence subscribe = new Presence(
									Presence.Type.subscribe);
							subscribe.setFrom(userId);
							connection.sendPacket(subscribe);
							System.out.println("roaster user entry "
									+ con.getFullName() + userId);
						} catch (Exception e) {
							// One failing entry is logged and the loop goes on with the rest.
							e.printStackTrace();
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void createGroupChat(UserGroup group) {
		// Room JID is groupId@mucHost; the same form is used by registerListeners and
		// sendChatMessage.
		String roomJid = group.getOyeGroupId() + "@" + ServerConfig.mucHost;
		System.err.println("create grp2");
		try {
			MultiUserChat multiUserChat = null;
			MultiUserChatManager manager = MultiUserChatManager
					.getInstanceFor(connection);
			// Create a MultiUserChat using an XMPPTCPConnection for a room
			multiUserChat = manager.getMultiUserChat(roomJid);
			// Create the room
			multiUserChat.create(connection.getUser());
			// Fetch the room configuration form
			Form form = multiUserChat.getConfigurationForm();
			// Create a new form to submit based on the original form
			Form answerForm = form.createAnswerForm();
			// Add default answers to the form to submit
			for (FormField field : form.getFields()) {
				// Hidden fields and fields without a variable are skipped; every other field keeps
				// the default value the server offered.
				if (!FormField.Type.hidden.equals(field.getType())
						&& field.getVariable() != null) {
					// Sets the default value as the answer
					answerForm.setDefaultAnswer(field.getVariable());
				}
			}
			// The room is made public, persistent and open to subject changes, which renames
			// through changeSubject below rely on.
			answerForm.setAnswer("muc#roomconfig_publicroom", true);
			answerForm.setAnswer("muc#roomconfig_persistentroom", true);
			answerForm.setAnswer("muc#roomconfig_changesubject", true);
			// Send the room configuration form which will configure the room
			// and "unlock" it for configuration
			multiUserChat.sendConfigurationForm(answerForm);

			// Cached before joining, so sendChatMessage finds the room by group id.
			groupChats.put(group.getOyeGroupId(), multiUserChat);
			DiscussionHistory history = new DiscussionHistory();
			// Zero stanzas: the creator gets no history replayed on joining.
			history.setMaxStanzas(0);
			// The own full JID serves as nickname, which handleIncomingMessage later reads back to
			// spot its own echoes.
			multiUserChat.join(connection.getUser(), connection.getUser(),
					history,
					SmackConfiguration.getDefaultPacketReplyTimeout());
			// The room subject carries the group name.
			multiUserChat.changeSubject(group.getGroupName());
			List<UserGroupMember> members = group.getMembers();
			if (members != null && members.size() > 0) {
				for (UserGroupMember ugm : members) {
					// Each member is invited as id@domain, with the group name as the reason.
					String memberJid = ugm.getOyeUserId() + "@"
							+ ServerConfig.domain;
					Message message = new Message();
					// The invitation message body carries the room JID.
					message.setBody(roomJid);
					multiUserChat.invite(message, memberJid,group.getGroupName());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void inviteMembers(UserGroup group) {

		try {
			// Looks up the room without joining or caching it, so it works whether or not the room
			// is in groupChats.
			String roomJid = group.getOyeGroupId() + "@" + ServerConfig.mucHost;
			MultiUserChatManager manager = MultiUserChatManager
					.getInstanceFor(connection);
			// Create a MultiUserChat using an XMPPTCPConnection for a room
			MultiUserChat multiUserChat = manager.getMultiUserChat(roomJid);
			List<UserGroupMember> members = group.getMembers();
			if (members != null && members.size() > 0) {
				for (UserGroupMember ugm : members) {
					boolean isParticipant = false;
					String memberJid = ugm.getOyeUserId() + "@"
							+ ServerConfig.domain;

					try {
						// Trace: occupant "123@domain/Smack" starts with member JID "123@domain",
						// so that member gets no invitation.
						for (Occupant occupant : multiUserChat.getParticipants()) {
							if (occupant.getJid().startsWith(memberJid)) {
								isParticipant = true;
								break;
							}
						}

						// Only members not found among the participants are invited; an error for
						// one member is logged and the loop goes on.
						if (!isParticipant) {
							Message message = new Message();
							message.setBody(roomJid);
							multiUserChat.invite(message, memberJid,group.getGroupName());
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void updateGroup(UserGroup group) {
		// Delegates to ConnectionTask with action "updateGroup" and the group as third argument.
		new ConnectionTask().execute(currentUser, "updateGroup", group);
	}

	public static void createGroup(UserGroup group) {
		System.err.println("create grp1");
		// Delegates to ConnectionTask with action "createGroup" and the group as third argument.
		new ConnectionTask().execute(currentUser, "createGroup", group);
	}

	public static void goOnline() {

		try {
			// Adds a PresenceListener to the roster on each call.
			Roster roster = Roster.getInstanceFor(connection);
			roster.addRosterListener(new PresenceListener());
			try {
				// Available presence with status "Online"; getPresenceStatus treats a status of
				// "Offline" as empty.
				Presence presence = new Presence(Presence.Type.available);
				presence.setFrom(currentUser.getOyeUserId() + "@"
						+ ServerConfig.domain);
				presence.setStatus("Online");
				connection.sendPacket(presence);
				System.err.println("Coming Online");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Refreshes the chat list's presence display on the UI thread, only once the
			// activity's history list exists.
			if (mainActivity != null && MainActivity.chatHistory != null)
				mainActivity.runOnUiThread(new ChatPresenceRefresh());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void registerListeners() {
		try {

			// Matches every Message stanza; the receipt and error listeners below narrow it
			// further.
			AndFilter andFilter = new AndFilter(new StanzaTypeFilter(
					Message.class));
			// Create the message listener
			connection.addAsyncStanzaListener(new StanzaListener() {
				@Override
				public void processPacket(Stanza packet) {
					if (packet instanceof Message) {
						handleIncomingMessage((Message) packet);
					}
				}
			}, andFilter);

			// Answers every incoming receipt request automatically.
			DeliveryReceiptManager.getInstanceFor((connection))
					.setAutoReceiptMode(AutoReceiptMode.always);
			// DeliveryReceiptListener is told about receipts for messages this client sent with a
			// request attached.
			DeliveryReceiptManager
					.getInstanceFor((connection))
					.addReceiptReceivedListener(new DeliveryReceiptListener());
			// Error-type messages go to MessageErrorListener and, since they are messages too,
			// also reach the general listener above.
			connection.addAsyncStanzaListener(new MessageErrorListener(),
					new AndFilter(andFilter, MessageTypeFilter.ERROR));

			// Create a MultiUserChatManager
			MultiUserChatManager manager = MultiUserChatManager
					.getInstanceFor(connection);
			// Room invitations are handed to GroupInvitationListener, which gets the manager for
			// joining.
			manager.addInvitationListener(new GroupInvitationListener(manager));

			// currentUser.getGroups() must not be null; groups without a group id are skipped.
			Iterator<UserGroup> groupIterator = currentUser.getGroups()
					.iterator();
			DiscussionHistory history = new DiscussionHistory();
			MessageStore messageStore = MessageStore.getInstance();
			while (groupIterator.hasNext()) {
				UserGroup group = groupIterator.next();
				try {
					if (group.getOyeGroupId() != null) {
						MultiUserChat multiUserChat = manager.getMultiUserChat(group.getOyeGroupId()
								+ "@" + ServerConfig.mucHost);

						groupChats.put(group.getOyeGroupId(), multiUserChat);
						System.err.println("alex " + group.getGroupName()
								+ group.getOyeGroupId());
						// Asks only for room history newer than the elapsed seconds that
						// MessageStore reports for that group; the same history object is reused,
						// with its seconds overwritten before each join.
						history.setSeconds(messageStore
								.getElapsedSeconds(group.getOyeGroupId()));
						// Joins with the own full JID as nickname, which handleIncomingMessage
						// uses to spot its own room messages.
						multiUserChat
								.join(connection.getUser(),
										connection.getUser(),
										history,
										SmackConfiguration
												.getDefaultPacketReplyTimeout());
					}
				} catch (Exception e) {
					// A room that fails to join is logged and the remaining groups are still
					// joined.
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendContactCommandToAll(String code, String subject) {
		List<Contact> contacts = currentUser.getContacts();
		for (Contact con : contacts) {
			for (String userId : con.getOyeUserIds()) {
				// Trace: subject "4", code "Busy" gives "YIPCMD-CONTACT-4-Busy", which the
				// receiver's handleContactCommand applies as a status update; id -1 is negative,
				// so no stored message is updated.
				sendMessage(userId, "YIPCMD-CONTACT-" + subject + "-" + code,
						-1);
			}
		}
	}

	public static void sendContactAdd(String code, String friendNum) {
		// Subject "5": the receiver stores code as the hashed password for the link from this
		// user; id -2 skips the store update.
		sendMessage(friendNum, "YIPCMD-CONTACT-" + "5" + "-" + code, -2);
	}

	public static void sendContactBlock(String value, String friendNum) {
		// Subject "9": the receiver reads value with Boolean.valueOf, so only "true" (any case)
		// grants location sharing and anything else removes it.
		sendMessage(friendNum, "YIPCMD-CONTACT-" + "9" + "-" + value, -2);
	}

	public static void sendGroupCommand(String groupId, String code,
			String subject) {
		// Sent to the group id, which sendChatMessage resolves to the room; id -3 skips the store
		// update.
		sendMessage(groupId, "YIPCMD-GRP-" + subject + "-" + code, -3);
	}

	public static void sendLocationRequest(String userId) {
		// Trace: own id "123" gives "YIPCMD-GETLOC-123"; the receiver takes the last '-' field as
		// the requester.
		sendMessage(userId,
				"YIPCMD-GETLOC-" + currentUser.getOyeUserId(), -4);
	}

	public static void sendLocationUpdate(String userId, String map) {
		// Trace: own id "123", map "Main St" gives "YIPCMD-SETLOC-123-Main St"; the receiver
		// splits into at most four parts and shows "Main St".
		sendMessage(userId, "YIPCMD-SETLOC-" + currentUser.getOyeUserId() + "-"
				+ map, -5);
	}

	public static void handleContactCommand(String from, String subject) {
		// Empty subjects and subjects of any other prefix are ignored.
		if (StringUtils2.isNotEmpty(subject)
				&& subject.startsWith("YIPCMD-CONTACT")) {
			// At most four parts, so the value keeps its own dashes; trace: "YIPCMD-CONTACT-4-at
			// work - busy" gives commands[3] "at work - busy". A command with only three parts
			// throws on commands[3], which the caller's catch logs.
			String[] commands = subject.split("-", 4);
			boolean linkExists = false;
			boolean existsFlag = false;
			final YipApp yipApp = YipApp.getInstance();
			// Code "5": the hashed password for the link from the sender to this user is updated
			// in place, or added as a new record.
			if ("5".equalsIgnoreCase(commands[2])) {
				UserSecPass userPass = new UserSecPass();
				userPass.setFromUserId(from);
				userPass.setToUserId(YipApp.getInstance().getSession()
						.getOyeUserId());
				userPass.setHashedPassword(commands[3]);
				List<UserSecPass> userSecPasses = YipApp.getInstance()
						.getSession().getSecPasses();
				// Looks in the session list for a record from the sender to the current user.
				if (userSecPasses != null && userSecPasses.size() > 0) {
					for (UserSecPass item : userSecPasses) {
						if (item.getToUserId() != null
								&& item.getToUserId().equals(
										YipApp.getInstance().getSession()
												.getOyeUserId())
								&& item.getFromUserId() != null
								&& item.getFromUserId().equals(from)) {
							linkExists = true;
							item.setHashedPassword(userPass.getHashedPassword());
							break;
						}
					}
				}

				// Only a link not yet in the session list is added, so repeated commands do not
				// create duplicates.
				if (!linkExists) {
					YipApp.getInstance().getSession().getSecPasses().add(userPass);
				}
				// Saved whether the link was new or updated.
				SecPassStore.getInstance().save(userPass, false);

			} else if ("4".equalsIgnoreCase(commands[2])) {
				// Code "4": the sender's status text is stored, then the main list is redrawn on
				// the UI thread.
				ContactManager.getInstance().updateContactStatus(from, commands[3]);
				// mainActivity is dereferenced once an adapter exists, so the adapter must only
				// exist while the activity is set.
				if (yipApp.getMainAdapter() != null) {
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							yipApp.getMainAdapter().notifyDataSetChanged();
						}
					});
				}
			} else if ("3".equalsIgnoreCase(commands[2])) {
				// Code "3": the sender's photo is stored from the command value.
				ContactManager.getInstance().updateContactPhoto(from, commands[3]);
			} 
			else if ("9".equalsIgnoreCase(commands[2])) {
				// Code "9": "true" records that the sender allows location sharing; any other
				// value removes the record.
				boolean blocked = Boolean.valueOf(commands[3]);
				if (blocked) {
					UserLocationAccess locationAccess = new UserLocationAccess();
					locationAccess.setFromUserId(from);
					locationAccess.setToUserId(YipApp.getInstance()
							.getSession().getOyeUserId());
					locationAccess.setLocationShareAllowed(blocked);
					List<UserLocationAccess> userLocationAccesses = YipApp
							.getInstance().getSession().getLocationAccesses();
					if (userLocationAccesses != null
							&& userLocationAccesses.size() > 0) {
						for (UserLocationAccess item : userLocationAccesses) {
							if (item.getToUserId() != null
									&& item.getToUserId().equals(
											YipApp.getInstance().getSession()
													.getOyeUserId())
									&& item.getFromUserId() != null
									&& item.getFromUserId().equals(from)) {
								existsFlag = true;
								item.setLocationShareAllowed(locationAccess
										.getLocationShareAllowed());
								// The saved object carries the existing record's id, so it refers
								// to the same record as the one updated in the list.
								locationAccess.setId(item.getId());
								break;
							}
						}
					}

					// Adds the record to the session list only when none matched.
					if (!existsFlag) {
						YipApp.getInstance().getSession().getLocationAccesses()
								.add(locationAccess);
					}
					// Saved in both cases, new or existing.
					LocationAccessStore.getInstance().save(locationAccess,
							false);

				} else {
					// Not allowed: the matching record, if any, is removed from the session list
					// and deleted from storage; with no match nothing changes.
					UserLocationAccess locationAccess = null;
					List<UserLocationAccess> userLocationAccesses = YipApp
							.getInstance().getSession().getLocationAccesses();
					if (userLocationAccesses != null
							&& userLocationAccesses.size() > 0) {
						for (UserLocationAccess item : userLocationAccesses) {
							if (item.getToUserId() != null
									&& item.getToUserId().equals(
											YipApp.getInstance().getSession()
													.getOyeUserId())
									&& item.getFromUserId() != null
									&& item.getFromUserId().equals(from)) {
								locationAccess = item;
								break;
							}
						}
					}
					if (locationAccess != null) {
						YipApp.getInstance().getSession().getLocationAccesses()
								.remove(locationAccess);
						LocationAccessStore.getInstance().delete(
								locationAccess);
					}

				}

			}
		}
	}

	public static void handleGroupCommand(String from, String subject) {
		if (StringUtils2.isNotEmpty(subject)
				&& subject.startsWith("YIPCMD-GRP")) {
			// Same four-part split as for contact commands; for room messages, from is the group
			// id, because the caller takes the part of the room JID before '@'.
			String[] commands = subject.split("-", 4);
			final YipApp yipApp = YipApp.getInstance();
			// Code "7" leaves everything unchanged.
			if ("7".equalsIgnoreCase(commands[2])) {

			} else if ("6".equalsIgnoreCase(commands[2])) {
				// Code "6": the group's photo is updated from the value and the main list is
				// redrawn.
				UserGroupManager.getInstance().updateGroupPhoto(from,
						commands[3]);
				if (yipApp.getMainAdapter() != null) {
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							yipApp.getMainAdapter().notifyDataSetChanged();
						}
					});
				}

			} else if ("8".equalsIgnoreCase(commands[2])) {
				// Code "8": the group is renamed to the value and the main list is redrawn.
				UserGroupManager.getInstance()
						.renameGroup(from, commands[3]);
				if (yipApp.getMainAdapter() != null) {
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							yipApp.getMainAdapter().notifyDataSetChanged();
						}
					});
				}
			}
		}
	}

	public static void handleCommand(String from, String subject) {

		// Dispatch on the prefix of the plain body; from is the sender's local part.
		if (subject.startsWith("YIPCMD-CONTACT")) {
			handleContactCommand(from, subject);

		} else if (subject.startsWith("YIPCMD-GRP")) {
			handleGroupCommand(from, subject);

		} else if (subject.startsWith("YIPCMD-GETLOC")) {
			// waits only while Play services is connecting: without it, LocationManager alone
			// gives the location (requestLocation)
			if (!apiClient.isConnecting())
				requestLocation();
			else
				locationRequested = true;
			// Splits on every '-', unlike the four-part split used for SETLOC.
			String[] commands = subject.split("-");
			// Trace: "YIPCMD-GETLOC-123" gives "123", the user who asked for the location.
			pendingLocationUser = commands[commands.length - 1];
		} else if (subject.startsWith("YIPCMD-SETLOC")) {
			// Trace: "YIPCMD-SETLOC-123-Main St" gives ["YIPCMD", "SETLOC", "123", "Main St"].
			String[] commands = subject.split("-", 4);
			// The last part holds the whole shared text, including any further dashes.
			String coords = commands[commands.length - 1];
			// Second to last part, which holds the sender id in the format sendLocationUpdate
			// builds.
			String address = commands[commands.length - 2];
			// Shows the text only while the activity's location view exists, then clears the
			// pending request on the UI thread.
			if (coords != null && coords != null
					&& !address.trim().equalsIgnoreCase("")
					&& !address.trim().equalsIgnoreCase("")
					&& mainActivity.locationView != null) {
				final String location = coords;
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextView locationText = (TextView) mainActivity.locationView
								.findViewById(R.id.locationaddress);
						if (locationText != null)
							locationText.setText(location);
						pendingLocationUser = null;
					}
				});

			}
		}
	}

	private static void handleIncomingMessage(final Message message) {
		try {

			System.out
					.println("Received message in client android out  locally: "
							+ message.getBody());
			// Stanzas without a body, such as receipts and chat states, are ignored.
			if (message.getBody() != null) {
				CharSequence from = message.getFrom();
				CharSequence groupMemberId = null;
				// A '/' in a room address marks a message from an occupant rather than from the
				// room itself.
				int slashIndex = from.toString().indexOf("/");
				// Room message check: the sender address contains the MUC host and a nickname
				// after '/'.
				if (from.toString().indexOf(ServerConfig.mucHost) != -1
						&& slashIndex > -1) {
					System.out.println("from contentTitleAct " + from);
					CharSequence fromMem = from.subSequence(slashIndex,
							from.toString().length());
					// Gives "123", the sender's id; a nickname without '@' throws here and the
					// outer catch drops the message.
					groupMemberId = fromMem.subSequence(1,
							fromMem.toString().indexOf("@"));
					System.out.println("from groupid " + groupMemberId);
					// The user's own room messages come back as echoes and are dropped here.
					if (groupMemberId != null
							&& groupMemberId.toString().equalsIgnoreCase(
									currentUser.getOyeUserId()))
						return;
				}
				// The body tagged with language "YIP" carries sender details ahead of the text;
				// plain clients only see the default body.
				String yipBody = message.getBody("YIP");
				String uId = "";
				String content = message.getBody();
				CharSequence contentTitle = null;
				// Room messages carry "mobile/id/address:packetId_text"; direct messages carry
				// "mobile/displayName/address:id_text".
				if (from.toString().indexOf(ServerConfig.mucHost) != -1) {
					if (yipBody == null)
						yipBody = message.getBody();
					// Without a ':' the body is left whole and no packet id is taken from it.
					if (yipBody != null
							&& yipBody.split(":").length > 1) {
						// the text closes the YIP body and may hold ':' and '_' itself
						int idEnd = yipBody.length() - content.length() - 1;
						// Trace: YIP body "555/123/home:abc_hi" with text "hi" puts the end of the
						// search at the '_' (index 16); the last ':' before it is at index 12, so
						// idAndText is "abc_hi".
						String idAndText = yipBody.substring(yipBody.lastIndexOf(":", idEnd) + 1);
						yipBody = yipBody.substring(0, yipBody.lastIndexOf(":", idEnd));
						// yipBody becomes "555/123/home" and the id "abc", the packet id the
						// sender put into the body.
						uId = idAndText.split("_")[0];
					}
					// The server's room-creation and locked-room notices are not shown as chat
					// messages.
					if (content.startsWith("Welcome! You created new Multi User Chat Room")
							|| content.startsWith("Room is locked. Please configure."))
						return;
					else if (content.startsWith("Room is now unlocked")) {
						// The server's unlock notice is shown as a group-created message instead.
						content = "Group has been created now.";

					}
				} else {
					// Direct message: same layout, but the sender id after ':' is not used.
					if (yipBody == null)
						yipBody = message.getBody();
					if (yipBody != null && yipBody.split(":").length > 1) {
						// the sender is taken from the stanza's from below, not from this body
						int idEnd = yipBody.length() - content.length() - 1;
						// Trace: "555/Ann/:123_hi" with text "hi" searches back from the '_'
						// (index 12) and cuts at the ':' (index 8), leaving "555/Ann/".
						yipBody = yipBody.substring(0, yipBody.lastIndexOf(":", idEnd));
					}

					// Direct messages are keyed by the stanza's own packet id.
					uId = message.getPacketID();
				}
				// contentTitle is still null here, so it always comes from the sender address.
				if (contentTitle == null) {
					int startIndex = from.toString().indexOf("@");
					if (startIndex < 0)
						return;
					contentTitle = from.subSequence(0, startIndex).toString();
				}
				System.out.println("from contentTitle " + contentTitle);
				// Messages whose sender (or, for rooms, group) id is in the user's blocked list
				// are dropped.
				if (!currentUser.getBlockedUserIds().contains(contentTitle)) {
					String fromGroupId = null;
					String status = "";
					String displayName = "";
					String address = content.toString();
					// Splits the header on its first two '/': trace "555/123/home" gives
					// fromGroupId "555", status "123" and displayName "home"; the last part keeps
					// any further '/'. Without a second '/' only fromGroupId is set.
					if (yipBody != null) {
						int startIndex = yipBody.indexOf("/");
						if (startIndex != -1) {
							fromGroupId = yipBody.subSequence(0, startIndex)
									.toString();
							String rest = yipBody
									.subSequence(startIndex + 1,
											yipBody.length()).toString();
							int endIndex = rest.indexOf("/");
							if (endIndex != -1) {
								status = rest.subSequence(0, endIndex)
										.toString();
								if (status == null)
									status = "";
								displayName = new String(rest.subSequence(
										endIndex + 1, rest.length()).toString());
								if (displayName == null)
									displayName = "";
							}

						}
					}
					// In a room header the second field is the sender's id, so own messages are
					// dropped here as well when the nickname check above did not catch them.
					if (groupMemberId != null
							&& status.toString().equalsIgnoreCase(
									currentUser.getOyeUserId())) {
						return;
					}
					// Receive time by default, replaced below by the send time stamped on delayed
					// delivery.
					Long timestamp = System.currentTimeMillis();
					try {
						// Offline and room-history messages carry a urn:xmpp:delay stamp;
						// registerProviders adds the parser that produces this extension.
						DelayInformation delay = (DelayInformation) message.getExtension("delay", "urn:xmpp:delay");
						 if (delay != null) {
					            timestamp = delay.getStamp().getTime();
					            System.out.println("offline message time: " + timestamp);}
						 } catch(Exception e){
							 e.printStackTrace(); 
						 
					         }
					// address is the plain body; command bodies change state and are not stored as
					// chat messages.
					if (address.startsWith("YIPCMD-")) {
						handleCommand(contentTitle.toString(), address);

					} else if (address.startsWith("OYEDEL-")
							|| address.startsWith("OYEEDT-")) {
						// Edits are "OYEEDT-id/new text" and deletes "OYEDEL-id", each with a
						// seven-character prefix.
						final boolean edit = address.startsWith("OYEEDT-");
						final String messageId;
						final String editedBody;
						if (edit) {
							// Trace: "OYEEDT-42/hello/there" gives id "42" and new text
							// "hello/there"; only the first '/' separates them.
							String rest = address.substring(7, address.length());
							messageId = rest.substring(0, rest.indexOf("/"));
							editedBody = rest.substring(rest.indexOf("/") + 1,
									rest.length());
						} else {
							// Trace: "OYEDEL-42" gives id "42" and an empty new text.
							messageId = address.substring(7, address.length());
							editedBody = "";
						}
						// Applied by a worker thread, with the sender id so the edit can be
						// matched to that conversation.
						new MessageEditDeleteThread(edit, messageId, editedBody, contentTitle).start();

					} else {
						// Media bodies: "rURLV<url>rSize<size>" for video and "rURL<url>" for
						// images.
						if (address.startsWith("rURL")) {
							String type;
							String mediaUrl;
							String mediaSize;
							File folder;
							if (address.startsWith("rURLV")) {
								type = "VIDEO";
								int sizeSeparatorIndex = address
										.indexOf("rSize");
								if (sizeSeparatorIndex > -1) {
									// The URL starts after the five-character "rURLV" prefix.
									mediaUrl = address.substring(5,
											sizeSeparatorIndex);
									mediaSize = address.substring(
											sizeSeparatorIndex + 5,
											address.length());
									address.substring(0, sizeSeparatorIndex);
								} else {
									mediaUrl = address.substring(5,
											address.length());
									mediaSize = null;
								}
								// Videos are stored under "YiP/YiP Videos" on external storage,
								// images under "YiP/YiP Photos".
								folder = new File(Environment.getExternalStorageDirectory() + "/YiP",
										"YiP Videos");
							} else {
								type = "IMAGE";
								mediaSize = null;
								// Image URLs start after the four-character "rURL" prefix and
								// carry no size.
								mediaUrl = address.substring(4, address.length());
								folder = new File(Environment.getExternalStorageDirectory() + "/YiP",
										"YiP Photos");
							}

							final String userFrom = contentTitle.toString();
							// Download and storage run on a worker thread, with the sender, header
							// fields, message time and target folder.
							new IncomingFileThread(content, mediaSize, userFrom, type, type,
									uId, displayName, groupMemberId, timestamp, fromGroupId,
									mediaUrl, folder).start();
						} else {
							final String userName = contentTitle.toString();
							// Plain text is stored by a worker thread, with the second header
							// field passed as status.
							new IncomingTextThread(content, userName, status, uId,
									displayName, groupMemberId, timestamp, fromGroupId).start();

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showNotification(int id, String title, String message) {
		// id names the small-icon resource, not the notification.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getAppContext()).setSmallIcon(id).setContentTitle(title).setContentText(message);

		Intent yipIntent = new Intent(getAppContext(), MainActivity.class);

		// This ensures that navigating backward leads out of the app to the
		// Home page
		TaskStackBuilder stackBuilder = TaskStackBuilder
				.create(getAppContext());
		// The back stack gets MainActivity's declared parents, so Back from the opened activity
		// leaves the app.
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(yipIntent);
		// FLAG_UPDATE_CURRENT reuses one PendingIntent with request code 0 and updates its extras.
		builder.setContentIntent(stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT));
		builder.setAutoCancel(true);
		// Default sound, vibration and lights; the sound is then set explicitly to the default
		// notification ringtone.
		builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
		// Every notification uses id 7, so a new one replaces the one already shown.
		builder.setSound(RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		// Get an instance of the NotificationManager service
		NotificationManager notifyMgr = (NotificationManager) getAppContext()
				.getSystemService(NOTIFICATION_SERVICE);

		// Build the notification and issues it with notification manager.
		notifyMgr.notify(7, builder.build());
	}

	public static void forwardMessage(Message message) {
		try {
			// The local part of the message's from picks the target: a cached room id, otherwise a
			// user id.
			String from = message.getFrom().substring(0,
					message.getFrom().indexOf("@"));
			// Only rooms already in groupChats are used; unlike sendChatMessage, this method does
			// not join a room.
			MultiUserChat multiUserChat = getGroupChatMap().get(from);
			if (multiUserChat != null) {
				Message outMessage = multiUserChat.createMessage();
				outMessage.setBody(message.getBody());
				outMessage.addBody("YIP", message.getBody("YIP"));
				// Keeps the message's packet id and YIP body unchanged.
				outMessage.setPacketID(message.getPacketID());
				multiUserChat.sendMessage(outMessage);
			} else {
				// Creates and caches a Chat for the user id when none exists.
				Chat sendChat = getChatMap().get(from);
				if (sendChat == null) {
					ChatManager chatmanager = ChatManager
							.getInstanceFor(connection);
					sendChat = chatmanager.createChat(from + "@"
							+ ServerConfig.domain);
					getChatMap().put(from, sendChat);
				}
				Message outMessage = new Message();
				outMessage.setBody(message.getBody());
				outMessage.addBody("YIP", message.getBody("YIP"));
				// Direct forwards ask for a delivery receipt; room forwards do not.
				DeliveryReceiptManager.addDeliveryReceiptRequest(outMessage);
				outMessage.setPacketID(message.getPacketID());
				outMessage.setTo(from + "@" + ServerConfig.domain);
				outMessage.setFrom(currentUser.getOyeUserId() + "@"
						+ ServerConfig.domain);
				outMessage.setType(Message.Type.chat);
				sendChat.sendMessage(outMessage);
			}

		} catch (Exception e) {
			System.out.println("Error Delivering block ");
			e.printStackTrace();
		}
	}

	public static void sendChatMessage(String from, String message, boolean reuseChat,String displayName,long messageId,String address) {

		try {
			// a broadcast list: the message goes to each of its members
			for (BroadcastList list : BroadcastListManager.getInstance().getAll()) {
				if (list.getOyeBroadcastListId() != null && list.getOyeBroadcastListId().equals(from)) {
					for (BroadcastMember member : list.getMembers())
						sendChatMessage(member.getOyeUserId(), message, reuseChat, displayName, messageId, address);
					return;
				}
			}
			// A group id not yet cached is looked up, joined with history since the last stored
			// message and cached, so later sends reuse the room.
			MultiUserChat multiUserChat = getGroupChatMap().get(from);
			if (multiUserChat == null) {
				// An id that matches no group falls through to a one-to-one chat.
				UserGroup group = ContactManager.getInstance()
						.findGroupById(from);
				if (group != null) {
					MultiUserChatManager manager = MultiUserChatManager
							.getInstanceFor(connection);
					multiUserChat = manager.getMultiUserChat(group.getOyeGroupId() + "@"
							+ ServerConfig.mucHost);
					groupChats.put(group.getOyeGroupId(), multiUserChat);
					System.err.println("alex " + group.getGroupName() + group.getOyeGroupId());
					DiscussionHistory grpHistory = new DiscussionHistory();
					grpHistory.setSeconds(MessageStore.getInstance()
							.getElapsedSeconds(group.getOyeGroupId()));
					multiUserChat.join(connection.getUser(),
							connection.getUser(), grpHistory,
							SmackConfiguration.getDefaultPacketReplyTimeout());
				}

			}
			// The packet id recorded in the store with the SEND status.
			String packetId = null;
			if (multiUserChat != null) {
				Message outMessage = multiUserChat.createMessage();
				outMessage.setBody(message);
				// Read before any override, so in a room with messageId -1000 the YIP body and the
				// store keep the generated id while the stanza carries currentPacketId.
				packetId = outMessage.getPacketID();
				// Room header: "mobile/id/address:packetId_text", which handleIncomingMessage
				// splits back apart.
				outMessage.addBody(
						"YIP",
						currentUser.getMobile()
								+ "/"
								+ currentUser.getOyeUserId()+"/"+address + ":"
								+ packetId + "_"+message);
				// -1000 makes the stanza carry currentPacketId instead of its generated id.
				if (messageId==-1000) {
					outMessage.setPacketID(currentPacketId);
				}
				System.out.println("sending message grp" + outMessage);
				multiUserChat.sendMessage(outMessage);

			} else {
				// Direct chats are cached by user id; reuseChat false replaces the cached Chat
				// with a new one.
				Chat sendChat = getChatMap().get(from);
				if (sendChat == null || !reuseChat) {
					ChatManager chatmanager = ChatManager
							.getInstanceFor(connection);
					sendChat = chatmanager.createChat(from + "@"
							+ ServerConfig.domain);
					getChatMap().put(from, sendChat);
				}
				Message outMessage = new Message();
				outMessage.setBody(message);
				// Direct header: "mobile/displayName/address:id_text"; the receiver takes the
				// sender from the stanza's from.
				outMessage
						.addBody(
								"YIP",
								currentUser.getMobile() + "/"
										+ displayName + "/"+address
										+ ":" + currentUser.getOyeUserId()
										+ "_" + message);
				// Read after this override, so for direct messages the store gets the id the
				// stanza carries.
				if (messageId==-1000) {
					outMessage.setPacketID(currentPacketId);
				}
				// Asks the peer for a delivery receipt, which DeliveryReceiptListener receives.
				DeliveryReceiptManager.addDeliveryReceiptRequest(outMessage);
				packetId = outMessage.getPacketID();
				outMessage.setTo(from + "@" + ServerConfig.domain);
				outMessage.setFrom(currentUser.getOyeUserId() + "@"
						+ ServerConfig.domain);
				outMessage.setType(Message.Type.chat);
				sendChat.sendMessage(outMessage);
				System.out.println("sending message " + outMessage);
			}
			// Negative ids (the command senders' -1 to -5, and -1000) leave the store untouched;
			// ids from 0 up are stored messages.
			if(messageId>=0) {
			MessageStore.getInstance().updateStatus(messageId, "SEND",message,packetId);
			if (mainActivity != null && mainActivity.messageAdapter != null) {
				// The open conversation is redrawn only when it is the one sent to.
				if (currentChatId!=null && currentChatId.equalsIgnoreCase(from)) {

					mainActivity.runOnUiThread(new ConversationRefresh());
				}
			}
			}

		} catch (Exception e) {
			System.out.println("Error Delivering block ");
			e.printStackTrace();
		}
	}

	/**
	 * Sends only while the network is available; otherwise nothing happens and a message saved by
	 * saveMessage keeps its UNSEND status. The message text doubles as display name.
	 */
	public static void sendMessage(String from, String message, long messageId) {
		if (StringUtils2.isNetworkAvailable(getAppContext())) {

			// With no live connection, ConnectionTask connects first with action
			// "sendMessageWithConn" and the arguments from, message, display name, id as a string
			// and address.
			if (connection == null
					|| (connection != null && !connection.isConnected())) {
				new ConnectionTask().execute(currentUser, "sendMessageWithConn",
						from, message, message, messageId + "","");
			} else
				sendChatMessage(from, message, true, message, messageId,"");

		}
	}
	/**
	 * Same as the three-argument form, with an address placed in the YIP header.
	 */
	public static void sendMessage(String from, String message, long messageId,String address) {
		if (StringUtils2.isNetworkAvailable(getAppContext())) {

			if (connection == null
					|| (connection != null && !connection.isConnected())) {
				new ConnectionTask().execute(currentUser, "sendMessageWithConn",
						from, message, message, messageId + "",address);
			} else
				sendChatMessage(from, message, true, message, messageId,address);
		}
	}
	
	/**
	 * Same routing with an explicit display name; null becomes an empty string.
	 */
	public static void sendMessage(String from, String message,
			String displayName, long messageId) {
		if (StringUtils2.isNetworkAvailable(getAppContext())) {
			if (displayName == null)
				displayName = "";
			if (connection == null
					|| (connection != null && !connection.isConnected())) {
				new ConnectionTask().execute(currentUser, "sendMessageWithConn",
						from, message, displayName, messageId + "","");
			} else
				sendChatMessage(from, message, true, displayName, messageId,"");
		}
	}
	public static UserProfile getCurrentUser() {
		return currentUser;
	}

	public static XMPPConnection getConnection() {
		return connection;
	}

	public static HashMap<String, Chat> getChatMap() {
		return chats;
	}

	public static HashMap<String, MultiUserChat> getGroupChatMap() {
		return groupChats;
	}

	/**
	 * Returns the roster status for id@domain, or an empty string for no presence, a null status,
	 * a status of "Offline" in any case, or an error.
	 */
	public static String getPresenceStatus(String num) {
		String status = "";
		try {
			Roster roster = Roster.getInstanceFor(connection);
			Presence presence = roster.getPresence(num + "@"
					+ ServerConfig.domain);
			if (presence != null) {
				status = presence.getStatus();
				// Trace: status "Offline" gives ""; "Online" is returned as is.
				if (status == null
						|| (status != null && status
								.equalsIgnoreCase("Offline"))) {
					status = "";

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Returns the raw status, which may be null; unlike getPresenceStatus it catches no
	 * exceptions.
	 */
	public static String getPresenceText(String num) {
		Roster roster = Roster.getInstanceFor(connection);
		Presence presence = roster.getPresence(num + "@"
				+ ServerConfig.domain);
		String text = "";
		if (presence != null)
			text = presence.getStatus();
		return text;
	}

	/**
	 * Registers the IQ and extension providers used by the client.
	 */
	public void registerProviders(ProviderManager pm) {
		// Registrations go into Smack's static provider registry, so they apply to every
		// connection, and repeated calls replace the same entries.
		ProviderManager.addIQProvider("query", "jabber:iq:private",
				new PrivateDataManager.PrivateDataIQProvider());
		try {
			// Loaded by class name; when the class is absent a warning is logged and that IQ type
			// stays without a parser.
			ProviderManager.addIQProvider("query", "jabber:iq:time",
					Class.forName("org.jivesoftware.smackx.packet.Time"));
		} catch (ClassNotFoundException e) {
			Log.w("TestClient",
					"Can't load class for org.jivesoftware.smackx.packet.Time");
		}
		ProviderManager.addExtensionProvider("x", "jabber:x:roster",
				new RosterExchangeProvider());
		ProviderManager.addExtensionProvider("x", "jabber:x:event",
				new MessageEventProvider());
		ProviderManager.addExtensionProvider("active",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		ProviderManager.addExtensionProvider("composing",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		ProviderManager.addExtensionProvider("paused",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		ProviderManager.addExtensionProvider("inactive",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		ProviderManager.addExtensionProvider("gone",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		ProviderManager.addExtensionProvider("html",
				"http://jabber.org/protocol/xhtml-im",
				new XHTMLExtensionProvider());
		ProviderManager.addExtensionProvider("x", "jabber:x:conference",
				new GroupChatInvitation.Provider());
		ProviderManager.addIQProvider("query",
				"http://jabber.org/protocol/disco#items",
				new DiscoverItemsProvider());
		ProviderManager.addIQProvider("query",
				"http://jabber.org/protocol/disco#info",
				new DiscoverInfoProvider());
		ProviderManager.addExtensionProvider("x", "jabber:x:data",
				new DataFormProvider());
		ProviderManager.addExtensionProvider("x",
				"http://jabber.org/protocol/muc#user", new MUCUserProvider());
		ProviderManager.addIQProvider("query",
				"http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
		ProviderManager.addIQProvider("query",
				"http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
		// The delay parser lets handleIncomingMessage read the original send time of delayed
		// messages.
		ProviderManager.addExtensionProvider("delay", "urn:xmpp:delay",
				new DelayInformationProvider());
		try {
			ProviderManager.addIQProvider("query", "jabber:iq:version",
					Class.forName("org.jivesoftware.smackx.packet.Version"));
		} catch (ClassNotFoundException e) {
		}
		ProviderManager.addIQProvider("vCard", "vcard-temp",
				new VCardProvider());
		ProviderManager.addIQProvider("offline",
				"http://jabber.org/protocol/offline",
				new OfflineMessageRequest.Provider());
		ProviderManager.addExtensionProvider("offline",
				"http://jabber.org/protocol/offline",
				new OfflineMessageInfo.Provider());
		ProviderManager.addIQProvider("query", "jabber:iq:last",
				new LastActivity.Provider());
		ProviderManager.addIQProvider("query", "jabber:iq:search",
				new UserSearch.Provider());
		ProviderManager.addIQProvider("sharedgroup",
				"http://www.jivesoftware.org/protocol/sharedgroup",
				new SharedGroupsInfo.Provider());
		ProviderManager.addExtensionProvider("addresses",
				"http://jabber.org/protocol/address",
				new MultipleAddressesProvider());
		ProviderManager.addIQProvider("si", "http://jabber.org/protocol/si",
				new StreamInitiationProvider());
		ProviderManager.addIQProvider("query",
				"http://jabber.org/protocol/bytestreams",
				new BytestreamsProvider());
		ProviderManager.addIQProvider("query", "jabber:iq:privacy",
				new PrivacyProvider());
		ProviderManager.addIQProvider("command",
				"http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider());
		ProviderManager.addExtensionProvider("malformed-action",
				"http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider.MalformedActionError());
		ProviderManager.addExtensionProvider("bad-locale",
				"http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider.BadLocaleError());
		ProviderManager.addExtensionProvider("bad-payload",
				"http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider.BadPayloadError());
		ProviderManager.addExtensionProvider("bad-sessionid",
				"http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider.BadSessionIDError());
		ProviderManager.addExtensionProvider("session-expired",
				"http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider.SessionExpiredError());
		// Receipt and receipt-request parsers are needed for DeliveryReceiptManager to see
		// receipts.
		ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts",
				new DeliveryReceipt.Provider());
		ProviderManager.addExtensionProvider("request",
				new DeliveryReceiptRequest().getNamespace(), new DeliveryReceiptRequest.Provider());
	}

	public static long saveMessage(MessageItem item, boolean send) {
		// Finds the chat list on first use and clears the empty-list text, since a message is
		// about to appear.
		if (mainActivity != null && mainActivity.chatList == null) {
			mainActivity.chatList = (ListView) mainActivity
					.findViewById(R.id.chat_list);
			TextView empty = (TextView) mainActivity.findViewById(R.id.empty);
			if (empty != null)
				empty.setText("");
		}
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.setMessage(item.getMessage());
		// Without a sender list it is a direct message from the current user to the receiver, and
		// the receiver also becomes the other user.
		if (item.getSenderList() == null) {
			chatMessage.setSenderId(currentUser.getOyeUserId());
			chatMessage.setReceiverId(item.getReceiverId());
			chatMessage.setOtherUserId(chatMessage.getReceiverId());
		} else {
			// With a sender list, the list, time to send and status are copied instead, and
			// sender, receiver and other user stay unset.
			chatMessage.setSenderList(item.getSenderList());
			chatMessage.setTimeToSend(item.getTimeToSend());
			chatMessage.setStatus(item.getStatus());
		}
		chatMessage.setMessageTime(item.getMessageTime());
		chatMessage.setMessageType(item.getMessageType());
		chatMessage.setSecretMessage(item.getSecretMessage());
		chatMessage.setMobile(item.getMobile());
		chatMessage.setCaption(item.getCaption());
		if (item.getOriginalMessage() != null && !item.getOriginalMessage().equalsIgnoreCase("")) {
			chatMessage.setOriginalMessage(item.getOriginalMessage());
		}
		MessageStore messageStore = MessageStore.getInstance();
		// Offline: the user is told, and a message meant to be sent is marked UNSEND so
		// sendPendingMessages picks it up after the next login.
		if (!StringUtils2.isNetworkAvailable(getAppContext())) {
			Toast.makeText(
					getAppContext(),
					"Network connection unavailable, message will be send automatically later",
					Toast.LENGTH_LONG).show();
			if (send)
				chatMessage.setStatus("UNSEND");
		}

		// Id 0 means a new row; any other id upserts the existing row.
		if (item.getId() != 0) {
			chatMessage.setId(item.getId());
			messageStore.upsertMessage(chatMessage, true);
		} else
			messageStore.insertMessage(chatMessage);

		// inChat reflects the chat fragment's schedule mode, and is false without an activity or
		// fragment.
		boolean inChat = mainActivity != null
				&& mainActivity.chatFragment != null ? mainActivity.chatFragment.scheduleMode
				: false;
		// In schedule mode the adapter is switched to a fresh query of future messages.
		if (inChat && mainActivity.messageAdapter != null) {
			mainActivity.messageCursor = messageStore.getFutureMessages();
			mainActivity.messageAdapter.changeCursor(mainActivity.messageCursor);
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					mainActivity.messageAdapter.notifyDataSetChanged();
				}
			});
		} else if (mainActivity != null
				&& (((chatMessage.getStatus() == null) || (chatMessage.getStatus() != null && chatMessage
						.getStatus().equalsIgnoreCase("UNSEND")))
						&& !inChat && currentChatId!=null && currentChatId.equalsIgnoreCase(chatMessage.getOtherUserId()) || (chatMessage
						.getStatus() != null
						&& inChat && chatMessage.getStatus().equalsIgnoreCase(
						"FUTURE")))) {
			// Reached for a message with no status or UNSEND, outside schedule mode, for the open
			// conversation; or for a FUTURE message in schedule mode when the branch above was
			// skipped because the adapter is null. A one-row cursor then shows the message without
			// a requery.
			MatrixCursor extras = new MatrixCursor(
					MessageStore.columns);
			// Values follow the order of MessageStore.columns, so a change to those columns needs
			// this row changed to match.
			extras.addRow(new String[] { chatMessage.getId() + "", item.getMessage(),
					item.getMessageType(), null, item.getSecretMessage(),
					currentUser.getOyeUserId(), item.getReceiverId(),
					item.getReceiverId(), "", item.getMessageTime() + "", "", "",
					chatMessage.getMessageSize() + "", chatMessage.getStatus(),
					chatMessage.getMessageId(), chatMessage.getCaption(),
					chatMessage.getSenderList(), chatMessage.getProgress() + "",
					chatMessage.getTimeToSend() + "" });
			// The new row is appended after the current cursor, putting it last.
			Cursor[] cursors = { mainActivity.messageCursor, extras };
			Cursor extraCursor = new MergeCursor(cursors);
			mainActivity.messageCursor = extraCursor;
			if (mainActivity.messageAdapter != null) {
				mainActivity.messageAdapter.changeCursor(extraCursor);
				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						mainActivity.messageAdapter.notifyDataSetChanged();
					}
				});
			}
			if (mainActivity.chatList != null) {
				// Scrolls to the new last row.
				mainActivity.chatList.setSelection(extraCursor.getCount() - 1);
			}
		}
		// Keeps the chat-history list, newest first, in step with the saved message.
		if (mainActivity != null && MainActivity.chatHistory != null) {
			boolean found = false;
			ChatMessage message = null;
			int count;
			// Finds the conversation with the same other user, compared case-insensitively.
			for (count = 0; count < MainActivity.chatHistory.size(); count++) {
				message = MainActivity.chatHistory.get(count);
				if (message.getOtherUserId() != null
						&& chatMessage.getOtherUserId() != null
						&& message.getOtherUserId().equalsIgnoreCase(
								chatMessage.getOtherUserId())) {
					found = true;
					break;
				}
			}
			// Messages with a sender list do not change the chat history.
			if (item.getSenderList() == null) {
				if (found) {
					message.setMessage(chatMessage.getMessage());
					message.setMessageTime(chatMessage.getMessageTime());
					// The existing entry takes the new text and time and moves to the top.
					MainActivity.chatHistory.remove(count);
					MainActivity.chatHistory.add(0, message);
				} else {
					// A new entry takes the open chat's display name, otherwise the contact's full
					// name when one is found.
					if (currentChatId != null
							&& currentChatId.equalsIgnoreCase(chatMessage
									.getOtherUserId())) {
						chatMessage.setDisplayName(currentDisplayName);
					} else {
						Contact contact = ContactManager.getInstance()
								.findContactByOyeUserId(chatMessage.getOtherUserId());
						if (contact != null)
							chatMessage.setDisplayName(contact.getFullName());
					}
					MainActivity.chatHistory.add(0, chatMessage);
				}
				if (mainActivity.chatAdapter != null)
					mainActivity.runOnUiThread(new Runnable() {
						public void run() {
							mainActivity.chatAdapter.notifyDataSetChanged();
						}
					});
			}
		}
		// Sending happens after storage, so the row id exists for the SEND status update; the
		// secret text goes in the display-name argument.
		if (send)
			sendMessage(item.getReceiverId(), item.getMessage(), item.getSecretMessage(),
					chatMessage.getId());
		return chatMessage.getId();
	}

	public static Context getAppContext() {
		// The service once onCreate has run, otherwise the activity, which may also be null.
		return appContext == null ? mainActivity : appContext;
	}
}
