/*
 * Binds broadcast-list member rows for CreateNewBroadcastList. Each row shows the member's contact
 * name and photo, looked up by oye user id in ContactManager, with a bundled placeholder image
 * when the contact has no photo URI.
 */
package com.galnetra.yip;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetra.yip.broadcast.BroadcastMember;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;

import java.util.List;

class BroadcastListAdapter extends ArrayAdapter<BroadcastMember> {
/**
 * Supplies the layout inflater and resources, and holds the member list that rows are read from.
 */
final CreateNewBroadcastList owner;

public BroadcastListAdapter(final CreateNewBroadcastList owner, Context context, int textviewresourceid , List<BroadcastMember>  users)
{
  super(context,textviewresourceid,users) ;
  this.owner=owner;
}

@Override 
public View getView(int position, View convertView, ViewGroup parent)
{
 View v = convertView;
 if (v == null){
   LayoutInflater li=owner.activity.getLayoutInflater();
 v =li.inflate(R.layout.create_new_group_member_item,parent,false);
 }
 // Rows are read from owner.members, but the row count comes from the list given to the
 // constructor, so the two lists must have the same length.
 BroadcastMember member=owner.members.get(position);

 Contact userObj =	ContactManager.getInstance().findContactByOyeUserId(member.getOyeUserId());

  TextView nameView=(TextView)v.findViewById(R.id.create_new_group_member_item_name);
  nameView.setText(userObj.getFullName());

   ImageView itemImage=(ImageView)v.findViewById(R.id.create_new_group_member_item_image);
   if(userObj.getPhotoUri()!=null && userObj.getPhotoUri().length()>0)
   {

    itemImage.setImageURI(Uri.parse(userObj.getPhotoUri()));
   }
   else
    {

       itemImage.setImageBitmap(BitmapFactory.decodeResource(owner.activity.getResources(), R.drawable.no_contact_image));
   }

   return v;

}

}
