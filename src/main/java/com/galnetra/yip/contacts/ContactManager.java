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

/**
 * Singleton over the contacts and contactskind tables. Each contacts row owns zero or more
 * contactskind rows, linked by contactskind.contactsid = contacts._id. setContext must run first;
 * until then getInstance returns null, and every method casts context to YipApp.
 */
public class ContactManager {
  static Context context;

  public static Context getContext() {
    return context;
  }

  public static void setContext(Context context) {
    ContactManager.context = context;
  }

	private static ContactManager instance;
	private static SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	/**
	 * readContact reads columns by their position in this array. A cursor passed to it must be
	 * queried with exactly contactColumns, in this order.
	 */
	private static String[] contactColumns = new String[] { "_id", "firstname", "lastname", "fullname",
	    "photouri", "photothumbnailuri", "oyephotoid", "photofromprofile", "sharelocation", "userID",
	    "oscontactid", "isoyeuser" };

	/**
	 * Same rule for readContactKind: its cursor must be queried with kindColumns, in this order.
	 */
	private static String[] kindColumns = new String[] { "_id", "contactsid", "country", "oyeuserid",
      "status", "devicetype", "devicename", "kind", "kindtype", "oyephotoid", "imeinum", "photouri",
      "photothumbnailuri", "photofromprofile", "secretmessagepassword", "addressornumber" };

	public static final List<String> contactColumnList = Arrays.asList(contactColumns);

	private static final List<String> kindColumnList = Arrays.asList(kindColumns);

	/**
	 * Queue of photo downloads that ContactPhotoTask drains and clears. It reads each map's
	 * oyephotoid and addressornumber keys.
	 */
	List<Map<String, String>> pendingContactPhotos = new ArrayList<Map<String, String>>();
	public List<Map<String, String>> pendingGroupPhotos = new ArrayList<Map<String, String>>();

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

	public void openDatabase() {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Inserts or updates one contact and its kinds. getPublishedAt holds the contacts row _id and
	 * getTimestamp holds each kind's _id; 0 or less means not stored yet. After an insert the new
	 * id is written back to the object.
	 */
	public Contact saveContact(Contact cont) {
		ContentValues values = new ContentValues();
		// A kind with a non-empty url marks the contact as read (isoyeuser) before the thumbnail
		// step. This step only sets the flag, never clears it.
		if (cont.getAttachments() != null) {
      for (ContactNumber one : cont.getAttachments()) {
        if (StringUtils2.isNotEmpty(one.getUrl())) {
          cont.setRead(true);
        }
      }
    }
    // A thumbnail is made only when the contact has no thumbnail path yet. Decoding tries the file
    // path first, then the content stream. Any exception is swallowed, so the contact is still
    // saved, just without a thumbnail.
    if (cont.isRead() && cont.getImageUrl() != null &&
        (cont.getSource() == null || "".equals(cont.getSource()))) {
      String path;
      try {
      	path = MediaFileUtils.getFilePathFromUri(context.getContentResolver(), Uri.parse(cont.getImageUrl()));
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
        	InputStream input = context.getContentResolver().openInputStream(Uri.parse(cont.getImageUrl()));
        	bitmap = BitmapFactory.decodeStream(input);
        	input.close();
        }
        if (bitmap != null) {
          // 60x60 thumbnail named title + getSummary, with a null title taken as "". For example,
          // title "Ann" and summary "42" give "Ann42", and a null summary appends "null".
          Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 
            60, 60);
          if (thumbnail != null) {
          	String title = cont.getTitle();
          	if (title == null) {
          		title = "";
          	}
            path = MediaFileUtils.saveBitmapToThumbsDir(thumbnail, title + cont.getSummary());
            cont.setSource(path);
          } 
        }
      } catch (Exception e) {
      }
    }
    // A downloaded kind sets photofromprofile on the contact. Nothing in saveContact resets it to
    // false.
    if (cont.getAttachments() != null && cont.getAttachments().size() > 0) {

      for (ContactNumber one : cont.getAttachments()) {
        if (one.isDownloaded()) {
          cont.setHidden(true);
        }
      }
    }
		values.put("firstname", cont.getLink());
		values.put("lastname", cont.getAuthor());
		values.put("fullname", cont.getTitle());
		values.put("photouri", cont.getImageUrl());
		values.put("photothumbnailuri", cont.getSource());
		values.put("oyephotoid", cont.getCategory());
		values.put("userID", cont.getGuid());
		values.put("oscontactid", cont.getSummary());
		values.put("isoyeuser", cont.isRead() ? 1 : 0);
		values.put("photofromprofile", cont.isHidden() ? 1 : 0);
		values.put("sharelocation", cont.isStarred() ? 1 : 0);

