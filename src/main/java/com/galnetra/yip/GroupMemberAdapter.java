/*
 * Binds group member rows for CreateNewGroup. The name and photo come from the matching
 * ContactManager contact when there is one, and otherwise from the member's own name and a
 * placeholder image. Each row's delete button removes its member, and the button is hidden when
 * screen.notOwner is set or when the row belongs to the current user. A marker view is shown only
 * on the row of the group's creator.
 */
package com.galnetra.yip;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.usergroup.UserGroupMember;
import com.galnetra.yip.utils.StringUtils2;

import java.util.List;

/**
 * Member rows for CreateNewGroup. In local mode, rows and deletions use the adapter's own items
 * list; otherwise they use screen.group's members.
 */
public class GroupMemberAdapter extends ArrayAdapter<UserGroupMember> {

	final CreateNewGroup screen;
	/**
	 * This is the same list passed to the ArrayAdapter, so removals made through it change the
	 * count the adapter reports.
	 */
	public List<UserGroupMember> items;
	
	/**
	 * The delete listeners read this field at click time, so they follow the current mode, not the
	 * mode in force when the row was bound.
	 */
	boolean localMode = false;

	public GroupMemberAdapter(final CreateNewGroup screen, Context context, int textviewresourceid , List<UserGroupMember> users)
	{
	  super(context,textviewresourceid,users) ;
	  this.screen=screen;
	  this.items = users;
	}
	
	public void setLocalMode(boolean local) {
		this.localMode = local;
	}
	
	@Override 
    public View getView(int position, View convertView, ViewGroup parent) 
	{
	   View v = convertView;
	   // Uses the current activity's inflater when the screen has no activity attached.
	   if (v == null){
	     LayoutInflater li;
		   if(screen.activity!=null)
		   {
	         li = screen.activity.getLayoutInflater();
		   }
		   else
		   li=MConnManager.mainActivity.getLayoutInflater();


		 v =li.inflate(R.layout.create_new_group_member_item,parent,false);
	     }

       // In non-local mode the count still comes from the constructor's list, so that list must
       // match screen.group's member list in length.
       UserGroupMember member;
       if (localMode) {
    	   member = items.get(position);
       } else {
           member = screen.group.getMembers().get(position);
       }
	   // A null result means the member is not among the loaded contacts; the name and photo
	   // branches below handle that case.
	   Contact userObj =	ContactManager.getInstance().findContactByOyeUserId(member.getOyeUserId());

	    TextView nameView=(TextView)v.findViewById(R.id.create_new_group_member_item_name);
	    if (userObj == null) {
	    	nameView.setText(member.getFullName());
	    } else {
	    	nameView.setText(userObj.getFullName());
	    }

	     ImageView itemImage=(ImageView)v.findViewById(R.id.create_new_group_member_item_image);
	     if (userObj != null) {
		     if(userObj.getPhotoUri()!=null && userObj.getPhotoUri().length()>0)
		     {
	
		      itemImage.setImageURI(Uri.parse(userObj.getPhotoUri()));
		     }
		     else
		      {
		    	 itemImage.setImageBitmap(BitmapFactory.decodeResource(MConnManager.mainActivity.getResources(), R.drawable.no_contact_image));
		     }
	     }  else {
	    	 itemImage.setImageBitmap(BitmapFactory.decodeResource(MConnManager.mainActivity.getResources(), R.drawable.no_contact_image));
	     }

		   ImageButton btn=(ImageButton)v.findViewById(R.id.create_new_group_member_deletebutton);
		   // The member is carried on the button as its tag, so after recycling the listener reads
		   // the member of whichever row now owns the button.
		   btn.setTag(member);
		   if(screen.notOwner) {
			   btn.setVisibility(View.INVISIBLE);
		   } else {
			   // A recycled row may come from the user's own row, where the button was hidden.
			   btn.setVisibility(View.VISIBLE);
			   // A new listener is attached on every bind and replaces the previous one.
			   btn.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View view) {
						UserGroupMember member = (UserGroupMember) ((ImageButton) view).getTag();
				         if (localMode) {
				        	 // Local mode refreshes this adapter. Otherwise the member and its id
				        	 // are both removed and screen.membersAdapter is refreshed.
				        	 if (items.size() > 0) {
				        		 items.remove(member);
				        		 GroupMemberAdapter.this.notifyDataSetChanged();
				        	 }
				         } else {
						if (screen.group.getMembers().size() > 0) {
							screen.group.getMembers().remove(member);
							screen.group.getMemberOyeUserIds().remove(member.getOyeUserId());
							screen.membersAdapter.notifyDataSetChanged();
						}
				         }
					}
				});
		   }
		    // The current user's own row cannot be removed and is labelled "you"
		    if(YipApp.getInstance().getSession().getOyeUserId().equals(member.getOyeUserId()))
		      {
		      // This check runs after the owner check and the name binding, so on the user's own
		      // row it overrides both.
		      btn.setVisibility(View.INVISIBLE);
			   nameView.setText(R.string.you);
		      }
	
		     TextView deviceTypeView=(TextView)v.findViewById(R.id.contact_item_device_type);
		      // The marker needs a non-empty member id and a non-null group; for example, when
		      // screen.group is null, the marker stays invisible on every row.
		      if(StringUtils2.isNotEmpty(member.getOyeUserId()) && screen.group!=null && member.getOyeUserId().equals(screen.group.getCreatedByOyeUserId()))
		      {
			   deviceTypeView.setVisibility(View.VISIBLE);
		      }
		      else
		      {
			   deviceTypeView.setVisibility(View.INVISIBLE);
		      }
	     return v;
	}
}
