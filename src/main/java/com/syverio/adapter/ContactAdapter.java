/*
 * Builds and shows the list of pickable recipients: one entry per contact number that has a user
 * id, then each named group and each broadcast list, all sorted by name. loadContacts refills the
 * shared contacts list from the session profile, falling back to the managers when a profile list
 * is null or empty. For photos without a thumbnail it writes a 60x60 one and saves those contacts
 * on a background thread. getView binds entries to recycled rows, optionally with a checkbox tied
 * to a ContactPickerDialog; buildSections maps first letters to start positions for
 * SectionIndexer, and getFilter hands out a ContactFilter that rewrites the same list.
 */
package com.syverio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.broadcast.BroadcastList;
import com.galnetra.yip.broadcast.BroadcastListManager;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.contacts.ContactNumber;
import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.usergroup.UserGroupManager;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.ui.contacts.ContactEntry;
import com.galnetra.yip.comments.ContactPickerDialog;
import com.galnetra.yip.utils.MediaFileUtils;
import com.galnetra.yip.utils.StringUtils2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactAdapter extends ArrayAdapter implements SectionIndexer {
	
	LayoutInflater inflater;
	/**
	 * This is the same list object passed to ArrayAdapter, so the filter's clear and add calls on
	 * the adapter change it, and getCount and getView read it.
	 */
	private List <ContactEntry> contacts;
	/**
	 * Created lazily by getFilter and dropped by loadContacts, so the next search starts from a
	 * fresh copy.
	 */
	private ContactFilter filter;
	private boolean showCheckboxes = false;
	/**
	 * Supplies the selected map and receives checkbox clicks; it is only read when showCheckboxes
	 * is set.
	 */
	private ContactPickerDialog selectionState;
	private Context context;
	Activity activity;
	/**
	 * Maps the first character of a name to the lowest list position whose name starts with that
	 * character; filled by buildSections.
	 */
	HashMap<String, Integer> sectionIndex;
	/**
	 * Holds the keys of sectionIndex in natural String order; it stays null until buildSections
	 * has run.
	 */
	String[] sections;
	
    /**
     * Returns the ContactEntry at position i, the same as getContact.
     */
    public Object getItem(int i) {
        return getContact(i);
    }
    /*
     * constructor
     */
    public ContactAdapter(Context context, int textViewResourceId, List <ContactEntry> contacts, LayoutInflater inflater, Activity activity) {
		super(context, textViewResourceId, contacts);
		this.contacts = contacts;
		this.inflater = inflater;
		this.activity = activity;
		this.context = context;
		
		sectionIndex = new HashMap<String, Integer>();
        // Sections are built only for a non-empty list, so getSections returns null until
        // loadContacts or buildSections fills them.
        if (contacts.size() > 0) {
            buildSections();
        }
		
	}
    
    /**
     * Same as the first constructor, but each row also shows a checkbox whose clicks go to
     * selectionState and whose checked state comes from its selected map.
     */
    public ContactAdapter(Context context, int textViewResourceId, List <ContactEntry> contacts, LayoutInflater inflater, Activity activity, boolean showCheckboxes, ContactPickerDialog selectionState) {
		super(context, textViewResourceId, contacts);
		this.contacts = contacts;
		this.inflater = inflater;
		this.activity = activity;
		this.showCheckboxes = showCheckboxes;
		this.selectionState = selectionState;
		
		sectionIndex = new HashMap<String, Integer>();
		if (contacts.size() > 0) {
            buildSections();
        }
		
	}
	/*
	 * get number of available contacts
	 */
	public int getCount() {
		// Counts the shared list, so after a filter publishes its results this is the number of
		// matching entries.
		return contacts.size();
	}

	/*
	 * Get one ContactEntry
	 */
	public ContactEntry getContact(int position) {
		return contacts.get(position);
	}

	/**
	 * Created on first call after each loadContacts, from the contacts present at that moment;
	 * later calls hand it the entries changed in the list since.
	 */
	public Filter getFilter() {
		if (this.filter == null) {
			this.filter = new ContactFilter(this, contacts);
		} else {
			filter.takeChanges(contacts);
		}
		
		return filter;
	}
	
	
	/*
	 * Get view for one item
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView;
		// Inflates a row only when there is none to reuse; a reused row keeps its old image and
		// checkbox until they are overwritten below.
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.fragment_contact_item, parent, false);

		} else rowView = convertView;

		ContactEntry contact = contacts.get(position);
		
		if ( showCheckboxes ) {
            CheckBox cb = (CheckBox) rowView.findViewById(R.id.contact_Checkbox);
	        cb.setVisibility(View.VISIBLE);
            cb.setOnClickListener(selectionState);
            cb.setTag(position);
            
            ContactEntry item =  contacts.get(position);
            // The checked state is set on every bind because a recycled row's box still holds the
            // previous entry's state. An entry counts as selected when its address is a key in
            // selectionState's selected map.
            if ( selectionState.getSelectedMap().get(item.getAddress()) != null ) {            
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
		}

		ImageView thumbImage = (ImageView) rowView.findViewById(R.id.contact_item_image);
		// A non-empty photo URI is shown through setImageURI; otherwise the placeholder is decoded
		// from resources again on each bind.
		if ( contact.getPhotoUri() != null && contact.getPhotoUri().length() > 0 ) {
		    Uri imageUri = Uri.parse(contact.getPhotoUri());
		    
			 if ( imageUri != null && !imageUri.equals("") ) {
	                System.err.println("imageUri" + imageUri);
                    thumbImage.setImageURI(Uri.parse(contact.getPhotoUri()));
                } else {
                    thumbImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_contact_image));
                }
		} else {
           thumbImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_contact_image));
		}
		TextView name = (TextView) rowView.findViewById(R.id.contact_item_name);
		name.setText(contact.getName());
		TextView deviceType = (TextView) rowView.findViewById(R.id.contact_item_device_type);
		deviceType.setText(contact.getDeviceType());
		TextView status = (TextView) rowView.findViewById(R.id.contact_item_status);
		status.setText(contact.getStatus());

		return rowView;
	}
	public void loadContacts() {
		
	    // Clears the list shared with ArrayAdapter before refilling it in three passes: contacts,
	    // then groups, then broadcast lists.
	    contacts.clear();
	    filter = null; // the next search copies the entries loaded now
		
		ContactEntry contact;
		
		// The app's session profile is the first source for contacts, groups and broadcast lists
		// alike.
		UserProfile profile = ((YipApp)activity.getApplicationContext()).getSession();
		
		List<Contact> yipcontactTemp = profile.getContacts();
		 
		// A null or empty profile list falls back to every contact that ContactManager loads.
		List<Contact> yipcontacts =  
			   ((yipcontactTemp == null || yipcontactTemp.size() == 0) ? ContactManager.getInstance().loadAllContacts() : yipcontactTemp);
		
		List<Contact> thumbnailedContacts = new ArrayList<Contact>();
		
        // one entry per contact number that has an address
        for (Contact ycon : yipcontacts) {
            
            if ( ycon.getNumbers() != null && ycon.getNumbers().size() > 0 ) {
                for ( ContactNumber cnum : ycon.getNumbers()  ) {
                    // Numbers without a user id get no entry, so a contact with two numbers that
                    // both have ids yields two entries with the same name.
                    if ( cnum.getOyeUserId() != null && cnum.getOyeUserId().length() > 0 ) {
                        contact = new ContactEntry();
                        contact.setName(ycon.getFullName());
                        // Photo order: the number's thumbnail, then the contact's thumbnail, then
                        // a thumbnail made from the number's photo, then one made from the
                        // contact's photo.
                        if ( cnum.getPhotoThumbnailUri() != null && cnum.getPhotoThumbnailUri().length() > 0 ) {
                            contact.setPhotoUri(cnum.getPhotoThumbnailUri());
                        } else if ( ycon.getPhotoThumbnailUri() != null && ycon.getPhotoThumbnailUri().length() > 0 ) {
                            contact.setPhotoUri( ycon.getPhotoThumbnailUri());
                        } else if ( cnum.getPhotoUri() != null && cnum.getPhotoUri().length() > 0 ) {
                            
                            if ( cnum.getPhotoUri() != null && !"".equals(cnum.getPhotoUri())) {
                                // Any failure while reading, scaling or saving is swallowed, and
                                // the entry then falls back to the raw photo URI below.
                                try {
                                    // First decodes from the file path the URI resolves to; if
                                    // that yields no bitmap, it reads the photo through the
                                    // content resolver instead.
                                    Bitmap bitmap = BitmapFactory.decodeFile( MediaFileUtils.getFilePathFromUri(context.getContentResolver(), Uri.parse(cnum.getPhotoUri() )) );
                                    
                                    if ( bitmap == null) {
                                        InputStream input = this.context.getContentResolver().openInputStream(Uri.parse( cnum.getPhotoUri() ) );
                                        bitmap = BitmapFactory.decodeStream(input);
                                        input.close();
                                    }
                                    
                                    if ( bitmap != null ) {
                                        // Scales and center-crops the bitmap to 60x60 pixels.
                                        Bitmap newBitMap = ThumbnailUtils.extractThumbnail( bitmap, 60,60);                                      
                                        if ( newBitMap != null ) {
                                            String memberName = ycon.getFullName();
                                            if ( memberName == null ) {
                                                memberName = "";
                                            }
                                            // The file name is the full name (empty when null)
                                            // plus the OS contact id, so "Ana Lopez" with id 42
                                            // gives "Ana Lopez42".
                                            String fn = MediaFileUtils.saveBitmapToThumbsDir(newBitMap, memberName +ycon.getOsContactId());
                                            // The number now carries the thumbnail, and its
                                            // contact is queued so the background save after the
                                            // loop stores it.
                                            cnum.setPhotoThumbnailUri(fn);
                                            thumbnailedContacts.add(ycon);
                                        }
                                        
                                    } 
                                } catch (Exception e) {
                                           
                                }
                            }
                            // Uses the new thumbnail when one was made, otherwise the full photo
                            // URI.
                            if ( cnum.getPhotoThumbnailUri() != null && cnum.getPhotoThumbnailUri().length() > 0 ) {
                                contact.setPhotoUri(cnum.getPhotoThumbnailUri());
                            } else {
                                contact.setPhotoUri(cnum.getPhotoUri());
                            }
                            
                        } else {
                            // Same steps as for the number's photo, but here the thumbnail is
                            // stored on the contact itself.
                            if ( ycon.getPhotoUri() != null && !"".equals( ycon.getPhotoUri()) ) {
                                try {
                                    Bitmap bitmap = BitmapFactory.decodeFile( MediaFileUtils.getFilePathFromUri(context.getContentResolver(), Uri.parse(ycon.getPhotoUri() )) );
                                    
                                    if ( bitmap == null) {
                                        InputStream input = this.context.getContentResolver().openInputStream(Uri.parse( ycon.getPhotoUri() ) );
                                        bitmap = BitmapFactory.decodeStream(input);
                                        input.close();
                                    }
                                    
                                    if ( bitmap != null ) {
                                        Bitmap newBitMap = ThumbnailUtils.extractThumbnail( bitmap, 60,60);                                      
                                        if ( newBitMap != null ) {
                                            String memberName = ycon.getFullName();
                                            if ( memberName == null ) {
                                                memberName = "";
                                            }
                                            
                                            String fn = MediaFileUtils.saveBitmapToThumbsDir(newBitMap, memberName +ycon.getOsContactId());
                                            ycon.setPhotoThumbnailUri(fn);
                                            thumbnailedContacts.add(ycon);
                                        }
                                        
                                    } 
                                } catch (Exception e) {
                                           
                                }
                                
                            }
                            if ( ycon.getPhotoThumbnailUri() != null && ycon.getPhotoThumbnailUri().length() > 0 ) {
                                contact.setPhotoUri(ycon.getPhotoThumbnailUri());
                            } else {
                                contact.setPhotoUri(ycon.getPhotoUri());
                            }
                        }
                        contact.setContactId(ycon.getId());
                        contact.setChecked(false);
                        contact.setDeviceType(cnum.getDeviceType());
                        // The address holds the user id, which getView uses as the key for
                        // selection. The thumbnailPath field receives the number's address, which
                        // also replaces an empty name.
                        contact.setAddress(cnum.getOyeUserId());
                        contact.setThumbnailPath(cnum.getAddress());
                        if (StringUtils2.isEmpty(contact.getName())) {
                            contact.setName(cnum.getAddress());
                        }
                        // The number's id is stored as the entry's timestamp.
                        contact.setTimestamp(cnum.getId());
                        contact.setStatus(cnum.getStatus());
                        
                        System.out.println("yipcontact is " + ycon.getId()  + cnum.getOyeUserId() + ycon.getFullName());
                        this.contacts.add(contact);
                    }
                }
            }
        }
        if (thumbnailedContacts.size() > 0 ) {
            // store the generated thumbnails in the background
            new Thread() {
                // Runs at background priority; the thread is not joined, so loadContacts returns
                // before the save finishes.
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    ContactManager.getInstance().saveContacts(thumbnailedContacts, false);
                }
                
            }.start();
        }	
		
		// Groups use the same profile-first fallback, and groups with no name are left out.
		List<UserGroup> yipgroupTemp = profile.getGroups();
		
		List<UserGroup> yipgroups =    ((yipgroupTemp == null || yipgroupTemp.size() == 0) ? UserGroupManager.getInstance().loadAllGroups() : yipgroupTemp);
        for ( UserGroup ygroup : yipgroups) {
            if (StringUtils2.isNotEmpty(ygroup.getGroupName())) {
                contact = new ContactEntry();
                contact.setName(ygroup.getGroupName());
                contact.setPhotoUri(ygroup.getPhotoUri());
                contact.setContactId(ygroup.getId());
                // Group entries are marked checked, and their position field holds the group's
                // member count.
                contact.setChecked(true);
                contact.setDeviceType("");
                contact.setAddress(ygroup.getOyeGroupId());
                contact.setThumbnailPath("");
                contact.setStatus("");
                contact.setPosition(ygroup.getMembers().size());
                System.out.println("yipgroup is " + ygroup.getGroupName() + ygroup.getOyeGroupId());
                this.contacts.add(contact);
            }
            
        }
		List<BroadcastList> broadcastListTemp = profile.getBroadcastLists();
		
		// Every broadcast list is added, named or not, and these entries are marked selected
		// rather than checked.
		List<BroadcastList> broadcastList = (broadcastListTemp == null || broadcastListTemp.size() == 0) ? BroadcastListManager.getInstance().getAll() : broadcastListTemp;
		
        for ( BroadcastList broadcast : broadcastList ) {
            contact = new ContactEntry();
            contact.setName(broadcast.getName());
            contact.setPhotoUri(broadcast.getPhotoUri());
            contact.setContactId(broadcast.getId());
            contact.setSelected(true);
            contact.setDeviceType("");
            contact.setAddress(broadcast.getOyeBroadcastListId());
            contact.setThumbnailPath("");
            contact.setStatus("");
            this.contacts.add(contact);
        }
		
		 try {
             // Sorts by name ignoring case, so "anna" comes before "Bob". When a name is null, the
             // entry whose name StringUtils2.isEmpty accepts goes first, and two such entries tie.
             // Collections.sort is stable, so tied entries keep their order: contacts, then
             // groups, then broadcast lists.
             Collections.sort(this.contacts, new Comparator() {
 
                 public int compare(Object first, Object second) {
                     ContactEntry c0 = (ContactEntry) first;
                     ContactEntry c1 = (ContactEntry) second;
                     
                     if (c0.getName() != null && c1.getName() != null) {
 
                         return c0.getName().toLowerCase().compareTo(c1.getName().toLowerCase());
                     } else if (StringUtils2.isEmpty(c0.getName())
                             && StringUtils2.isEmpty(c1.getName())) {
                         return 0;
                     } else if (StringUtils2.isEmpty(c0.getName())) {
                         return -1;
                     } else
                         return 1;
                 }
             });
		  } catch (Exception e) {
		      // A sort error is printed, and the sections are still rebuilt below.
		      e.printStackTrace();
		  }
		// Must follow the sort, because section starts index the sorted list.
		buildSections();
		
	}
	
	public void buildSections() {
	      // map section index
	    sectionIndex.clear();
        
        // Walking from the end means each character's last put holds its lowest index, the first
        // row with that character. Keys are case-sensitive, so "anna", "bert" and "Bob" at
        // positions 0, 1 and 2 give a→0, b→1 and B→2.
        for (int i = contacts.size() - 1; i >= 0 ; i--) {
            ContactEntry element =  contacts.get(i);
            String str = element.getName();
            if (str != null && str.length() > 0)
            sectionIndex.put(str.substring(0, 1), i);
        }
        
        // sort by alphabetical order
        Iterator<String> iterator = sectionIndex.keySet().iterator();
        ArrayList<String> keyList = new ArrayList<String>();
        while (iterator.hasNext()) {
            keyList.add(iterator.next());
        }
        // Natural String order puts capitals first, so the example above gives the sections B, a,
        // b.
        Collections.sort(keyList);
        sections = new String[keyList.size()];
        keyList.toArray(sections);
	}
	
	@Override
	public int getPositionForSection(int sectionIndex) {
        String letter;
        // An index past the end falls back to the last section. The parameter shadows the field,
        // hence this.sectionIndex below.
        if ( sectionIndex < sections.length )
            letter = sections[sectionIndex];
        else
             letter = sections[sections.length - 1];
        
        return this.sectionIndex.get(letter);	
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the last section, in array order, whose start is at or before the position. With
		// sections a and b starting at 0 and 3, position 4 gives 1 and position 2 gives 0. Returns
		// 0 when no start matches.
		for (int i=sections.length-1; i>=0; i--) {
		    if ( position >= this.sectionIndex.get(sections[i]) )
		         return i;
		}
		return 0;
		
	}

	@Override
	public Object[] getSections() {
        // Returns the array itself, as built by the last buildSections call.
        return sections;
	}

}