		// SQLiteDatabase.insert returns -1 on failure. That -1 becomes the contact id and is
		// written into the kinds' contactsid, and because -1 is not > 0 the next save inserts
		// again.
		if (cont.getPublishedAt() > 0) {
	     database.update("contacts", values, "_id="
		        + cont.getPublishedAt(), null);
		} else {
      cont.setPublishedAt(database.insert("contacts", null, values));
    }

		// Taken after the attachment loop above, so it already includes read flags set from kind
		// urls.
		boolean wasOyeUser = cont.isRead();
		boolean isOyeUser = false;

		// Tags are rebuilt from scratch: one entry for each kind whose url is non-blank after
		// trimming.
		cont.setTags(new ArrayList<String>());
		if (cont.getAttachments() != null && cont.getAttachments().size() > 0) {
			isOyeUser = false;
			for (ContactNumber one : cont.getAttachments()) {
			  if (one.getUrl() != null && one.getUrl().trim().length() > 0) {
			    isOyeUser = true;
			    cont.getTags().add(one.getUrl());
			  }
        // Per-kind thumbnail, following the same rules and naming as the contact thumbnail. It is
        // skipped when the kind already has a cache path.
        if (cont.isRead() && one.getPath() != null &&
            (one.getCachePath() == null || "".equals(one.getCachePath()))) {
          String path;
          try {
          	path = MediaFileUtils.getFilePathFromUri(context.getContentResolver(), Uri.parse(one.getPath()));
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
            	InputStream input = context.getContentResolver().openInputStream(Uri.parse(one.getPath()));
            	bitmap = BitmapFactory.decodeStream(input);
            	input.close();
            }
            if (bitmap != null) {
              Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 
                60, 60);
              if (thumbnail != null) {
              	String title = cont.getTitle();
              	if (title == null) {
              		title = "";
              	}
                path = MediaFileUtils.saveBitmapToThumbsDir(thumbnail, title + cont.getSummary());
                one.setCachePath(path);
              } 
            }
          } catch (Exception e) {
          }
        }
				// contactsid must be the id after the contact insert above, or new kinds would
				// point at 0. The kind's photofromprofile copies the contact's hidden flag.
				ContentValues kindValues = new ContentValues();
				kindValues.put("contactsid", cont.getPublishedAt());
        kindValues.put("oyeuserid", one.getUrl());
        kindValues.put("country", one.getName());
        kindValues.put("status", one.getType());
        kindValues.put("devicetype", one.getDescription());
        kindValues.put("devicename", one.getThumbnailUrl());
        kindValues.put("kind", one.getCaption());
        kindValues.put("kindtype", one.getHash());
        kindValues.put("oyephotoid", one.getMediaType());
        kindValues.put("imeinum", one.getExtension());
        kindValues.put("photouri", one.getPath());
        kindValues.put("photothumbnailuri", one.getCachePath());
        kindValues.put("secretmessagepassword", one.getMimeType());
        kindValues.put("addressornumber", one.getFileName());
        kindValues.put("photofromprofile", cont.isHidden() ? 1 : 0);

