/*
 * Stores contacts and their kinds in SQLite and keeps the loaded list in the app session. Each
 * kind is one address or number, held as a contactskind row linked to its contact by contactsid.
 * saveContact and saveContacts write rows and derive the isoyeuser and photofromprofile flags from
 * the kinds. loadAllContacts and readContact rebuild Contact objects from those rows. The find and
 * map helpers search the session list and fall back to loadAllContacts when it is empty. With sync
 * true, saveContacts posts the numbers through Volley; the reply fills pendingContactPhotos and
 * pendingGroupPhotos, which ContactPhotoTask and GroupPhotoTask then download.
 */
package com.galnetra.yip.contacts;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syverio.messaging.MConnManager;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.database.DatabaseHelper;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.utils.MediaFileUtils;
import com.galnetra.yip.utils.ServerConfig;
import com.galnetra.yip.utils.StringUtils2;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactManager {
  /**
   * Several methods here, as well as the photo tasks and listeners, cast this directly to YipApp,
   * so it must hold the application object itself; it must also be set before getInstance, which
   * returns null while it is unset.
   */
  static Context context;

  public static Context getContext() {
    return context;
  }

  public static void setContext(Context context) {
    ContactManager.context = context;
  }

	/**
	 * Created on the first getInstance call after setContext; later calls return the same object.
	 */
	private static ContactManager instance;
	/**
	 * Static so that the static readContact can query it too; only openDatabase assigns it, and
	 * the private constructor calls openDatabase.
	 */
	private static SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	/**
	 * readContact reads each value by its position in contactColumnList, so any cursor passed to
	 * it must use this exact array and order, as queryOyeUsers, searchOyeUsers and getContactById
	 * do.
	 */
	private static String[] contactColumns = new String[] { "_id", "firstname", "lastname", "fullname",
	    "photouri", "photothumbnailuri", "oyephotoid", "photofromprofile", "sharelocation", "userID",
	    "oscontactid", "isoyeuser" };

	/**
	 * readContactKind reads by position in kindColumnList, so a cursor it reads must be queried
	 * with this array in this order, as readContact does.
	 */
	private static String[] kindColumns = new String[] { "_id", "contactsid", "country", "oyeuserid",
      "status", "devicetype", "devicename", "kind", "kindtype", "oyephotoid", "imeinum", "photouri",
      "photothumbnailuri", "photofromprofile", "secretmessagepassword", "addressornumber" };

	/**
	 * Arrays.asList wraps the array as a fixed-size list, used here only for indexOf lookups of
	 * column positions.
	 */
	public static final List<String> contactColumnList = Arrays.asList(contactColumns);

	private static final List<String> kindColumnList = Arrays.asList(kindColumns);

	/**
	 * Queue of contact photo downloads; each map carries oyephotoid, addressornumber and
	 * oyeuserid. updateContactPhoto and SyncResponseListener add entries, and ContactPhotoTask
	 * empties the queue after a complete run.
	 */
	List<Map<String, String>> pendingContactPhotos = new ArrayList<Map<String, String>>();
	/**
	 * Queue of group photo downloads keyed by oyephotoid and oyegroupid; SyncResponseListener
	 * fills it and GroupPhotoTask clears it.
	 */
	public List<Map<String, String>> pendingGroupPhotos = new ArrayList<Map<String, String>>();

	/**
	 * Returns null until setContext has run; after that, the first call builds the instance and
	 * that build opens the database.
	 */
	public static ContactManager getInstance() {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new ContactManager();
		}
		return instance;
	}

	private ContactManager() {
		dbHelper = DatabaseHelper.getInstance(context);
		openDatabase();
	}

	/**
	 * Replaces the shared static handle with the helper's writable database; every query and write
	 * in this class goes through that handle.
	 */
	public void openDatabase() {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Inserts or updates one contact and its kinds. getId holds the contacts row _id and
	 * each kind's getId its _id; 0 or less means not stored yet. After an insert the new
	 * id is written back to the object.
	 */
	public Contact saveContact(Contact cont) {
		// Contact row values; kinds get their own ContentValues further down.
		ContentValues values = new ContentValues();
		// A kind with a non-empty oyeUserId marks the contact as a Yip user (isoyeuser) before the thumbnail
		// step. This step only sets the flag, never clears it.
		if (cont.getNumbers() != null) {
      for (ContactNumber kind : cont.getNumbers()) {
        if (StringUtils2.isNotEmpty(kind.getOyeUserId())) {
          cont.setOyeUser(true);
        }
      }
    }
    // A thumbnail is made only for a flagged user who has a photoUri and no thumbnail yet, so an
    // existing thumbnail is never regenerated here.
    if (cont.isOyeUser() && cont.getPhotoUri() != null &&
        (cont.getPhotoThumbnailUri() == null || "".equals(cont.getPhotoThumbnailUri()))) {
      String path;
      // Any failure to resolve, open or decode the photo leaves the thumbnail unset and the save
      // continues; the exception is dropped.
      try {
      	path = MediaFileUtils.getFilePathFromUri(context.getContentResolver(), Uri.parse(cont.getPhotoUri()));
        // decodeFile returns null for a path it cannot read or decode; the code then reads the
        // content URI as a stream instead.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
        	InputStream input = context.getContentResolver().openInputStream(Uri.parse(cont.getPhotoUri()));
        	bitmap = BitmapFactory.decodeStream(input);
        	input.close();
        }
        if (bitmap != null) {
          // 60x60 thumbnail named fullName + getOsContactId, with a null fullName taken as "". For example,
          // fullName "Ann" and osContactId "42" give "Ann42", and a null osContactId appends "null".
          Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 
            60, 60);
          if (thumbnail != null) {
          	String title = cont.getFullName();
          	if (title == null) {
          		title = "";
          	}
            path = MediaFileUtils.saveBitmapToThumbsDir(thumbnail, title + cont.getOsContactId());
            cont.setPhotoThumbnailUri(path);
          } 
        }
      } catch (Exception e) {
      }
    }
    // A kind with photoFromProfile sets photofromprofile on the contact. Nothing in saveContact resets it to
    // false.
    if (cont.getNumbers() != null && cont.getNumbers().size() > 0) {

      for (ContactNumber kind : cont.getNumbers()) {
        if (kind.isPhotoFromProfile()) {
          cont.setPhotoFromProfile(true);
        }
      }
    }
		// These columns are written on both insert and update. The boolean flags are stored as 1
		// or 0.
		values.put("firstname", cont.getFirstName());
		values.put("lastname", cont.getLastName());
		values.put("fullname", cont.getFullName());
		values.put("photouri", cont.getPhotoUri());
		values.put("photothumbnailuri", cont.getPhotoThumbnailUri());
		values.put("oyephotoid", cont.getOyePhotoId());
		values.put("userID", cont.getUserId());
		values.put("oscontactid", cont.getOsContactId());
		values.put("isoyeuser", cont.isOyeUser() ? 1 : 0);
		values.put("photofromprofile", cont.isPhotoFromProfile() ? 1 : 0);
		values.put("sharelocation", cont.isShareLocation() ? 1 : 0);

		// A positive id means the row already exists and is updated by _id. Otherwise insert
		// returns the new row id, or -1 on failure, and that value becomes the contact's id.
		if (cont.getId() > 0) {
	     database.update("contacts", values, "_id="
		        + cont.getId(), null);
		} else {
      cont.setId(database.insert("contacts", null, values));
    }

		// Taken after the numbers loop above, so it already includes oyeUser flags set from kind
		// oyeUserIds.
		boolean wasOyeUser = cont.isOyeUser();
		// isOyeUser ends true only when some kind has an oyeUserId with non-whitespace characters,
		// and it stays false when the contact has no kinds.
		boolean isOyeUser = false;

		// oyeUserIds are rebuilt from scratch: one entry for each kind whose oyeUserId is non-blank after
		// trimming.
		cont.setOyeUserIds(new ArrayList<String>());
		// Kinds are written only when the list is non-empty. A null or empty list leaves this
		// contact's existing contactskind rows unchanged.
		if (cont.getNumbers() != null && cont.getNumbers().size() > 0) {
			isOyeUser = false;
			for (ContactNumber kind : cont.getNumbers()) {
			  if (kind.getOyeUserId() != null && kind.getOyeUserId().trim().length() > 0) {
			    isOyeUser = true;
			    cont.getOyeUserIds().add(kind.getOyeUserId());
			  }
        // Per-kind thumbnail, following the same rules and naming as the contact thumbnail. It is
        // skipped when the kind already has a photoThumbnailUri.
        if (cont.isOyeUser() && kind.getPhotoUri() != null &&
            (kind.getPhotoThumbnailUri() == null || "".equals(kind.getPhotoThumbnailUri()))) {
          String path;
          try {
          	path = MediaFileUtils.getFilePathFromUri(context.getContentResolver(), Uri.parse(kind.getPhotoUri()));
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
            	InputStream input = context.getContentResolver().openInputStream(Uri.parse(kind.getPhotoUri()));
            	bitmap = BitmapFactory.decodeStream(input);
            	input.close();
            }
            if (bitmap != null) {
              Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 
                60, 60);
              if (thumbnail != null) {
              	String title = cont.getFullName();
              	if (title == null) {
              		title = "";
              	}
                path = MediaFileUtils.saveBitmapToThumbsDir(thumbnail, title + cont.getOsContactId());
                kind.setPhotoThumbnailUri(path);
              } 
            }
          } catch (Exception e) {
          }
        }
				// contactsid must be the id after the contact insert above, or new kinds would
				// point at 0. The kind's photofromprofile copies the contact's photoFromProfile flag.
				ContentValues kindValues = new ContentValues();
				kindValues.put("contactsid", cont.getId());
        kindValues.put("oyeuserid", kind.getOyeUserId());
        kindValues.put("country", kind.getCountry());
        kindValues.put("status", kind.getStatus());
        kindValues.put("devicetype", kind.getDeviceType());
        kindValues.put("devicename", kind.getDeviceName());
        kindValues.put("kind", kind.getKind());
        kindValues.put("kindtype", kind.getKindType());
        kindValues.put("oyephotoid", kind.getOyePhotoId());
        kindValues.put("imeinum", kind.getImeiNumber());
        kindValues.put("photouri", kind.getPhotoUri());
        kindValues.put("photothumbnailuri", kind.getPhotoThumbnailUri());
        kindValues.put("secretmessagepassword", kind.getSecretMessagePassword());
        kindValues.put("addressornumber", kind.getAddress());
        kindValues.put("photofromprofile", cont.isPhotoFromProfile() ? 1 : 0);

        // Same rule as the contact row: a positive kind id updates in place. Otherwise the
        // generated id is stored back, so a later save updates the row instead of adding a
        // duplicate.
        if (kind.getId() > 0) {
				  database.update("contactskind", kindValues, "_id="
					    + kind.getId(), null);
				  } else {
					kind.setId(database.insert("contactskind", null, kindValues));
				  }
			}
		}

		// The row is written a second time only when the presence of an oyeUserId changed isoyeuser.
		// values2 omits sharelocation, so the first write's value stays.
		if (wasOyeUser != isOyeUser) {
			// For example, a contact loaded with isoyeuser 1 whose kinds no longer carry any
			// oyeUserId gives wasOyeUser true and isOyeUser false, so the flag is cleared here and
			// rewritten as 0.
			cont.setOyeUser(isOyeUser);
			ContentValues values2 = new ContentValues();
			values2.put("firstname", cont.getFirstName());
			values2.put("lastname", cont.getLastName());
			values2.put("fullname", cont.getFullName());
			values2.put("photouri", cont.getPhotoUri());
			values2.put("photothumbnailuri", cont.getPhotoThumbnailUri());
			values2.put("oyephotoid", cont.getOyePhotoId());
			values2.put("userID", cont.getUserId());
			values2.put("oscontactid", cont.getOsContactId());
			values2.put("isoyeuser", cont.isOyeUser() ? 1 : 0);
			values2.put("photofromprofile", cont.isPhotoFromProfile() ? 1 : 0);
			database.update("contacts", values2, "_id="
			    + cont.getId(), null);
		}
		// Returns the same object that was passed in, now holding the contact and kind ids and any
		// thumbnail paths.
		return cont;

	}

	/**
	 * Sets the status on every kind whose oyeUserId equals the id, then pushes the contact to the app.
	 * It does nothing when no cached contact matches, including for a null id.
	 */
	public void updateContactStatus(String oyeUserId, String status) {
	  // The contact comes from the session list, so the status change is made on the cached kind
	  // objects as well as in the database.
	  Contact cont = findContactByOyeUserId(oyeUserId);

	  if (cont == null) {
	    return;
	  }
	  if (cont.getNumbers() != null) {
  	  for (ContactNumber kind : cont.getNumbers()) {
  	    // oyeUserId is non-null at this point, because a null id never matches in
  	    // findContactByOyeUserId and the method has already returned.
  	    if (oyeUserId.equals(kind.getOyeUserId())) {
  	      kind.setStatus(status);
  	      ContentValues kindValues = new ContentValues();
  	      kindValues.put("status", kind.getStatus());
          database.update("contactskind", kindValues, "_id="
              + kind.getId(), null);
  	    }
  	  }
  	  List<Contact> contacts = new ArrayList<Contact>();
  	  contacts.add(cont);
  	  // Only this one contact is handed to the app for refresh, not the whole list.
  	  YipApp.getInstance().updateContacts(contacts);
	  }
	}

  /**
   * Stores the new photo id on each kind that has this oyeUserId and queues a download of the
   * photo. A null id or an unknown user does nothing.
   */
  public void updateContactPhoto(String oyeUserId, String photoId) {
    Contact cont = findContactByOyeUserId(oyeUserId);

    if (cont == null) {
      return;
    }
    if (cont.getNumbers() != null) {
      for (ContactNumber kind : cont.getNumbers()) {
        if (oyeUserId.equals(kind.getOyeUserId())) {
          // Only the kind's photo id is changed here; the contact's photo fields are left for
          // ContactPhotoTask to set once the download decodes.
          kind.setOyePhotoId(photoId);
          ContentValues kindValues = new ContentValues();
          kindValues.put("oyephotoid", kind.getOyePhotoId());
          database.update("contactskind", kindValues, "_id="
              + kind.getId(), null);
          Map<String, String> map = new HashMap<String, String>();
          map.put("oyephotoid", photoId);
          map.put("addressornumber", kind.getAddress());
          map.put("oyeuserid", kind.getOyeUserId());
          map.put("contactIndex", "");
          map.put("commIndex", "");
          pendingContactPhotos.add(map);
          // Runs inside the loop, so each matching kind starts its own ContactPhotoTask over the
          // shared queue.
          saveContactPhotos();
        }
      }
    }
  }

	/**
	 * Defaults to sync true, so every save through this overload is followed by an upload of the
	 * numbers.
	 */
	public void saveContacts(List<Contact> contacts) {
		saveContacts(contacts, true);
	}

	/**
	 * Writes every contact in a single transaction and informs the app only after commit. With
	 * sync true the numbers are uploaded. With sync false MConnManager rebuilds the roster
	 * instead, which is the path SyncResponseListener uses so that a server reply does not trigger
	 * another upload.
	 */
	public void saveContacts(List<Contact> contacts, boolean sync) {
		// One transaction for the whole list avoids a separate commit for each contact and kind
		// row.
		database.beginTransaction();
		for (Contact con : contacts) {
			saveContact(con);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		
		((YipApp) context.getApplicationContext()).updateContacts(contacts);
		
		// The upload is asynchronous; its reply arrives later in SyncResponseListener or
		// SyncErrorListener.
		if (sync) {
		  uploadContactNumbers(contacts);
		} else {
		  MConnManager.createRoster();
		}
	}

	/**
	 * Only kinds present in the in-memory numbers list are deleted, each by its own _id, then
	 * the contact row. The session cache is not touched.
	 */
	public void deleteContact(Contact contact) {
		long id = contact.getId();
		System.out.println("Comment deleted with id: " + id);

    if (contact.getNumbers() != null && contact.getNumbers().size() > 0) {
      for (ContactNumber nbr : contact.getNumbers()) {
        database.delete("contactskind", "_id = "
            + nbr.getId(), null);
      }
    }
		database.delete("contacts", "_id = " + id, null);
	}

	/**
	 * Reads every contact with its kinds through one LEFT OUTER JOIN ordered by firstname. Each
	 * kind makes its own row, and a contact without kinds still yields one row. Contacts are built
	 * the first time their _id appears and kept in that order in the result, which also replaces
	 * the session's contact list.
	 */
	public List<Contact> loadAllContacts() {
		List<Contact> out = new ArrayList<Contact>();

		// Each column gets a table-prefixed alias so that names present in both tables, such as
		// _id, photouri and oyephotoid, can be read apart. Passing null columns to query selects
		// every entry of this map.
		Map<String, String> projectionMap = new HashMap<String, String>();
		// Main table
		projectionMap.put("contacts_firstname", "contacts.firstname as contacts_firstname");
		projectionMap.put("contacts_lastname", "contacts.lastname as contacts_lastname");
		projectionMap.put("contacts_fullname", "contacts.fullname as contacts_fullname");
		projectionMap.put("contacts_photouri", "contacts.photouri as contacts_photouri");
		projectionMap.put("contacts_photothumbnailuri", "contacts.photothumbnailuri as contacts_photothumbnailuri");
		projectionMap.put("contacts_oyephotoid", "contacts.oyephotoid as contacts_oyephotoid");
		projectionMap.put("contacts_userID", "contacts.userID as contacts_userID");
		projectionMap.put("contacts_oscontactid", "contacts.oscontactid as contacts_oscontactid");
		projectionMap.put("contacts_isoyeuser", "contacts.isoyeuser as contacts_isoyeuser");
        projectionMap.put("contacts_photofromprofile", "contacts.photofromprofile as contacts_photofromprofile");
		projectionMap
		    .put("contacts_sharelocation", "contacts.sharelocation as contacts_sharelocation");
		projectionMap.put("contacts__id", "contacts._id as contacts__id");

		// Joined table
		projectionMap.put("contactskind_contactsid", "contactskind.contactsid as contactskind_contactsid");
      projectionMap.put("contactskind_oyeuserid", "contactskind.oyeuserid as contactskind_oyeuserid");
      projectionMap.put("contactskind_country", "contactskind.country as contactskind_country");
		projectionMap.put("contactskind_status", "contactskind.status as contactskind_status");
		projectionMap.put("contactskind_devicetype", "contactskind.devicetype as contactskind_devicetype");
		projectionMap.put("contactskind_devicename", "contactskind.devicename as contactskind_devicename");
		projectionMap.put("contactskind_kind", "contactskind.kind as contactskind_kind");
		projectionMap.put("contactskind_kindtype", "contactskind.kindtype as contactskind_kindtype");
		projectionMap.put("contactskind_oyephotoid", "contactskind.oyephotoid as contactskind_oyephotoid");
    	projectionMap.put("contactskind_imeinum", "contactskind.imeinum as contactskind_imeinum");
        projectionMap.put("contactskind_photouri", "contactskind.photouri as contactskind_photouri");
        projectionMap.put("contactskind_photothumbnailuri",
            "contactskind.photothumbnailuri as contactskind_photothumbnailuri");
        projectionMap.put("contactskind_secretmessagepassword",
            "contactskind.secretmessagepassword as contactskind_secretmessagepassword");
        projectionMap
            .put("contactskind_addressornumber", "contactskind.addressornumber as contactskind_addressornumber");
    	projectionMap
        .put("contactskind_photofromprofile", "contactskind.photofromprofile as contactskind_photofromprofile");
		projectionMap.put("contactskind__id", "contactskind._id as contactskind__id");

		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		// A LEFT join keeps contacts that have no kind rows; their contactskind columns come back
		// null.
		sqLiteQueryBuilder.setTables("contacts LEFT OUTER JOIN contactskind ON contacts._id = contactskind.contactsid");

		sqLiteQueryBuilder.setProjectionMap(projectionMap);

		Cursor allContacts = sqLiteQueryBuilder.query(database, null, null, null, null, null,
		    "firstname");

		// For an empty result, moveToFirst leaves the position at the count, so the loop below
		// never runs.
		allContacts.moveToFirst();

		Map<String, Contact> contactMap = new HashMap<String, Contact>();

		while (allContacts.getPosition() < allContacts.getCount()) {
			long id = allContacts.getLong(allContacts.getColumnIndex("contacts__id"));
			boolean found = false;
      Contact conta;
		  // Contacts are keyed by their _id as a string. A later row with the same id only adds
		  // its kind to the contact already built.
		  if (contactMap.containsKey(id + "")) {
        conta = contactMap.get(id + "");
        found = true;
		  } else {
		     conta = new Contact();
		     contactMap.put(id + "", conta);
		  }
      // Contact fields are read only from the first row of each contact, since every joined row
      // repeats them.
      if (!found) {

  			conta.setId(id);
  			conta.setFirstName(allContacts.getString(allContacts
  					.getColumnIndex("contacts_firstname")));

  			conta.setLastName(allContacts.getString(allContacts
  					.getColumnIndex("contacts_lastname")));
  			conta.setFullName(allContacts.getString(allContacts
  					.getColumnIndex("contacts_fullname")));
  			conta.setPhotoUri(allContacts.getString(allContacts
  					.getColumnIndex("contacts_photouri")));
  			conta.setPhotoThumbnailUri(allContacts.getString(allContacts
  					.getColumnIndex("contacts_photothumbnailuri")));
  			conta.setOyePhotoId(allContacts.getString(allContacts
  					.getColumnIndex("contacts_oyephotoid")));
  			conta.setUserId(allContacts.getString(allContacts
  					.getColumnIndex("contacts_userID")));
  			conta.setOsContactId(allContacts.getString(allContacts
  					.getColumnIndex("contacts_oscontactid")));
  			conta.setOyeUser(allContacts.getInt(allContacts
  					.getColumnIndex("contacts_isoyeuser")) == 1);
          conta.setPhotoFromProfile(allContacts.getInt(allContacts
              .getColumnIndex("contacts_photofromprofile")) == 1);
  			conta.setShareLocation(allContacts.getInt(allContacts
  					.getColumnIndex("contacts_sharelocation")) == 1);
        out.add(conta);

      }
      // The row of a contact without kinds has null kind columns: it adds no kind.
      if (allContacts.isNull(allContacts.getColumnIndex("contactskind__id"))) {
        allContacts.moveToNext();
        continue;
      }

      // Each non-null kind row becomes one ContactNumber attached to the contact built above.
      ContactNumber number = new ContactNumber();
			number.setId(allContacts.getLong(allContacts
			    .getColumnIndex("contactskind__id")));
      number.setCountry(allContacts.getString(allContacts
          .getColumnIndex("contactskind_country")));
			number.setAddress(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_addressornumber")));
			number.setDeviceName(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_devicename")));
			number.setDeviceType(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_devicetype")));
			number.setKind(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_kind")));
			number.setKindType(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_kindtype")));
			number.setOyeUserId(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_oyeuserid")));
			number.setStatus(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_status")));
			number.setContactId(allContacts.getLong(allContacts
			    .getColumnIndex("contactskind_contactsid")));
			number.setImeiNumber(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_imeinum")));
			number.setPhotoUri(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_photouri")));
			number.setPhotoThumbnailUri(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_photothumbnailuri")));
			number.setSecretMessagePassword(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_secretmessagepassword")));
      number.setPhotoFromProfile(allContacts.getInt(allContacts
          .getColumnIndex("contactskind_photofromprofile")) == 1);
      number.setOyePhotoId(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_oyephotoid")));
			conta.addNumber(number);

			// oyeUserIds collects every non-empty oyeUserId among the contact's kinds, in row
			// order.
			if (StringUtils2.isNotEmpty(number.getOyeUserId())) {
			  conta.getOyeUserIds().add(number.getOyeUserId());
			}
			// Photo fields fill each other's gaps. A kind with no photo takes the contact's, and a
			// contact with none takes the kind's. For example, with an empty contact photoUri and
			// a first kind holding P, the contact gets P, and later kinds without a photo inherit
			// P.
			if (StringUtils2.isEmpty(number.getPhotoUri()) &&
			    StringUtils2.isNotEmpty(conta.getPhotoUri())) {
			  number.setPhotoUri(conta.getPhotoUri());
			}
      if (StringUtils2.isEmpty(number.getPhotoThumbnailUri()) &&
          StringUtils2.isNotEmpty(conta.getPhotoThumbnailUri())) {
        number.setPhotoThumbnailUri(conta.getPhotoThumbnailUri());
      }
      if (StringUtils2.isEmpty(conta.getPhotoUri()) &&
          StringUtils2.isNotEmpty(number.getPhotoUri())) {
        conta.setPhotoUri(number.getPhotoUri());
      }
      if (StringUtils2.isEmpty(conta.getPhotoThumbnailUri()) &&
          StringUtils2.isNotEmpty(number.getPhotoThumbnailUri())) {
        conta.setPhotoThumbnailUri(number.getPhotoThumbnailUri());
      }
      // Mirrors saveContact: any kind with photoFromProfile marks the contact photoFromProfile.
      if (number.isPhotoFromProfile()) {
        conta.setPhotoFromProfile(true);
      }
			allContacts.moveToNext();
		}

		allContacts.close();

		// Storing the list in the session lets the find helpers search it without querying again.
		YipApp app = (YipApp) context.getApplicationContext();
		if (app != null) {
		  UserProfile profile = app.getSession();
		  if (profile != null) {
		    profile.setContacts(out);
		  }
		}
		return out;
	}

	/**
	 * Returns an open cursor whose columns follow contactColumns, so each row can go straight to
	 * readContact; the caller must close it.
	 */
	public Cursor queryOyeUsers() {
		return database.query("contacts", contactColumns, "isoyeuser = 1", null, null, null,
				"fullname");
	}

	/**
	 * Static, but uses the database opened by getInstance, so an instance must exist first. The
	 * stored isoyeuser is overwritten by whether any kind has a non-empty oyeUserId.
	 */
	public static Contact readContact(Cursor cursor) {
		Contact con = new Contact();
		con.setId(cursor.getLong(contactColumnList.indexOf("_id")));
		con.setFirstName(cursor.getString(contactColumnList.indexOf("firstname")));
		con.setLastName(cursor.getString(contactColumnList.indexOf("lastname")));
		con.setFullName(cursor.getString(contactColumnList.indexOf("fullname")));
		con.setPhotoUri(cursor.getString(contactColumnList.indexOf("photouri")));
		con.setPhotoThumbnailUri(cursor.getString(contactColumnList.indexOf("photothumbnailuri")));
		con.setOyePhotoId(cursor.getString(contactColumnList.indexOf("oyephotoid")));
		con.setUserId(cursor.getString(contactColumnList.indexOf("userID")));
		con.setOsContactId(cursor.getString(contactColumnList.indexOf("oscontactid")));
		con.setOyeUser(cursor.getInt(contactColumnList.indexOf("isoyeuser")) == 1);
		con.setPhotoFromProfile(cursor.getInt(contactColumnList.indexOf("photofromprofile")) == 1);
		con.setShareLocation(cursor.getInt(contactColumnList.indexOf("sharelocation")) == 1);

		boolean hasUrl = false;
		// One extra query is made for each contact read, to fetch its kinds through
		// readContactKind.
		Cursor kindsCursor = database.query("contactskind", kindColumns,
		    "contactsid = " + con.getId(), null, null, null, null);
		kindsCursor.moveToFirst();
		while (!kindsCursor.isAfterLast()) {
			ContactNumber kind = readContactKind(kindsCursor);
			con.addNumber(kind);
			if (kind.getOyeUserId() != null && kind.getOyeUserId().length() > 0) {
				hasUrl = true;
			}
			if (StringUtils2.isNotEmpty(kind.getOyeUserId())) {
			  con.getOyeUserIds().add(kind.getOyeUserId());
			}
			// The contact's photoUri falls back to the first kind that has one; thumbnails are not
			// filled in this way.
			if ((con.getPhotoUri() == null ||
			    con.getPhotoUri().length() == 0) &&
			    kind.getPhotoUri() != null && kind.getPhotoUri().length() > 0) {
			  con.setPhotoUri(kind.getPhotoUri());
			}
			kindsCursor.moveToNext();
		}
		con.setOyeUser(hasUrl);
		// close the cursor
		kindsCursor.close();
		return con;
	}

	/**
	 * contactsid is kept in setContactId, and photofromprofile becomes the photoFromProfile flag.
	 */
	public static ContactNumber readContactKind(Cursor cursor) {
		ContactNumber kind = new ContactNumber();
		kind.setId(cursor.getLong(kindColumnList.indexOf("_id")));
    kind.setCountry(cursor.getString(kindColumnList.indexOf("country")));
		kind.setAddress(cursor.getString(kindColumnList.indexOf("addressornumber")));
		kind.setDeviceName(cursor.getString(kindColumnList.indexOf("devicename")));
		kind.setDeviceType(cursor.getString(kindColumnList.indexOf("devicetype")));
		kind.setKind(cursor.getString(kindColumnList.indexOf("kind")));
		kind.setKindType(cursor.getString(kindColumnList.indexOf("kindtype")));
		kind.setOyeUserId(cursor.getString(kindColumnList
		    .indexOf("oyeuserid")));
		kind.setStatus(cursor.getString(kindColumnList
		    .indexOf("status")));
		kind.setContactId(cursor.getLong(kindColumnList
		    .indexOf("contactsid")));
		kind.setImeiNumber(cursor.getString(kindColumnList
		    .indexOf("imeinum")));
		kind.setPhotoUri(cursor.getString(kindColumnList
		    .indexOf("photouri")));
		kind.setPhotoThumbnailUri(cursor.getString(kindColumnList
		    .indexOf("photothumbnailuri")));
		kind.setSecretMessagePassword(cursor.getString(kindColumnList
		    .indexOf("secretmessagepassword")));
    kind.setOyePhotoId(cursor.getString(kindColumnList
        .indexOf("oyephotoid")));
		kind.setPhotoFromProfile(cursor.getInt(kindColumnList
        .indexOf("photofromprofile")) == 1);
		return kind;
	}

	/**
	 * Posts every addressornumber that contains no "@" to the sync URL.
	 * The session's getOyeUserId value goes out as User-id. Any exception while building the request
	 * is swallowed, and the request is then never sent.
	 */
	public List<Contact> uploadContactNumbers(List<Contact> contacts) {
		try {
			JSONObject rootObj = new JSONObject();
			// The casts to YipApp here and in the lookups below need context to be the application
			// object.
			rootObj.put("User-id", ((YipApp) context).getSession().getOyeUserId());

			JSONArray numArray = new JSONArray();
			for (Contact cont : contacts) {
				if (cont.getNumbers() != null && cont.getNumbers().size() > 0) {
					for (ContactNumber nbr : cont.getNumbers()) {
				    // Entries containing '@' are left out, so only number-like addresses are
				    // uploaded. Duplicates across contacts are sent as they are.
				    if (nbr.getAddress() != null && nbr.getAddress().length() > 0 && nbr.getAddress().indexOf("@") < 0) {
						  numArray.put(nbr.getAddress());
						}
					}
				}
			}
			rootObj.put("User-contactNumbers", numArray);

			JSONObject json = new JSONObject();
			// The body is a JSON object whose data field holds User-id and the User-contactNumbers
			// array.
			json.put("data", rootObj);

			// Replies go to SyncResponseListener and failures to SyncErrorListener; both receive
			// this manager.
			RequestQueue requestQueue = YipApp.getInstance().getRequestQueue();
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(
					Request.Method.POST, ServerConfig.syncOyeUserDataUrl, json, new SyncResponseListener(this), new SyncErrorListener(this));

			// Volley's DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a
			// backoff multiplier. Here that is 100000 ms and one retry; with a multiplier of 1.0,
			// Volley doubles the timeout for the retry, to 200000 ms.
			jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
					   100000, 
					   1, 
					   1.0F));


			// add the request object to the queue to be executed
			requestQueue.add(jsObjRequest);

			return contacts;

		} catch (Exception e) {
		}  
    return contacts;
	}
	
	/**
	 * The text is bound as a parameter and wrapped in % signs, so it matches anywhere in fullname.
	 * A null argument becomes the literal text null. The cursor is ordered by fullname, and the
	 * caller must close it.
	 */
	public Cursor searchOyeUsers(final String lastName) {
		return database.query("contacts", contactColumns, "isoyeuser = 1 AND fullname like ?",
		    new String[] { "%" + lastName + "%" }, null, null,
		    "fullname");
	}
	
	/**
	 * Searches the session cache, loading it from the database when it is empty. Returns the first
	 * contact with a kind whose oyeUserId equals the id, or null.
	 */
	public Contact findContactByOyeUserId(String oyeUserId) {
	  UserProfile profile =  ((YipApp) context).getSession();
    if (profile.getContacts() == null || profile.getContacts().size() == 0) {
      profile.setContacts(loadAllContacts());
    }  
    Contact con = null;
    if (profile.getContacts() != null && profile.getContacts().size() > 0) {

      for (Contact cont : profile.getContacts()) {
        // con is reset for each contact, so the break after the inner loop happens only on a real
        // match.
        con = null;
        if (cont.getNumbers() != null && !cont.getNumbers().isEmpty()) {
          for (ContactNumber kind : cont.getNumbers()) {
            if (kind.getOyeUserId() != null && kind.getOyeUserId().equals(oyeUserId)) {
              con = cont;
              break;
            }
          }
        }
        if (con != null) {
          break;
        }
      }
    }

		return con;
	}

  /**
   * Matches on the kind's addressornumber value (getAddress); the first hit wins.
   */
  public Contact findContactByAddress(String address) {
    Contact con = null;
    List<Contact> contacts = ((YipApp) context).getSession().getContacts();
    if (contacts == null || contacts.size() == 0) {
      // An empty cache is refilled through loadAllContacts, which also stores the list in the
      // session.
      contacts = loadAllContacts();
    }	  
    if (contacts != null && contacts.size() > 0) {
      for (Contact cont : contacts) {
        con = null;
        if (cont.getNumbers() != null && cont.getNumbers().size() > 0) {
          for (ContactNumber kind : cont.getNumbers()) {
            if (kind.getAddress() != null && kind.getAddress().equals(address)) {
              con = cont;
              break;
            }
          }
        }
        if (con != null) {
          break;
        }
      }
    }
    return con;
	}

  /**
   * Same search as findContactByAddress, but returns the matching kind itself. That kind is the
   * object in the cached list, so changes made to it appear through its contact too.
   */
  public ContactNumber findContactKindByAddress(String address) {
    ContactNumber con = null;
    List<Contact> contacts = ((YipApp) context).getSession().getContacts();
    if (contacts == null || contacts.size() == 0) {
      contacts = loadAllContacts();
    }   
    if (contacts != null && contacts.size() > 0) {
      for (Contact cont : contacts) {
        con = null;
        if (cont.getNumbers() != null && cont.getNumbers().size() > 0) {
          for (ContactNumber kind : cont.getNumbers()) {
            if (kind.getAddress() != null && kind.getAddress().equals(address)) {
              con = kind;
              break;
            }
          }
        }
        if (con != null) {
          break;
        }
      }
    }
    return con;
  }

  /**
   * Maps every non-empty address to its contact. When two kinds share an address, the later one in
   * list order replaces the earlier one.
   */
  public Map<String, Contact> getContactsByAddress() {
    Map<String, Contact> contactMap = new HashMap<String, Contact>();
    List<Contact> contacts =  ((YipApp) context).getSession().getContacts();
    if (contacts == null || contacts.size() == 0) {
      contacts = loadAllContacts();
    }  
    
    if (contacts != null && contacts.size() > 0) {
      for (Contact con : contacts) {
        if (con.getNumbers() != null && con.getNumbers().size() > 0) {
          for (ContactNumber nbr : con.getNumbers()) {
            if (nbr.getAddress() != null && !"".equals(nbr.getAddress())) {
              contactMap.put(nbr.getAddress(), con);
            }
          }
        }
      }
    }
    return contactMap;
  }
  
  /**
   * With a non-empty cache, only the cache is searched, and a miss returns null. The database is
   * queried only when the cache is empty; the row is then read through readContact, which also
   * loads its kinds.
   */
  public Contact getContactById(long id) {
    UserProfile profile =  ((YipApp) context).getSession();
    if (profile.getContacts() != null && profile.getContacts().size() > 0) {
      for (Contact cont : profile.getContacts()) {
        if (cont.getId() == id) {
          return cont;
        }
      }
      return null;
    }
    
    Cursor allContacts = database.query("contacts", contactColumns, "_id = '"
        + id + "'", null, null, null, "userID");
    allContacts.moveToFirst();
    Contact cont = null;
    if (!allContacts.isAfterLast()) {
      cont = readContact(allContacts);
    }
    allContacts.close();
    return cont;
  }
  
  /**
   * Like getContactsByAddress, but each address maps to its kind; the values are the cached kind
   * objects, so SyncResponseListener's changes to them land in the session list.
   */
  public Map<String, ContactNumber> getContactKindsByAddress() {
    Map<String, ContactNumber> contactMap = new HashMap<String, ContactNumber>();
    List<Contact> contacts =  ((YipApp) context).getSession().getContacts();
    if (contacts == null || contacts.size() == 0) {
      contacts = loadAllContacts();
    }  
    
    if (contacts != null && contacts.size() > 0) {
      for (Contact con : contacts) {
        if (con.getNumbers() != null && con.getNumbers().size() > 0) {
          for (ContactNumber nbr : con.getNumbers()) {
            if (nbr.getAddress() != null && !"".equals(nbr.getAddress())) {
              contactMap.put(nbr.getAddress(), nbr);
            }
          }
        }
      }
    }
    return contactMap;
  }  
  
  /**
   * Group ids are compared against getOyeGroupId. An empty id returns null.
   */
  public UserGroup findGroupById(String oyeGroupId) {
    UserGroup group = null;
    if (StringUtils2.isNotEmpty(oyeGroupId)) {    
      UserProfile profile =  ((YipApp) context).getSession();
      // Iterates the session's group list directly, with no fallback load when it is empty.
      for (UserGroup grp: profile.getGroups()) {
        if (StringUtils2.isNotEmpty(grp.getOyeGroupId()) && oyeGroupId.equals(grp.getOyeGroupId())) {
          group = grp;
          break;
        }
      }
    }
    return group;
  }

	/**
	 * Each call makes a new GroupPhotoTask, since an AsyncTask instance can execute only once.
	 */
	public void saveGroupPhotos() {
    new GroupPhotoTask(this).execute();
	}

	/**
	 * Each call starts a new ContactPhotoTask over the same shared pendingContactPhotos queue.
	 */
	public void saveContactPhotos() {
	  new ContactPhotoTask(this).execute();
	}

  /**
   * Normalises the number to E.164 for the app's country code, builds the invite URL from the
   * number, the URL-encoded display name and the user's own oyeUserId, and sends it on an
   * InviteSender thread.
   */
  public void sendInvite(String mobileNumber, String displayName) {
    try {
      String url;
      YipApp app = (YipApp) context;
      UserProfile profile = app.getSession();
      PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
      String mobile;
      // Spaces and hyphens are stripped first, so "555 12-34" becomes "5551234".
      mobile = mobileNumber.replaceAll(" ", "").replaceAll("-", "");
      try {
        mobile = phoneUtil.format(phoneUtil.parse(mobile, YipApp.getCountryCode()), PhoneNumberUtil.PhoneNumberFormat.E164);
      } catch (Exception e) {
        // When libphonenumber cannot parse the text, the digits are taken as a national number
        // under the region's calling code. If that also fails, the stripped text is used as it is.
        try {
          Phonenumber.PhoneNumber number = new Phonenumber.PhoneNumber();
          mobile = phoneUtil.format(number.setCountryCode(phoneUtil.getCountryCodeForRegion(YipApp.getCountryCode())).setNationalNumber(Long.valueOf(mobile).longValue()),
              PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (Throwable t) {
        
        }
      }
      // UTF-8 encoding keeps spaces and symbols in the display name from breaking the URL path.
      url = ServerConfig.sendInviteUrl + mobile + "/" + URLEncoder.encode(displayName, 
                  "UTF-8") + "/" + profile.getOyeUserId();
        new InviteSender(this, url).start();

      // The toast appears as soon as the thread starts, before any reply. Any exception before
      // this point skips it.
      Toast.makeText(context, "Invitation send successfully", Toast.LENGTH_LONG).show();
    } catch (Exception e) {

    } 
  }
}
