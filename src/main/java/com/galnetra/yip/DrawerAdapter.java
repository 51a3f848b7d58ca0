/*
 * Builds navigation drawer rows from DrawerItem objects. Each inflated row stores a
 * DrawerViewHolder as its tag, so the view lookups happen once per inflation and recycled rows
 * reuse them. Every row layout holds three sections, and getView shows exactly one of them: the
 * profile block, a section header, or an icon-and-label item, chosen from the item's profile flag
 * and then its title.
 */
package com.galnetra.yip;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetra.yip.utils.StringUtils;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

	Activity activity;
		List<DrawerItem> items;
		
		int layoutResId;

		public DrawerAdapter(Activity activity, int resource,
				List<DrawerItem> objects) {
			super(activity, resource, objects);
			this.activity = activity;
			// This is the same list the ArrayAdapter holds, so getView reads from the list whose
			// size the adapter reports.
			this.items = objects;
			this.layoutResId = resource;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			DrawerViewHolder holder = null;
			
			if (convertView == null) {
				//inflate the layout
				LayoutInflater inflater = activity.getLayoutInflater();
				
				holder = new DrawerViewHolder();
				
				convertView = inflater.inflate(layoutResId, parent, false);
				
				holder.itemName = (TextView) convertView.findViewById(R.id.drawer_itemName);
				
				holder.iconView = (ImageView) convertView.findViewById(R.id.drawer_icon);
				
				holder.titleText = (TextView) convertView.findViewById(R.id.drawerTitle);
				holder.emailText = (TextView) convertView.findViewById(R.id.sub_text_email);
				holder.profileImage = (ImageView) convertView.findViewById(R.id.left_pic);
				holder.nameText = (TextView) convertView.findViewById(R.id.text_main_name);
				
				holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.headerLayout);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
				holder.spinnerLayout = (LinearLayout) convertView.findViewById(R.id.spinnerLayout);
				
				convertView.setTag(holder);
			} else {
				holder = (DrawerViewHolder) convertView.getTag();
			}
			
			DrawerItem item = items.get(position);
			
			// Profile is tested first because profile items also carry a title and would otherwise
			// be shown as headers. Each branch sets the visibility of all three sections, because
			// a recycled row may last have shown a different one.
			if (item.isProfile()) {
				holder.headerLayout.setVisibility(View.GONE);
				holder.itemLayout.setVisibility(View.GONE);
				holder.spinnerLayout.setVisibility(View.VISIBLE);
                
				// For profile items the label holds the email address, as DrawerItem's
				// four-argument constructor stores it.
				holder.emailText.setText(item.getLabel());
				holder.nameText.setText(item.getTitle());
				
				YipApp app = YipApp.getInstance();
				// The session's photo is preferred; without one, the item's icon resource is shown
				// instead.
				if (StringUtils.isNotEmpty(app.getSession().getPhotoUri())) {
					holder.profileImage.setImageURI(Uri.parse(app.getSession().getPhotoUri()));
				} else {
				   holder.profileImage.setImageDrawable(convertView.getResources().getDrawable(item.getIconRes()));
				}
			} else if (item.getTitle() != null) {
				// A non-null title on a non-profile item marks a section header.
				holder.headerLayout.setVisibility(View.VISIBLE);
				
				holder.itemLayout.setVisibility(View.GONE);
				holder.spinnerLayout.setVisibility(View.GONE);
				holder.titleText.setText(item.getTitle());
				
				Log.d("Getview", "Passed4");
			} else {
				holder.headerLayout.setVisibility(View.GONE);
				holder.spinnerLayout.setVisibility(View.GONE);
				holder.itemLayout.setVisibility(View.VISIBLE);
				holder.iconView.setImageDrawable(convertView.getResources().getDrawable
						(item.getIconRes()));
				holder.itemName.setText(item.getLabel());
				Log.d("Getview", "Passed5");
			}	          
			 
			return convertView;
		}

}
