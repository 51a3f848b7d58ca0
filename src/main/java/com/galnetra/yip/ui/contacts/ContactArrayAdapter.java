/*
 * Backs a contact list view with ContactEntry rows held as items, the same list reference that is
 * passed to the ArrayAdapter constructor. getCount, getItem and getView read items directly, and
 * each row shows a photo (or a default image), a name, a device type and a status. reloadContacts
 * rebuilds items in place from the session contacts, creating 60x60 thumbnails where they are
 * missing, and then sorts the rows by name. getFilter creates a ContactFilter once, from the rows
 * present at that first call.
 */
package com.galnetra.yip.ui.contacts;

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
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.contacts.ContactNumber;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.utils.MediaFileUtils;
import com.galnetra.yip.utils.StringUtils2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactArrayAdapter extends ArrayAdapter {
	
	private List<ContactEntry> items;
	private Filter filter;

	LayoutInflater inflater; 
	UserGroup group; 
	
	Activity activity; 
	private Context context;

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	public ContactArrayAdapter(Context context, int textViewResourceId, List<ContactEntry> objects, UserGroup group,
			LayoutInflater inflater, Activity activity) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.inflater = inflater; 
		this.activity = activity; 
		this.context = context; 
		this.group = group;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	public ContactEntry getItemAt(int index) {
		return items.get(index);
	}
	
	@Override
	public Filter getFilter() {
		// Created lazily and cached, so the filter keeps the copy of rows it took when first
		// requested.
		if (filter == null) {
			filter = new ContactFilter<ContactEntry>(this, items);
		}
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Recycled row views are reused; every field below is set on each call so that no value
		// from a previous row remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_contact_item, parent, false);
		}
		
		ContactEntry entry = items.get(position);

		ImageView contactImageView = (ImageView)convertView.findViewById(R.id.contact_item_image);
		
		 // A null or empty photo URI falls back to the bundled no_contact_image drawable.
		 if (entry.getPhotoUri()!=null && entry.getPhotoUri().length()>0){
		 
			 Uri imageUri = Uri.parse(entry.getPhotoUri()); 
			 if (imageUri!=null && !imageUri.equals("") ){
				 System.err.println("imageUri"+imageUri); 
				 contactImageView.setImageURI(imageUri);	 
			 }else
				 contactImageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), ((R.drawable.no_contact_image))));	
		}else{
			contactImageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), ((R.drawable.no_contact_image))));	
		}


		
		TextView nameText = (TextView)convertView.findViewById(R.id.contact_item_name);
		nameText.setText(entry.getName());
		
		TextView typeText = (TextView)convertView.findViewById(R.id.contact_item_device_type);
		typeText.setText(entry.getDeviceType());
		
		TextView statusText = (TextView)convertView.findViewById(R.id.contact_item_status);
		statusText.setText(entry.getStatus());
		
		
		return convertView;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so callers must do so after it returns for the list view
	 * to refresh. It uses ContactManager.loadAllContacts when the session has no contacts.
	 */
	public void reloadContacts(){
		items.clear();
		
		UserProfile profile = ((YipApp) activity.getApplicationContext())
				.getSession();
		List<Contact> yipcontacts = profile.getContacts(); 
		
		if(yipcontacts==null || yipcontacts.size()==0)
		yipcontacts = ContactManager.getInstance().loadAllContacts();
		
		ContactEntry entry; 
		List updatedContacts = new ArrayList(); 
		for (Contact yipContact : yipcontacts) {
			if(yipContact.getNumbers()==null || yipContact.getNumbers().size()<=0)
				continue; 
			for (ContactNumber number : yipContact.getNumbers()) {
				
				if(number.getOyeUserId()==null || number.getOyeUserId().length()<=0)
					continue;
				entry = new ContactEntry(); 
				entry.setName(yipContact.getFullName());
				
				// Photo choice per row: the number's thumbnail, else the contact's thumbnail, else
				// a thumbnail generated from the number's photo, else one generated from the
				// contact's photo.
				if(number.getPhotoThumbnailUri()!=null && number.getPhotoThumbnailUri().length()>0){
					entry.setPhotoUri(number.getPhotoThumbnailUri());
				}else if (yipContact.getPhotoThumbnailUri()!= null &&yipContact.getPhotoThumbnailUri().length()>0)
					entry.setPhotoUri(yipContact.getPhotoThumbnailUri());
				else if (number.getPhotoUri()!= null &&number.getPhotoUri().length()>0){
					// No thumbnail yet: create a 60x60 one from the number's photo
					if (number.getPhotoUri() != null && !new String("").equals(number.getPhotoUri())) {

						try {
							// Decoding first tries the file path behind the URI and, if that gives
							// no bitmap, reads the content stream directly.
							Bitmap bitmap = BitmapFactory.decodeFile(MediaFileUtils.getFilePathFromUri(context.getContentResolver(), Uri.parse(number.getPhotoUri())));

							if (bitmap == null) {

								InputStream stream = context.getContentResolver().openInputStream(Uri.parse(number.getPhotoUri()));

								bitmap = BitmapFactory.decodeStream(stream);
								stream.close();
							}

							if (bitmap != null) {
								Bitmap extractedThumbnail = ThumbnailUtils.extractThumbnail(bitmap, 60, 60);
								if (extractedThumbnail != null) {

									// The thumbnail file name is the full name (or an empty
									// string) followed by the OS contact id: the name "Ana" with
									// id 42 gives "Ana42".
									String thumbnailPath = MediaFileUtils.saveBitmapToThumbsDir(
											extractedThumbnail, (yipContact.getFullName() != null ? yipContact.getFullName()
													: "") + yipContact.getOsContactId());

									// The path is written back onto the number, so the next reload
									// takes the first branch and skips decoding.
									number.setPhotoThumbnailUri(thumbnailPath); 
									updatedContacts.add(yipContact); 
									
								}
							}
						} catch (Exception e) {
						}
					}	
					
					// If generation failed, the catch left the thumbnail unset, and the row shows
					// the full-size photo URI instead.
					if(number.getPhotoThumbnailUri()!=null && number.getPhotoThumbnailUri().length()>0){
						entry.setPhotoUri(number.getPhotoThumbnailUri());
					}
					else entry.setPhotoUri(number.getPhotoUri());
				}
				else{
					
					// No thumbnail yet: create a 60x60 one from the contact's photo
					if (yipContact.getPhotoUri()!= null && !new String("").equals(yipContact.getPhotoUri())) {

						try {
							Bitmap bitmap = BitmapFactory.decodeFile(MediaFileUtils.getFilePathFromUri(context.getContentResolver(), Uri.parse(yipContact.getPhotoUri())));
							
							if (bitmap == null) {

								InputStream stream = context.getContentResolver().openInputStream(Uri.parse(yipContact.getPhotoUri()));

								bitmap = BitmapFactory.decodeStream(stream);
								stream.close();
								
							}

							if (bitmap != null) {
								Bitmap extractedThumbnail = ThumbnailUtils.extractThumbnail(bitmap, 60, 60);
								if (extractedThumbnail != null) {

									String thumbnailPath = MediaFileUtils.saveBitmapToThumbsDir(
											extractedThumbnail, (yipContact.getFullName() != null ? yipContact.getFullName()
													: "") + yipContact.getOsContactId());

									// Stored on the contact, so on the next reload the
									// contact-thumbnail branch serves every number of this contact
									// that has no thumbnail of its own.
									yipContact.setPhotoThumbnailUri(thumbnailPath); 
									updatedContacts.add(yipContact); 
								}
							}
						} catch (Exception e) {
						}
					}	
					
					if (yipContact.getPhotoThumbnailUri()!= null &&yipContact.getPhotoThumbnailUri().length()>0)
						entry.setPhotoUri(yipContact.getPhotoThumbnailUri());
					else entry.setPhotoUri(yipContact.getPhotoUri());
					
				}
				entry.setContactId(yipContact.getId()); 
				entry.setChecked(false);
				entry.setDeviceType(number.getDeviceType());
				entry.setAddress(number.getOyeUserId());
				entry.setThumbnailPath(number.getAddress());
				entry.setTimestamp(number.getId());
				entry.setStatus(number.getStatus());
				System.out.println("user arr yipcontact is "+yipContact.getId()+number.getOyeUserId()+yipContact.getFullName()); 
				items.add(entry); 
			}
		}
		
		// Sorts case-insensitively by name: "bob" and "Alice" compare as "bob" and "alice", so
		// Alice comes first. When either name is null, the StringUtils2.isEmpty checks decide: two
		// names it reports as empty compare equal, and an empty one sorts first.
		Collections.sort(items, new Comparator() {
			int compareEntries(ContactEntry a, ContactEntry b) {
				if ((a.getName() != null) && (b.getName() != null)) {
					return a.getName().toLowerCase()
							.compareTo(b.getName().toLowerCase());
				}
				if (StringUtils2.isEmpty(a.getName())
						&& StringUtils2.isEmpty(b.getName()))
					return 0;
				if (StringUtils2.isEmpty(a.getName()))
					return -1;
				return 1;
			}

			@Override
			public int compare(Object lhs, Object rhs) {

				return compareEntries((ContactEntry) lhs,
						(ContactEntry) rhs);
			}
		});
		


		
	}
	
	
}