        if (one.getTimestamp() > 0) {
				  database.update("contactskind", kindValues, "_id="
					    + one.getTimestamp(), null);
				  } else {
					one.setTimestamp(database.insert("contactskind", null, kindValues));
				  }
			}
		}

		// The row is written a second time only when the presence of a url changed isoyeuser.
		// values2 omits sharelocation, so the first write's value stays.
		if (wasOyeUser != isOyeUser) {
			cont.setRead(isOyeUser);
			ContentValues values2 = new ContentValues();
			values2.put("firstname", cont.getLink());
			values2.put("lastname", cont.getAuthor());
			values2.put("fullname", cont.getTitle());
			values2.put("photouri", cont.getImageUrl());
			values2.put("photothumbnailuri", cont.getSource());
			values2.put("oyephotoid", cont.getCategory());
			values2.put("userID", cont.getGuid());
			values2.put("oscontactid", cont.getSummary());
			values2.put("isoyeuser", cont.isRead() ? 1 : 0);
			values2.put("photofromprofile", cont.isHidden() ? 1 : 0);
			database.update("contacts", values2, "_id="
			    + cont.getPublishedAt(), null);
		}
		return cont;

	}

	/**
	 * Sets the status on every kind whose url equals the id, then pushes the contact to the app.
	 * It does nothing when no cached contact matches, including for a null id.
	 */
	public void updateContactStatus(String oyeUserId, String status) {
	  Contact cont = findContactByOyeUserId(oyeUserId);

	  if (cont == null) {
	    return;
	  }
	  if (cont.getAttachments() != null) {
  	  for (ContactNumber kind : cont.getAttachments()) {
  	    if (oyeUserId.equals(kind.getUrl())) {
  	      kind.setType(status);
  	      ContentValues kindValues = new ContentValues();
  	      kindValues.put("status", kind.getType());
          database.update("contactskind", kindValues, "_id="
              + kind.getTimestamp(), null);
  	    }
  	  }
  	  List<Contact> contacts = new ArrayList<Contact>();
  	  contacts.add(cont);
  	  YipApp.getInstance().updateContacts(contacts);
	  }
	}

  /**
   * Each matching kind gets the photo id stored and a download queued. Every match starts its own
   * ContactPhotoTask over the shared queue. contactIndex and commIndex are never read by that
   * task.
   */
  public void updateContactPhoto(String oyeUserId, String photoId) {
    Contact cont = findContactByOyeUserId(oyeUserId);

    if (cont == null) {
      return;
    }
    if (cont.getAttachments() != null) {
      for (ContactNumber kind : cont.getAttachments()) {
        if (oyeUserId.equals(kind.getUrl())) {
          kind.setMediaType(photoId);
          ContentValues kindValues = new ContentValues();
          kindValues.put("oyephotoid", kind.getMediaType());
          database.update("contactskind", kindValues, "_id="
              + kind.getTimestamp(), null);
          Map<String, String> map = new HashMap<String, String>();
          map.put("oyephotoid", photoId);
          map.put("addressornumber", kind.getFileName());
          map.put("oyeuserid", kind.getUrl());
          map.put("contactIndex", "");
          map.put("commIndex", "");
          pendingContactPhotos.add(map);
          saveContactPhotos();
        }
      }
    }
  }

	public void saveContacts(List<Contact> contacts) {
		saveContacts(contacts, true);
	}

	/**
	 * All contacts are saved in one transaction. With sync false, MConnManager is told instead of
	 * uploading. The sync response path passes false so that saving its results does not start
	 * another upload.
	 */
	public void saveContacts(List<Contact> contacts, boolean sync) {
		database.beginTransaction();
		for (Contact con : contacts) {
			saveContact(con);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		
		((YipApp) context.getApplicationContext()).updateContacts(contacts);
		
		if (sync) {
		  uploadContactNumbers(contacts);
		} else {
		  MConnManager.createRoster();
		}
	}

	/**
	 * Only kinds present in the in-memory attachment list are deleted, each by its own _id, then
	 * the contact row. The session cache is not touched.
	 */
	public void deleteContact(Contact contact) {
		long id = contact.getPublishedAt();
		System.out.println("Comment deleted with id: " + id);

    if (contact.getAttachments() != null && contact.getAttachments().size() > 0) {
      for (ContactNumber nbr : contact.getAttachments()) {
        database.delete("contactskind", "_id = "
            + nbr.getTimestamp(), null);
      }
    }
		database.delete("contacts", "_id = " + id, null);
	}

	/**
	 * The left outer join yields one row per kind, or one row with null kind columns for a contact
	 * without kinds. Rows are grouped into contacts by contacts._id. The result replaces the
	 * session cache that the find methods read.
	 */
	public List<Contact> loadAllContacts() {
		List<Contact> out = new ArrayList<Contact>();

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
		// Sort key firstname exists only in contacts, so it is unambiguous in the join.
		sqLiteQueryBuilder.setTables("contacts LEFT OUTER JOIN contactskind ON contacts._id = contactskind.contactsid");

		sqLiteQueryBuilder.setProjectionMap(projectionMap);

		Cursor allContacts = sqLiteQueryBuilder.query(database, null, null, null, null, null,
		    "firstname");

		allContacts.moveToFirst();

		Map<String, Contact> contactMap = new HashMap<String, Contact>();

		while (allContacts.getPosition() < allContacts.getCount()) {
			long id = allContacts.getLong(allContacts.getColumnIndex("contacts__id"));
			boolean found = false;
      Contact conta;
		  // Contact fields are read only from the first row of each id. Later rows of the same
		  // contact only add kinds.
		  if (contactMap.containsKey(id + "")) {
        conta = contactMap.get(id + "");
        found = true;
		  } else {
		     conta = new Contact();
		     contactMap.put(id + "", conta);
		  }
      if (!found) {

  			conta.setPublishedAt(id);
  			conta.setLink(allContacts.getString(allContacts
  					.getColumnIndex("contacts_firstname")));

  			conta.setAuthor(allContacts.getString(allContacts
  					.getColumnIndex("contacts_lastname")));
  			conta.setTitle(allContacts.getString(allContacts
  					.getColumnIndex("contacts_fullname")));
  			conta.setImageUrl(allContacts.getString(allContacts
  					.getColumnIndex("contacts_photouri")));
  			conta.setSource(allContacts.getString(allContacts
  					.getColumnIndex("contacts_photothumbnailuri")));
  			conta.setCategory(allContacts.getString(allContacts
  					.getColumnIndex("contacts_oyephotoid")));
  			conta.setGuid(allContacts.getString(allContacts
  					.getColumnIndex("contacts_userID")));
  			conta.setSummary(allContacts.getString(allContacts
  					.getColumnIndex("contacts_oscontactid")));
  			conta.setRead(allContacts.getInt(allContacts
  					.getColumnIndex("contacts_isoyeuser")) == 1);
          conta.setHidden(allContacts.getInt(allContacts
              .getColumnIndex("contacts_photofromprofile")) == 1);
  			conta.setStarred(allContacts.getInt(allContacts
  					.getColumnIndex("contacts_sharelocation")) == 1);
        out.add(conta);

      }
      // The row of a contact without kinds has null kind columns: it adds no kind.
      if (allContacts.isNull(allContacts.getColumnIndex("contactskind__id"))) {
        allContacts.moveToNext();
        continue;
      }

      ContactNumber number = new ContactNumber();
			number.setTimestamp(allContacts.getLong(allContacts
			    .getColumnIndex("contactskind__id")));
      number.setName(allContacts.getString(allContacts
          .getColumnIndex("contactskind_country")));
			number.setFileName(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_addressornumber")));
			number.setThumbnailUrl(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_devicename")));
			number.setDescription(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_devicetype")));
			number.setCaption(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_kind")));
			number.setHash(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_kindtype")));
			number.setUrl(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_oyeuserid")));
			number.setType(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_status")));
			number.setLength(allContacts.getLong(allContacts
			    .getColumnIndex("contactskind_contactsid")));
			number.setExtension(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_imeinum")));
			number.setPath(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_photouri")));
			number.setCachePath(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_photothumbnailuri")));
			number.setMimeType(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_secretmessagepassword")));
      number.setDownloaded(allContacts.getInt(allContacts
          .getColumnIndex("contactskind_photofromprofile")) == 1);
      number.setMediaType(allContacts.getString(allContacts
			    .getColumnIndex("contactskind_oyephotoid")));
			conta.addAttachment(number);

			if (StringUtils2.isNotEmpty(number.getUrl())) {
			  conta.getTags().add(number.getUrl());
			}
			// Photo fallback runs both ways. A kind without a photo takes the contact's, and a
			// contact without a photo takes the first kind's that has one.
			if (StringUtils2.isEmpty(number.getPath()) &&
			    StringUtils2.isNotEmpty(conta.getImageUrl())) {
			  number.setPath(conta.getImageUrl());
			}
      if (StringUtils2.isEmpty(number.getCachePath()) &&
          StringUtils2.isNotEmpty(conta.getSource())) {
        number.setCachePath(conta.getSource());
      }
      if (StringUtils2.isEmpty(conta.getImageUrl()) &&
          StringUtils2.isNotEmpty(number.getPath())) {
        conta.setImageUrl(number.getPath());
      }
      if (StringUtils2.isEmpty(conta.getSource()) &&
          StringUtils2.isNotEmpty(number.getCachePath())) {
        conta.setSource(number.getCachePath());
      }
      // Mirrors saveContact: any downloaded kind marks the contact hidden.
      if (number.isDownloaded()) {
        conta.setHidden(true);
      }
			allContacts.moveToNext();
		}

		allContacts.close();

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
	 * Queried with contactColumns so that readContact can read its rows.
	 */
	public Cursor queryOyeUsers() {
		return database.query("contacts", contactColumns, "isoyeuser = 1", null, null, null,
				"fullname");
	}

	/**
	 * Static, but uses the database opened by getInstance, so an instance must exist first. The
	 * stored isoyeuser is overwritten by whether any kind has a non-empty url.
	 */
	public static Contact readContact(Cursor cursor) {
		Contact con = new Contact();
		con.setPublishedAt(cursor.getLong(contactColumnList.indexOf("_id")));
		con.setLink(cursor.getString(contactColumnList.indexOf("firstname")));
		con.setAuthor(cursor.getString(contactColumnList.indexOf("lastname")));
		con.setTitle(cursor.getString(contactColumnList.indexOf("fullname")));
		con.setImageUrl(cursor.getString(contactColumnList.indexOf("photouri")));
		con.setSource(cursor.getString(contactColumnList.indexOf("photothumbnailuri")));
		con.setCategory(cursor.getString(contactColumnList.indexOf("oyephotoid")));
		con.setGuid(cursor.getString(contactColumnList.indexOf("userID")));
		con.setSummary(cursor.getString(contactColumnList.indexOf("oscontactid")));
		con.setRead(cursor.getInt(contactColumnList.indexOf("isoyeuser")) == 1);
		con.setHidden(cursor.getInt(contactColumnList.indexOf("photofromprofile")) == 1);
		con.setStarred(cursor.getInt(contactColumnList.indexOf("sharelocation")) == 1);

		boolean hasUrl = false;
		Cursor kindsCursor = database.query("contactskind", kindColumns,
		    "contactsid = " + con.getPublishedAt(), null, null, null, null);
		kindsCursor.moveToFirst();
		while (!kindsCursor.isAfterLast()) {
			ContactNumber kind = readContactKind(kindsCursor);
			con.addAttachment(kind);
			if (kind.getUrl() != null && kind.getUrl().length() > 0) {
				hasUrl = true;
			}
			if (StringUtils2.isNotEmpty(kind.getUrl())) {
			  con.getTags().add(kind.getUrl());
			}
			if ((con.getImageUrl() == null ||
			    con.getImageUrl().length() == 0) &&
			    kind.getPath() != null && kind.getPath().length() > 0) {
			  con.setImageUrl(kind.getPath());
			}
			kindsCursor.moveToNext();
		}
		con.setRead(hasUrl);
		// close the cursor
		kindsCursor.close();
		return con;
	}

	/**
	 * contactsid is kept in setLength, and photofromprofile becomes the downloaded flag.
	 */
	public static ContactNumber readContactKind(Cursor cursor) {
		ContactNumber kind = new ContactNumber();
		kind.setTimestamp(cursor.getLong(kindColumnList.indexOf("_id")));
    kind.setName(cursor.getString(kindColumnList.indexOf("country")));
		kind.setFileName(cursor.getString(kindColumnList.indexOf("addressornumber")));
		kind.setThumbnailUrl(cursor.getString(kindColumnList.indexOf("devicename")));
		kind.setDescription(cursor.getString(kindColumnList.indexOf("devicetype")));
		kind.setCaption(cursor.getString(kindColumnList.indexOf("kind")));
		kind.setHash(cursor.getString(kindColumnList.indexOf("kindtype")));
		kind.setUrl(cursor.getString(kindColumnList
		    .indexOf("oyeuserid")));
		kind.setType(cursor.getString(kindColumnList
		    .indexOf("status")));
		kind.setLength(cursor.getLong(kindColumnList
		    .indexOf("contactsid")));
		kind.setExtension(cursor.getString(kindColumnList
		    .indexOf("imeinum")));
		kind.setPath(cursor.getString(kindColumnList
		    .indexOf("photouri")));
		kind.setCachePath(cursor.getString(kindColumnList
		    .indexOf("photothumbnailuri")));
		kind.setMimeType(cursor.getString(kindColumnList
		    .indexOf("secretmessagepassword")));
    kind.setMediaType(cursor.getString(kindColumnList
        .indexOf("oyephotoid")));
		kind.setDownloaded(cursor.getInt(kindColumnList
        .indexOf("photofromprofile")) == 1);
		return kind;
	}

	/**
	 * Posts every addressornumber that contains no "@" to the sync URL; method 1 is Volley POST.
	 * The session's getOyeUserId value goes out as User-id. Any exception while building the request
	 * is swallowed, and the request is then never sent.
	 */
	public List<Contact> uploadContactNumbers(List<Contact> contacts) {
		try {
			JSONObject rootObj = new JSONObject();
			rootObj.put("User-id", ((YipApp) context).getSession().getOyeUserId());

			JSONArray numArray = new JSONArray();
			for (Contact cont : contacts) {
				if (cont.getAttachments() != null && cont.getAttachments().size() > 0) {
					for (ContactNumber nbr : cont.getAttachments()) {
				    if (nbr.getFileName() != null && nbr.getFileName().length() > 0 && nbr.getFileName().indexOf("@") < 0) {
						  numArray.put(nbr.getFileName());
						}
					}
				}
			}
			rootObj.put("User-contactNumbers", numArray);

			JSONObject json = new JSONObject();
			json.put("data", rootObj);

			RequestQueue requestQueue = YipApp.getInstance().getRequestQueue();
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(
					1, ServerConfig.syncOyeUserDataUrl, json, new SyncResponseListener(this), new SyncErrorListener(this));

			// 100000 ms timeout, one retry, backoff multiplier 1.0, so the retry also waits 100000
			// ms.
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
	 * The argument is bound, but % and _ inside it still act as LIKE wildcards. For example, "a_n"
	 * matches "Ann".
	 */
	public Cursor searchOyeUsers(final String lastName) {
		return database.query("contacts", contactColumns, "isoyeuser = 1 AND fullname like ?",
		    new String[] { "%" + lastName + "%" }, null, null,
		    "fullname");
	}
	
	/**
	 * Searches the session cache, loading it from the database when it is empty. Returns the first
	 * contact with a kind whose url equals the id, or null.
	 */
	public Contact findContactByOyeUserId(String oyeUserId) {
	  UserProfile profile =  ((YipApp) context).getSession();
    if (profile.getContacts() == null || profile.getContacts().size() == 0) {
      profile.setContacts(loadAllContacts());
    }  
    Contact con = null;
    if (profile.getContacts() != null && profile.getContacts().size() > 0) {

      for (Contact cont : profile.getContacts()) {
        con = null;
        if (cont.getAttachments() != null && !cont.getAttachments().isEmpty()) {
          for (ContactNumber kind : cont.getAttachments()) {
            if (kind.getUrl() != null && kind.getUrl().equals(oyeUserId)) {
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
   * Matches on the kind's addressornumber value (getFileName); the first hit wins.
   */
  public Contact findContactByAddress(String address) {
    Contact con = null;
    List<Contact> contacts = ((YipApp) context).getSession().getContacts();
    if (contacts == null || contacts.size() == 0) {
      contacts = loadAllContacts();
    }	  
    if (contacts != null && contacts.size() > 0) {
      for (Contact cont : contacts) {
        con = null;
        if (cont.getAttachments() != null && cont.getAttachments().size() > 0) {
          for (ContactNumber kind : cont.getAttachments()) {
            if (kind.getFileName() != null && kind.getFileName().equals(address)) {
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

  public ContactNumber findContactKindByAddress(String address) {
    ContactNumber con = null;
    List<Contact> contacts = ((YipApp) context).getSession().getContacts();
    if (contacts == null || contacts.size() == 0) {
      contacts = loadAllContacts();
    }   
    if (contacts != null && contacts.size() > 0) {
      for (Contact cont : contacts) {
        con = null;
        if (cont.getAttachments() != null && cont.getAttachments().size() > 0) {
          for (ContactNumber kind : cont.getAttachments()) {
            if (kind.getFileName() != null && kind.getFileName().equals(address)) {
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
   * Keyed by addressornumber. When two contacts share an address, the later one in the list wins.
   * Null and empty addresses are skipped.
   */
  public Map<String, Contact> getContactsByAddress() {
    Map<String, Contact> contactMap = new HashMap<String, Contact>();
    List<Contact> contacts =  ((YipApp) context).getSession().getContacts();
    if (contacts == null || contacts.size() == 0) {
      contacts = loadAllContacts();
    }  
    
    if (contacts != null && contacts.size() > 0) {
      for (Contact con : contacts) {
        if (con.getAttachments() != null && con.getAttachments().size() > 0) {
          for (ContactNumber nbr : con.getAttachments()) {
            if (nbr.getFileName() != null && !"".equals(nbr.getFileName())) {
              contactMap.put(nbr.getFileName(), con);
            }
          }
        }
      }
    }
    return contactMap;
  }
  
  /**
   * When the cache is non-empty only the cache is searched, and a miss returns null. The database
   * is queried only when the cache is empty.
   */
  public Contact getContactById(long id) {
    UserProfile profile =  ((YipApp) context).getSession();
    if (profile.getContacts() != null && profile.getContacts().size() > 0) {
      for (Contact cont : profile.getContacts()) {
        if (cont.getPublishedAt() == id) {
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
  
  public Map<String, ContactNumber> getContactKindsByAddress() {
    Map<String, ContactNumber> contactMap = new HashMap<String, ContactNumber>();
    List<Contact> contacts =  ((YipApp) context).getSession().getContacts();
    if (contacts == null || contacts.size() == 0) {
      contacts = loadAllContacts();
    }  
    
    if (contacts != null && contacts.size() > 0) {
      for (Contact con : contacts) {
        if (con.getAttachments() != null && con.getAttachments().size() > 0) {
          for (ContactNumber nbr : con.getAttachments()) {
            if (nbr.getFileName() != null && !"".equals(nbr.getFileName())) {
              contactMap.put(nbr.getFileName(), nbr);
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
	 * Each call starts a new task over the shared pendingGroupPhotos list.
	 */
	public void saveGroupPhotos() {
    GroupPhotoTask execute = new GroupPhotoTask(this);
    execute.execute();
	}

	public void saveContactPhotos() {
	  ContactPhotoTask execute = new ContactPhotoTask(this);
	  execute.execute();
	}

  /**
   * Spaces and dashes are stripped, then two formatting attempts use the app country code. If both
   * fail, the stripped number is used as is. Only the display name is URL-encoded.
   */
  public void sendInvite(String mobileNumber, String displayName) {
    try {
      String url;
      YipApp app = (YipApp) context;
      UserProfile profile = app.getSession();
      PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
      String mobile;
      mobile = mobileNumber.replaceAll(" ", "").replaceAll("-", "");
      try {
        mobile = phoneUtil.format(phoneUtil.parse(mobile, YipApp.getCountryCode()), PhoneNumberUtil.PhoneNumberFormat.E164);
      } catch (Exception e) {
        try {
          Phonenumber.PhoneNumber number = new Phonenumber.PhoneNumber();
          // Long.valueOf throws on anything but digits, such as a leading "+". That is caught
          // below and leaves mobile unchanged.
          mobile = phoneUtil.format(number.setCountryCode(phoneUtil.getCountryCodeForRegion(YipApp.getCountryCode())).setNationalNumber(Long.valueOf(mobile).longValue()),
              PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (Throwable t) {
        
        }
      }
      url = ServerConfig.sendInviteUrl + mobile + "/" + URLEncoder.encode(displayName, 
                  "UTF-8") + "/" + profile.getOyeUserId();
        FeedFetcher task = new FeedFetcher(this, url);
        task.start();

      // Shown once the request thread starts, not after any reply. An exception before this line
      // skips the toast.
      Toast.makeText(context, "Invitation send successfully", Toast.LENGTH_LONG).show();
    } catch (Exception e) {

    } 
  }
}
