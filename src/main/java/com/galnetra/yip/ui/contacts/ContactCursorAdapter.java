/*
 * Binds contact rows from a cursor into the contact item layout, reading each row as a Contact
 * through ContactManager.readContact. A row's photo is shown only if the content resolver can open
 * its URI; otherwise, or when there is no URI, a default image is used. Device type and status
 * come from the contact's first number, so every row must have at least one number. Filtering uses
 * a FilterQueryProvider when one is set and otherwise ContactManager.searchOyeUsers; a null
 * constraint yields a null cursor.
 */
package com.galnetra.yip.ui.contacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetra.yip.R;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;

import java.io.InputStream;

public class ContactCursorAdapter extends CursorAdapter{
	
	public ContactCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}


	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		Contact contact = ContactManager.readContact(cursor); 
		ImageView contactImageView = (ImageView)view.findViewById(R.id.contact_item_image);
		
		 if (contact.getPhotoUri()!=null && contact.getPhotoUri().length()>0){
			 Uri imageUri = Uri.parse(contact.getPhotoUri()); 
		 // Only use the photo URI if its content can actually be opened
		 boolean photoExists = false; 
			try {
			InputStream input = context.getContentResolver().openInputStream(imageUri);
			if (input != null) {
			    // The decoded bitmap is discarded; getting past this point without an exception is
			    // what marks the photo as present, and any exception leaves it false.
			    BitmapFactory.decodeStream(input);
			    input.close();
			    photoExists = true; 
			} 
			}catch(Exception e){}
			
			
			if (photoExists )
		contactImageView.setImageURI(imageUri);
			else contactImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), ((R.drawable.no_contact_image))));	
		}else{
			contactImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), ((R.drawable.no_contact_image))));	
		}


		
		TextView nameText = (TextView)view.findViewById(R.id.contact_item_name);
		nameText.setText(contact.getFullName());
		
		
		TextView typeText = (TextView)view.findViewById(R.id.contact_item_device_type);
		typeText.setText(contact.getNumbers().get(0).getDeviceType());
		
		
		TextView statusText = (TextView)view.findViewById(R.id.contact_item_status);
		statusText.setText(contact.getNumbers().get(0).getStatus());
		
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// attachToRoot is false because the list adds the returned view itself.
		View view = inflater.inflate(R.layout.fragment_contact_item, parent, false);
		return view;
	}
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		if (getFilterQueryProvider() != null) {
			return getFilterQueryProvider().runQuery(constraint);
		}
		
		return (constraint != null ? ContactManager.getInstance().searchOyeUsers(
				constraint.toString()) : null);
	}

	
}
