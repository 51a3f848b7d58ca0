package com.galnetra.yip.fragments;

import static com.galnetra.yip.Stub.backEnd;
import static com.galnetra.yip.Stub.where;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import com.galnetra.yip.MainActivity;
import com.galnetra.yip.YipTestCase;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.contacts.ContactNumber;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.persistence.UserStore;
import com.syverio.messaging.ConnectionTask;
import com.syverio.messaging.MConnManager;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The PEOPLE screens against the stub back end: a signed-in user, the phone's address book, and
 * the XMPP jobs MConnManager hands to ConnectionTask, recorded instead of sent. Native graphics:
 * the screens show photos through ImageView.setImageURI, which only the native decoder reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PeopleTestCase extends YipTestCase {

	private static final Random RANDOM = new Random();

	protected UserProfile me;
	/** Each job handed to ConnectionTask: user, job name, its arguments. */
	protected final List<Object[]> xmppJobs = new ArrayList<Object[]>();

	@Before
	public void signIn() throws Exception {
		me = new UserProfile();
		me.setOyeUserId(String.valueOf(1_000_000_000L + RANDOM.nextInt(Integer.MAX_VALUE)));
		me.setMobile(newNumber());
		me.setFullName("Me");
		me.setCountry("US");
		app.setSession(UserStore.getInstance().save(me, false));
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		ShadowPausedAsyncTask.overrideExecutor(runnable -> {
			Object task = field(runnable, "this$0");
			if (task instanceof ConnectionTask) {
				xmppJobs.add((Object[]) field(field(task, "mWorker"), "mParams"));
			} else {
				AsyncTask.SERIAL_EXECUTOR.execute(runnable);
			}
		});
	}

	/** MainActivity, with the MConnManager service it starts (Robolectric does not run it). */
	protected static MainActivity startMain() {
		Robolectric.buildService(MConnManager.class).create();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The fragment shown in a plain activity. */
	protected static <T extends Fragment> T host(T fragment) {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		ShadowLooper.idleMainLooper();
		return fragment;
	}

	/** The PEOPLE tab, shown. */
	protected static ContactsFragment people(MainActivity main) {
		main.pager.setCurrentItem(4);
		ShadowLooper.idleMainLooper();
		return (ContactsFragment) find(main, ContactsFragment.class);
	}

	/** The fragment of that type added last. */
	protected static Fragment find(FragmentActivity activity, Class<?> type) {
		Fragment found = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			found = type.isInstance(fragment) ? fragment : found;
		}
		return found;
	}

	/** The XMPP message bodies sent to that user. */
	protected List<String> sentTo(String userId) {
		List<String> bodies = new ArrayList<String>();
		for (Object[] job : xmppJobs) {
			if ("sendMessageWithConn".equals(job[1]) && userId.equals(job[2])) {
				bodies.add((String) job[3]);
			}
		}
		return bodies;
	}

	/** A device contact with its phone numbers (national format, type mobile); its id. */
	protected long addDeviceContact(String name, String photoUri, String... numbers) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		values.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
		values.put(ContactsContract.Contacts.PHOTO_URI, photoUri);
		long id = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values));
		for (String number : numbers) {
			values = new ContentValues();
			values.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
		}
		return id;
	}

	/** A contact as an earlier load and sync stored it: numbers, each followed by its Yip id or null. */
	protected static Contact storeContact(String name, String photoUri, String... numbersAndIds) {
		Contact contact = new Contact();
		contact.setFullName(name);
		contact.setPhotoUri(photoUri);
		for (int i = 0; i < numbersAndIds.length; i += 2) {
			ContactNumber kind = new ContactNumber();
			kind.setAddress(numbersAndIds[i]);
			kind.setOyeUserId(numbersAndIds[i + 1]);
			kind.setKind("phone");
			contact.addNumber(kind);
		}
		return ContactManager.getInstance().saveContact(contact);
	}

	/** A user registered on the back end with that number; its Yip id. */
	protected static String registerUser(String number, String name, String status) throws Exception {
		return backEnd("/api/updateFields", new JSONObject().put("data", new JSONObject().put("User-mobile", number)
				.put("User-fullname", name).put("User-status", status)).toString()).getJSONObject("data")
				.getJSONArray("details").getJSONObject(0).getJSONObject("data").getJSONArray("ids").getString(0);
	}

	/** A new number: E.164 and as a US phone shows it. */
	protected static String newNumber() {
		return "+1555" + (1_000_000 + RANDOM.nextInt(9_000_000));
	}

	protected static String national(String e164) {
		return e164.substring(2, 5) + "-" + e164.substring(5, 8) + " " + e164.substring(8);
	}


	private static Object field(Object object, String name) {
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		return null;
	}

	/** The phone's address book: ContactsContract's contacts and their phones, in SQLite. */
	public static class AddressBook extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table contacts (_id integer primary key, display_name text, has_phone_number integer,"
					+ " photo_uri text)");
			db.execSQL("create table data (contact_id integer, data1 text, data2 integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getPathSegments().size() == 2 && uri.getPathSegments().get(0).equals("contacts")) {
				return db.query("contacts", projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null,
						null, order);
			}
			return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update(uri.getPathSegments().get(0), values, selection, args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(uri.getPathSegments().get(0), selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
