/*
 * Application singleton that hands the application context to the persistence stores and managers
 * at startup, restores a single saved user as the session, and keeps the shared entry list shown
 * by the main contact adapter. updateGroup, updateBroadcastList and updateContacts merge session
 * groups, broadcast lists and contacts into that list. Group entries are marked checked, broadcast
 * entries are marked selected, and contact-number entries are matched only among entries that are
 * neither. The session, main activity and country code are static, and the request queue, image
 * cache and image loader are created lazily on first use.
 */
package com.galnetra.yip;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.syverio.adapter.ContactAdapter;
import com.syverio.media.BitmapCache;
import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;
import com.syverio.messaging.SmileyParser;
import com.syverio.scheduler.ScheduleHistoryStore;
import com.galnetra.yip.ads.AddsRepository;
import com.galnetra.yip.broadcast.BroadcastList;
import com.galnetra.yip.broadcast.BroadcastListManager;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.contacts.ContactNumber;
import com.galnetra.yip.context.ContextHolder;
import com.galnetra.yip.persistence.BlockedUserRepository;
import com.galnetra.yip.persistence.LocationAccessStore;
import com.galnetra.yip.persistence.SecPassStore;
import com.galnetra.yip.persistence.TagMasterRepository;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.persistence.UserStore;
import com.galnetra.yip.persistence.UserTagStore;
import com.galnetra.yip.usergroup.UserGroupManager;
import com.galnetra.yip.data.wall.DownloadStore;
import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.NewsDao;
import com.galnetra.yip.fragments.FragmentTagRegistry;
import com.galnetra.yip.ui.contacts.ContactEntry;
import com.galnetra.yip.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YipApp extends Application {
	
	/**
	 * Reads the installed package's versionCode for the given context; a NameNotFoundException is
	 * rethrown as a RuntimeException, so callers never handle a checked exception.
	 */
	public int getVersionCode(Context context) {
	    try {
	      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	      throw new RuntimeException("Could not get package name: " + e);
	    }
	  }
	
    public static final String TAG = YipApp.class
            .getSimpleName();

    /**
     * Assigned in onCreate, so getInstance returns null until the platform has created the
     * application.
     */
    private static YipApp instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    /**
     * Static, so the static getCountryCode can read it; setSession simply replaces the reference.
     */
    private static UserProfile currentSession;
    private ContactAdapter mainAdapter;
    private static MainActivity mainActivity;
    /**
     * Package-private and created lazily by getImageCache; getImageLoader passes this field
     * directly, which is why it calls getImageCache first.
     */
    BitmapCache imageCache;

	private boolean active = false;
    
    /**
     * Mutable list backing the main contact adapter; getEntries returns this same list, so callers
     * and the update methods all change it in place.
     */
    private List<ContactEntry> entries = new ArrayList<ContactEntry>();

    /**
     * Set from the network country in onCreate, with the fallbacks applied in onCreate and in
     * getCountryCode.
     */
    private static String countryCode;
    
	public boolean loading = false;

    public FragmentTagRegistry chatListener = null;
    public FragmentTagRegistry groupListener = null;
    public FragmentTagRegistry notifyListener = null;

	public boolean syncing = false;

	private Map<String, Integer> unreadCounts = null;
	
	public String userId = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so code reached from the setup below can already call getInstance.
        instance = this;
        // Each store receives the context here, before the getInstance calls below read from
        // UserStore, BlockedUserRepository, LocationAccessStore and ContactManager.
        UserStore.setContext(this);
        ContactManager.setContext(this);
        UserGroupManager.setContext(this);
        ScheduleHistoryStore.setContext(this);
        MessageStore.setContext(this);
        BroadcastListManager.setContext(this);
        AddsRepository.setContext(this);
        WallDao.setContext(this);
        NewsDao.setContext(this);
        DownloadStore.setContext(this);
        ContextHolder.setContext(this);
        SecPassStore.setContext(this);
        BlockedUserRepository.setContext(this);
        UserTagStore.setContext(this);
        TagMasterRepository.setContext(this);
        LocationAccessStore.setContext(this);
        SmileyParser.init(this);
        List<UserProfile> users = UserStore.getInstance().getAll();
        // A session is restored only when exactly one user is stored; with none or several,
        // currentSession keeps its previous value, which is null in a fresh process.
        if (users.size() == 1) {
            setSession(users.get(0));
            // Blocked ids and location accesses are loaded into the session only on this restore
            // path.
            getSession().setBlockedUserIds(BlockedUserRepository.getInstance().getBlockedUserIds());
            getSession().setLocationAccesses(LocationAccessStore.getInstance().getAll());
        }
        ContactManager.getInstance().loadAllContacts();
        
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Uppercased so that a network value such as "in" becomes "IN", the same form as the
        // fallback in getCountryCode.
        countryCode = tm.getNetworkCountryIso().toUpperCase();
        // If the network gave no code, the restored session's country is used; without a session
        // the code stays empty until getCountryCode fills it.
        if (StringUtils2.isEmpty(countryCode) && (currentSession != null)) {
        	countryCode = currentSession.getCountry();
        }
        
    	unreadCounts = new HashMap<String, Integer>();

    }

    public static synchronized YipApp getInstance() {
        return instance;
    }

    /**
     * Built with the application context, so the queue is not tied to any activity's lifetime.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * getRequestQueue and getImageCache are called here only to create their fields, because the
     * ImageLoader constructor below is passed requestQueue and imageCache directly and would
     * otherwise receive null.
     */
    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (imageLoader == null) {
        	getImageCache();
            imageLoader = new ImageLoader(requestQueue, imageCache);
        }
        return imageLoader;
    }

    public BitmapCache getImageCache() {
        if (imageCache == null) {
            imageCache = new BitmapCache(this);
        }
        return imageCache;
    }

    public UserProfile getSession() {
        return currentSession;
    }

    public void setSession(UserProfile session) {
        currentSession = session;
    }

    /**
     * Resolves the code in three steps: the cached network value, then the session's country, then
     * "IN". The result is stored in the static field and reused from then on; for example, with no
     * network value and no session the result is "IN", and a session set later does not change it.
     */
    public static String getCountryCode() {
        
    	if (StringUtils2.isEmpty(countryCode) && (currentSession != null)) {
    		countryCode = currentSession.getCountry();
    	}
    	if (StringUtils2.isEmpty(countryCode)) {
    		countryCode = "IN";
    	}

    	return countryCode;
    }

    public boolean isSyncing() {
    	return active;
    }
    
    public void setActive(boolean b) {
        active = b;
    }

    public List<ContactEntry> getEntries() {
    	return entries;
    }

	public ContactAdapter getMainAdapter() {
		return mainAdapter;
	}

	public void setMainAdapter(ContactAdapter mainAdapter) {
		this.mainAdapter = mainAdapter;
	}

	public static MainActivity getMainActivity() {
		return mainActivity;
	}

	public static void setMainActivity(MainActivity mainActivity) {
		YipApp.mainActivity = mainActivity;
	}

	/**
	 * Merges each of the session's groups into the entry list. Does nothing without a session
	 * or when the employment list is null.
	 */
	public void syncEntries() {

		if (getSession() == null || getSession().getGroups() == null) {
			return;
		}
		
		// Each group comes from the session's own list, so updateGroup matches it by id and writes
		// it back into its own slot; each call also re-sorts the entries.
		for (com.galnetra.yip.usergroup.UserGroup group: getSession().getGroups()) {
			updateGroup(group);
		}
	}

	/**
	 * Inserts or replaces the group in the session's group list by id, then inserts or updates a
	 * checked entry for it (address set to the oye group id) and re-sorts the shared entry list.
	 */
	public void updateGroup(com.galnetra.yip.usergroup.UserGroup group) {
			
		// Any exception thrown during the merge, including one from a null session, is caught and
		// printed here instead of reaching the caller.
		try {
			
		boolean existing = false;
		
		if (getSession().getGroups() != null && getSession().getGroups().size() > 0) {
			for (com.galnetra.yip.usergroup.UserGroup c: getSession().getGroups()) {
				// The loop keeps going after a hit, and each group with a matching id is
				// overwritten with the incoming object.
				if (group.getId() == c.getId()) {
					getSession().getGroups().set(getSession().getGroups().indexOf(c), group);
					existing = true;
				}
			}
		}
		
		if (!existing) {
			getSession().getGroups().add(group);
		}
		
        ContactEntry theEntry = null;
		for (ContactEntry entry: getEntries()) {
        	// Only checked entries can match, so contact-number entries, which are stored
        	// unchecked, are skipped even when their numeric id is the same; if several entries
        	// match, the last one wins.
        	if ((entry.isChecked()) && (entry.getContactId() == group.getId())) {
        		theEntry = entry;
                getEntries().indexOf(theEntry);
        		}
        }
        
        // When no checked entry matches, a new one is appended; otherwise the existing object is
        // updated in place, so anything holding a reference to it sees the new values.
        if (theEntry == null) {
            ContactEntry newEntry = new ContactEntry();
            newEntry.setName(group.getGroupName());
            newEntry.setPhotoUri(group.getPhotoUri());
            newEntry.setContactId(group.getId());
            newEntry.setChecked(true);
            newEntry.setDeviceType("");
            newEntry.setAddress(group.getOyeGroupId());
            newEntry.setThumbnailPath("");
            newEntry.setStatus("");
            getEntries().add(newEntry);
        } else {
        	theEntry.setName(group.getGroupName());
            theEntry.setPhotoUri(group.getPhotoUri());
            theEntry.setContactId(group.getId());
            theEntry.setChecked(true);
            theEntry.setDeviceType("");
            theEntry.setAddress(group.getOyeGroupId());
            theEntry.setThumbnailPath("");
            theEntry.setStatus("");
        }

        // Sorts case-insensitively by address, with null or empty addresses first; for example,
        // addresses "b", null, "A" end up in the order null, "A", "b".
        Collections.sort(getEntries(), new Comparator() {

            public int compare(Object o1, Object o2) {
                return compareEntries((ContactEntry) o1, (ContactEntry) o2);
            }


            public int compareEntries(ContactEntry entry1, ContactEntry entry2) {
                if ((entry1.getAddress() != null) && (entry2.getAddress() != null))
                    return entry1.getAddress().toLowerCase().compareTo(entry2.getAddress().toLowerCase());
                else if (StringUtils2.isEmpty(entry1.getAddress()) && StringUtils2.isEmpty(entry2.getAddress()))
                    return 0;
                else if (StringUtils2.isEmpty(entry1.getAddress()))
                    return -1;
                else
                    return 1;
            }
        });
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
		
		
	
	/**
	 * Same merge as updateGroup, applied to broadcast lists and matched against selected entries. A
	 * matching entry is replaced by a fresh object instead of being updated. Nothing is caught
	 * here, and a null session throws.
	 */
	public void updateBroadcastList(BroadcastList broadcastList) {
		
		boolean existing = false;
		if (getSession().getBroadcastLists() != null && getSession().getBroadcastLists().size() > 0) {
			for (BroadcastList c: getSession().getBroadcastLists()) {
				if (broadcastList.getId() == c.getId()) {
					getSession().getBroadcastLists().set(getSession().getBroadcastLists().indexOf(c), broadcastList);
					existing = true;
				}
			}
		}
		
		if (!existing) {
			getSession().getBroadcastLists().add(broadcastList);
		}
		
        int index = -1;
		for (ContactEntry entry: getEntries()) {
        	// Only selected entries can match; if several do, the last index is used.
        	if ((entry.isSelected()) && (entry.getContactId() == broadcastList.getId())) {
        		index = getEntries().indexOf(entry);
        	}
        }
		
		// The replacement object carries only the fields set below, so any other state the old
		// entry held is lost.
		ContactEntry c = new ContactEntry();
		c.setName(broadcastList.getName());
	    c.setPhotoUri(broadcastList.getPhotoUri());
	    c.setContactId(broadcastList.getId());
	    c.setSelected(true);
	    c.setDeviceType("");
	    c.setAddress(broadcastList.getOyeBroadcastListId());
	    c.setThumbnailPath("");
	    c.setStatus("");
	    
	    // Unlike updateGroup, this method does not re-sort the entries.
	    if (index > -1) {
	    	getEntries().set(index, c);
	    } else {
	    	getEntries().add(c);
	    }
	}
	 
	/**
	 * Synchronized on this. updateGroup and updateBroadcastList are not, so they can still run alongside
	 * it.
	 */
	public synchronized void updateContacts(List<Contact> contacts) {
		
		// Without a session nothing happens at all, including the group re-merge, the sort and the
		// adapter refresh below.
		if (getSession() != null) {
		
		// Indexes the session's contacts by id so each incoming contact needs one lookup. A
		// later duplicate id in contacts overwrites the earlier one in the map.
		Map<Object, Contact> map = new HashMap<Object, Contact>();
		for (Contact c: getSession().getContacts()) {
			map.put(c.getId(), c);
		}
		
		for (Contact contact: contacts) {
		
		boolean exists = false;
		// A hit means the session already holds a contact with this id, and the incoming contact
		// takes that old object's position.
		if (map.get(contact.getId()) != null) {
			exists = true;
			getSession().getContacts().set(getSession().getContacts().indexOf(map.get(contact.getId())), contact);
		}

		if (!exists) {
			getSession().getContacts().add(contact);
		}
		
		// Each non-empty number gets one entry. A contact without numbers still lands in
		// contacts but gets no entry.
		if (contact.getNumbers() != null && contact.getNumbers().size() > 0) {
			for (ContactNumber number: contact.getNumbers()) {

			// Numbers with a null or empty oye user id get no entry.
			if (number.getOyeUserId() == null || number.getOyeUserId().length() <= 0 )
				continue;
            
            int index = -1;
            for (ContactEntry entry: getEntries()) {
            	// The existing entry for this number is the last one that is neither checked nor
            	// selected and whose thumbnail path equals the number's address. Because group
            	// entries are checked and broadcast entries are selected, neither kind can match.
            	// Each number scans the whole entry list.
            	if ((!entry.isChecked()) && (!entry.isSelected())  && (entry.getThumbnailPath() != null) && entry.getThumbnailPath().equals(number.getAddress())) {
            		index = getEntries().indexOf(entry);
            	}
            }
            
                ContactEntry c = new ContactEntry();

                c.setName(contact.getFullName());
                // The photo is chosen in this order: number thumbnail, contact thumbnail, number
                // photo, then the contact photo as it is, which may be null or empty. For example,
                // with only a contact thumbnail and a number photo set, the contact thumbnail is
                // used.
                if ((number.getPhotoThumbnailUri() != null) && (number.getPhotoThumbnailUri().length() > 0))
                	c.setPhotoUri(number.getPhotoThumbnailUri());
                else if ((contact.getPhotoThumbnailUri() != null) && (contact.getPhotoThumbnailUri().length() > 0))
                	c.setPhotoUri(contact.getPhotoThumbnailUri());
                else if ((number.getPhotoUri() != null) && (number.getPhotoUri().length() > 0))
                	c.setPhotoUri(number.getPhotoUri());
                else
                	c.setPhotoUri(contact.getPhotoUri());
                // In contact-number entries, address holds the oye user id, thumbnailPath holds
                // the number's address (the match key above), and timestamp holds the number's id.
                c.setContactId(contact.getId());
                c.setChecked(false);
                c.setDeviceType(number.getDeviceType());
                c.setAddress(number.getOyeUserId());
                c.setThumbnailPath(number.getAddress());
                c.setTimestamp(number.getId());
                c.setStatus(number.getStatus());
                if (index > -1) {
                	getEntries().set(index, c);
                } else {
                	getEntries().add(c);
                }

		}

		}
	}
		
		
        // Session groups are merged again after the contacts, so their entries are refreshed on
        // every contacts update.
        syncEntries();
		
        // Uses the same ordering as updateGroup: case-insensitive by address, with empty addresses
        // first.
        Collections.sort(getEntries(), new Comparator() {

            public int compare(Object o1, Object o2) {
                return compareEntries((ContactEntry) o1, (ContactEntry) o2);
            }


            public int compareEntries(ContactEntry entry1, ContactEntry entry2) {
                if ((entry1.getAddress() != null) && (entry2.getAddress() != null))
                    return entry1.getAddress().toLowerCase().compareTo(entry2.getAddress().toLowerCase());
                else if (StringUtils2.isEmpty(entry1.getAddress()) && StringUtils2.isEmpty(entry2.getAddress()))
                    return 0;
                else if (StringUtils2.isEmpty(entry1.getAddress()))
                    return -1;
                else
                    return 1;
            }
        });
        
        // notifyDataSetChanged is posted to the UI thread through MConnManager's main activity;
        // when that activity or the main adapter is null, no refresh happens.
        if (MConnManager.mainActivity != null) {
        	MConnManager.mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (getMainAdapter() != null) {
                    	getMainAdapter().notifyDataSetChanged();
					}
				}
        		
        	});
        }
	}
	}

    /**
     * Maps a sound name to an android.resource URI for one of this package's raw resources. It
     * returns null for null, for any name containing "nosound", and for any name not listed;
     * matching is exact and case-sensitive, so "Bell" gives null.
     */
    public Uri getSoundUri(String sound) {
		Uri soundUri = null;
		
		if (sound != null && sound != "" && !sound.contains("nosound")) {
			if (sound.equals("chime")) {
				soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.chime);
			} else if (sound.equals("bell")) {
				soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bell);
			} else if (sound.equals("crickets")) {
				soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.crickets);
			} else if (sound.equals("vibrate")) {
				soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.vibrate);
			} else if (sound.equals("tring")) {
				soundUri = Uri.parse("android.resource://" + getPackageName() + "/2131034117");
			} else if (sound.equals("double bell")) {
				soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.doublebell);
			}
		}
		return soundUri;
	}

}
