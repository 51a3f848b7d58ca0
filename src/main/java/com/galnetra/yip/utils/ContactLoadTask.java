/*
 * Loads contacts from the Android contacts provider on a background thread and merges them into
 * the app's stored contacts. Device rows are matched to stored contacts by OS contact id, then by
 * normalized number. Every phone number is converted to E.164, photos of app users get a 60x60
 * thumbnail, and contacts left with at least one number are saved through ContactManager.
 * Afterwards, on the UI thread, the contacts list is reloaded if the main pager shows page index
 * 4, app.loading is cleared and a tag sync is started. ContactLoader sets app.loading before
 * executing the task.
 */
package com.galnetra.yip.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.syverio.messaging.MConnManager;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.contacts.ContactNumber;
import com.galnetra.yip.persistence.TagMasterRepository;
import com.galnetra.yip.persistence.UserProfile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ContactLoadTask extends AsyncTask<Void, Void, Void> {
	final ContactLoader loader;
	private int limit = 100;
	private int count = 0;
    ContactManager store;
    ContentResolver resolver;
    YipApp app;
    /**
     * When null or empty, syncContacts reads every device contact; otherwise it reads only
     * contacts whose number matches this one.
     */
    String phoneNumber;

    
    ContactLoadTask(ContactLoader contactLoader, ContactManager store,
            ContentResolver resolver, YipApp app) {
		this.loader = contactLoader;
		this.store = store;
		this.resolver = resolver;
		this.app = app;

	}

    ContactLoadTask(ContactLoader contactLoader, ContactManager store,
            ContentResolver resolver, YipApp app, String phoneNumber) {
        this.loader = contactLoader;
        this.store = store;
        this.resolver = resolver;
        this.app = app;
        this.phoneNumber = phoneNumber;

    }

	/**
	 * Runs on the AsyncTask worker thread; onPostExecute then runs updateListView on the UI
	 * thread.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		return syncContacts(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		updateListView(result);
	}

	protected Void syncContacts(Void... params) {

        // Lowers the worker thread's priority so this scan, which runs a separate phone query for
        // each contact with a number, competes less with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumberUtils phoneUtils = new PhoneNumberUtils();

        Uri baseUri;
        // Holds every normalized number already assigned during this run, so a number listed under
        // two device contacts is attached only to the first one read.
        Set<String> phoneNumbers = new HashSet<String>();

        Cursor cur = null;

        // Without a target number the whole Contacts table is queried; with one, PhoneLookup's
        // filter URI with the number URL-encoded returns only the matching contacts.
        if (StringUtils2.isEmpty(phoneNumber)) {
            baseUri = ContactsContract.Contacts.CONTENT_URI;
            
            cur = this.resolver.query(baseUri, null, null, null, null);

        } else {
            baseUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            
            cur = this.resolver.query(baseUri, null, null, null, null);

        }

        // Stored contacts that share an address with an earlier stored contact; each is saved on
        // its own before the batch save.
        List<Contact> toRefresh = new ArrayList<Contact>();

        // With a null or empty cursor nothing is merged or saved and app.syncing is left
        // untouched; only the cursor is closed.
        if (cur != null && cur.getCount() > 0) {

            UserProfile session = null;

            // The session's cached contact list is preferred; the store is read only when there is
            // no session or its list is empty.
            session = app.getSession();
            List<Contact> contacts = null;
            if (session != null)
                contacts = session.getContacts();
            if (contacts == null || contacts.size() == 0) {
                contacts = store.loadAllContacts();
            }

            // Two lookup indexes over the stored contacts: OS contact id to contact, and number
            // address to contact.
            HashMap<String, Contact> contactById = new HashMap<String, Contact>();
            HashMap<String, Contact> contactByNumber = new HashMap<String, Contact>();

            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = contacts.get(i);
                if (contact.getNumbers() != null && contact.getNumbers().size() > 0) {
                    for (ContactNumber number : contact.getNumbers()) {
                        if (StringUtils2.isNotEmpty(number.getAddress())) {
                            // The first contact to claim an address keeps it in the index and any
                            // later, different contact is queued in toRefresh; a contact listing
                            // the same address twice is not queued, because the entry points to
                            // itself.
                            if (contactByNumber.get(number.getAddress()) != null
                                    && contactByNumber.get(number.getAddress()) != contact) {
                                toRefresh.add(contact);
                            } else {
                                contactByNumber.put(number.getAddress(), contact);
                            }
                        }
                    }
                }
                // Contacts with no OS id can be matched only through the number index.
                if (contact.getOsContactId() != null && contact.getOsContactId().length() > 0)
                    contactById.put(contact.getOsContactId(), contact);
            }
            List<Contact> changed = new ArrayList<Contact>();
            while (cur.moveToNext()) {

                String id = cur.getString(cur.getColumnIndex(BaseColumns._ID));

                // Null when no stored contact has this OS id; the number loop below may then
                // supply a match.
                Contact contact = contactById.get(id);

                // Normalized number to the phone TYPE value, for this device contact only.
                Map<String, String> numbers = new HashMap<String, String>();

                // only query for the phone if they have one.
                if (Integer.parseInt(cur.getString(cur
                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    // Selects this contact's phone rows by CONTACT_ID, with the id bound as a
                    // selection argument.
                    final Cursor phoneCursor = this.resolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[] { id }, null);

                    while (phoneCursor.moveToNext()) {

                        ContactNumber contactNumber = new ContactNumber();

                        // Spaces and hyphens are stripped before parsing, so "555-123 4567"
                        // becomes "5551234567".
                        String phoneNumber = phoneCursor
                                .getString(
                                        phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                .replaceAll(" ", "").replaceAll("-", "");

                        PhoneNumber phoneNumberProto;
                        try {
                            // The app's country code serves as the default region for numbers
                            // without a country prefix; if it were "US", "5551234567" would format
                            // to "+15551234567" and the region "US" would be stored.
                            phoneNumberProto = phoneUtil.parse(phoneNumber,
                                    YipApp.getCountryCode());
                            phoneNumber = phoneUtil.format(phoneNumberProto, PhoneNumberFormat.E164);
                            String region = phoneUtil.getRegionCodeForCountryCode(phoneNumberProto.getCountryCode());
                            contactNumber.setCountry(region.toUpperCase());
                        } catch (Exception e) {

                            // Fallback when parsing throws: the digits become the national number
                            // under the calling code of the app's region. If Long.valueOf cannot
                            // read the text as a number, this throws as well and the phone row is
                            // skipped.
                            try {
                                phoneNumberProto = new PhoneNumber();
                                phoneNumberProto.setCountryCode(phoneUtil.getCountryCodeForRegion(YipApp.getCountryCode()));
                                phoneNumberProto.setNationalNumber(Long.valueOf(phoneNumber));
                                phoneNumber = phoneUtil.format(phoneNumberProto, PhoneNumberFormat.E164);

                                contactNumber.setCountry(YipApp.getCountryCode());
                            } catch (Throwable t2) {
                                continue;
                            }

                        }

                        String label = phoneCursor
                                .getString(phoneCursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                        // Only a number's first appearance in the run is recorded; if the contact
                        // had no OS id match, the stored owner of this number is used.
                        if (!phoneNumbers.contains(phoneNumber)) {
                            numbers.put(phoneNumber, label);
                            phoneNumbers.add(phoneNumber);
                            if (contact == null)
                                contact = contactByNumber.get(phoneNumber);

                        }

                    }
                    phoneCursor.close();
                }

                // A device contact matching no stored contact by id or number becomes a new
                // Contact.
                if (contact == null)
                    contact = new Contact();
                
                String name = cur.getString(cur
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // The device's id and display name overwrite the stored values on every run.
                contact.setOsContactId(id);

                contact.setFullName(name);

                // Names are split on single spaces: the first token is the first name, the second
                // the last name, and later tokens are dropped. "Ana Maria Lopez" gives "Ana" and
                // "Maria"; "Ana  Lopez" with two spaces gives an empty last name. A name without
                // an inner space, including one starting with a space, goes whole into the first
                // name.
                if (name != null && name.indexOf(" ") > 0) {
                    String[] names = name.split(" ");
                    if (names.length > 0)
                        contact.setFirstName(names[0]);
                    if (names.length > 1)
                        contact.setLastName(names[1]);
                } else {
                    contact.setFirstName(name);
                }

                // Becomes true once a number with a non-empty address is added; only such contacts
                // are saved.
                boolean hasContacts = false;
                
                // Set when a new photo URI was taken over, so the URI and thumbnail path are
                // copied onto every number below.
                boolean changePhotoContacts = false;
                String photoUriStr = null;
                String photoPath = null;
                
                try {
                    // Read before any change so the device URI can be compared with the one
                    // already stored.
                    String existingPhotoUriStr = contact.getPhotoUri();
                    
                    // API 11 and later read the photo URI column directly; older releases build a
                    // Data URI from the photo id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                        final Object photoUri = cur.getString(cur
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                        if (photoUri != null && StringUtils2.isNotEmpty(photoUri.toString())) {
                            photoUriStr = photoUri.toString();
                        }
                    } else {
                        final long pId = cur
                                .getLong(cur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));

                        if (pId >= 0) {
                            final Uri photoUri2 = ContentUris.withAppendedId(
                                    ContactsContract.Data.CONTENT_URI, pId);
                            if (photoUri2 != null && StringUtils2.isNotEmpty(photoUri2.toString())) {
                                photoUriStr = photoUri2.toString();
                            }
                        }
                    }

                    // Thumbnail work is done only for Yip users whose photo is not from their
                    // profile, with a device photo URI that is new or changed.
                    if (contact.isOyeUser() && StringUtils2.isNotEmpty(photoUriStr) && !contact.isPhotoFromProfile()
                            && (StringUtils2.isEmpty(existingPhotoUriStr) || !existingPhotoUriStr.equals(photoUriStr))) {
                        // Because the new URI is stored before decoding, a later run with the same
                        // URI skips this block even when the thumbnail step below fails.
                        contact.setPhotoUri(photoUriStr);
                        changePhotoContacts = true;
                        // Decoding from a file path resolved from the URI is tried first; when
                        // that yields no bitmap, the URI is opened as a content stream.
                        Bitmap bitmap = BitmapFactory.decodeFile(MediaFileUtils.getFilePathFromUri(
                                this.resolver, Uri.parse(contact.getPhotoUri())));

                        if (bitmap == null) {
                            InputStream instream = this.resolver.openInputStream(Uri.parse(contact
                                    .getPhotoUri()));

                            bitmap = BitmapFactory.decodeStream(instream);
                            instream.close();
                        }

                        // extractThumbnail scales and center-crops the photo to 60x60 pixels
                        // before it is written to the thumbnails directory.
                        if (bitmap != null) {
                            // scale the image;
                            Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, 60, 60);
                            if (thumb != null) {
                                // push to the file system and associate it with
                                // the contact.
                                String prefix = contact.getFullName();
                                if (prefix == null)
                                    prefix = "";
                                // The file is keyed by full name followed by OS id, so "Ana Lopez"
                                // with id "42" uses "Ana Lopez42"; a null name leaves just the id.
                                photoPath = MediaFileUtils.saveBitmapToThumbsDir(thumb,
                                        (prefix + contact.getOsContactId()));
                                contact.setPhotoThumbnailUri(photoPath);
                                changePhotoContacts = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // photo problems are ignored; the contact is kept without a thumbnail
                }

                    // Second pass turning the collected numbers into ContactNumber objects;
                    // HashMap iteration gives them no fixed order.
                    List<ContactNumber> contactNumbers = new ArrayList<ContactNumber>();

                    if (numbers.size() > 0) {

                        Iterator<String> iter = numbers.keySet().iterator();

                        while (iter.hasNext()) {
                            ContactNumber contactNumber = new ContactNumber();
                            String number = iter.next();

                            // Keys were already normalized above, so repeating the same parse and
                            // fallback normally returns the key unchanged; the kind type lookup
                            // below uses the result as its key.
                            String phoneNumber = number.replaceAll(" ", "").replaceAll("-", "");

                            PhoneNumber phoneNumberProto;
                            try {
                                phoneNumberProto = phoneUtil.parse(phoneNumber,
                                        YipApp.getCountryCode());
                                phoneNumber = phoneUtil.format(phoneNumberProto, PhoneNumberFormat.E164);
                                String region = phoneUtil.getRegionCodeForCountryCode(phoneNumberProto.getCountryCode());
                                contactNumber.setCountry(region.toUpperCase());
                            } catch (Exception e) {

                                try {
                                    phoneNumberProto = new PhoneNumber();
                                    phoneNumberProto.setCountryCode(phoneUtil.getCountryCodeForRegion(YipApp.getCountryCode()));
                                    phoneNumberProto.setNationalNumber(Long.valueOf(phoneNumber));
                                    phoneNumber = phoneUtil.format(phoneNumberProto,
                                            PhoneNumberFormat.E164);

                                    contactNumber.setCountry(YipApp.getCountryCode());
                                } catch (Throwable t2) {
                                    continue;
                                }

                            }

                            contactNumber.setAddress(phoneNumber);

                            contactNumber.setKind("phone");
                            contactNumber.setKindType(numbers.get(phoneNumber));

                            // photoPath stays null when the photo could not be decoded or saved,
                            // and the number's thumbnail path is then set to null.
                            if (changePhotoContacts) {
                                contactNumber.setPhotoUri(photoUriStr);
                                contactNumber.setPhotoThumbnailUri(photoPath);
                            }

                            // Server-side fields are carried over from a stored number only when
                            // both address and kind type match; the stored country then replaces
                            // the one derived from parsing.
                            if (contact.getNumbers() != null && contact.getNumbers().size() > 0) {
                                for (ContactNumber c : contact.getNumbers()) {
                                    if (c.getAddress() != null
                                            && c.getAddress().equals(contactNumber.getAddress())
                                            && c.getKindType() != null
                                            && c.getKindType().equals(contactNumber.getKindType())) {
                                        contactNumber.setId(c.getId());
                                        contactNumber.setDeviceType(c.getDeviceType());
                                        contactNumber.setOyeUserId(c.getOyeUserId());

                                        contactNumber.setStatus(c.getStatus());
                                        contactNumber.setDeviceName(c.getDeviceName());
                                        contactNumber.setCountry(c.getCountry());
                                    }
                                }
                            }

                            contactNumbers.add(contactNumber);

                            if (phoneNumber != null && phoneNumber.length() > 0)
                                hasContacts = true;
                        }
                    }
                // The list is replaced wholesale, so stored numbers no longer found on the device
                // are dropped from this object. A contact with no surviving number is changed in
                // memory but not saved.
                contact.setNumbers(contactNumbers);
                if (hasContacts)
                    changed.add(contact);
                
            }

            app.syncing = true;
            // Duplicates go through saveContact one by one, then every contact with numbers goes
            // through a single saveContacts call.
            if (toRefresh.size() > 0) {
                for (Contact c : toRefresh) {
                    store.saveContact(c);
                }
            }
            store.saveContacts(changed);
            app.loading = false;
        }

        if (cur != null)
            cur.close();
        return null;
    }

	/**
	 * Runs on the UI thread from onPostExecute, after syncContacts has finished.
	 */
	protected void updateListView(Void result) {

		super.onPostExecute(result);

        // The list is refreshed only when both main-activity references exist and the pager shows
        // page index 4.
        if (YipApp.getMainActivity() != null
                && MConnManager.mainActivity != null) {
            if (MConnManager.mainActivity.pager != null
                    && MConnManager.mainActivity.pager.getCurrentItem() == 4) {
                if (app.getMainAdapter() != null) {
                    // Reloads the adapter's data, hides the list's empty view, then posts
                    // notifyDataSetChanged to the UI thread through ContactRefreshRunnable.
                    app.getMainAdapter().loadContacts();

                    ListView list = (ListView) YipApp.getMainActivity().findViewById(
                            R.id.fragment_contacts_list);
                    if (app.getMainAdapter().getCount() == 0 && list != null) {
                        list.getEmptyView();
                    }

                    if (list != null && list.getEmptyView() != null)
                        list.getEmptyView().setVisibility(View.GONE);

                    MConnManager.mainActivity.runOnUiThread(new ContactRefreshRunnable(this));
                }
            }
        }

        // Cleared whether or not the list was refreshed, so ContactLoader can start the next load.
        app.loading = false;

        TagMasterRepository.getInstance().syncTags();

	}

}
