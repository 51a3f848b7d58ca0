/*
 * Caches a drawer row's child views and is stored as the row's tag, so recycled rows skip repeated
 * findViewById lookups.
 */
package com.galnetra.yip;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class DrawerViewHolder {
	
	TextView itemName;
	ImageView iconView;
	TextView titleText;
	TextView nameText;
	TextView emailText;
	ImageView profileImage;
	
	LinearLayout headerLayout;
	LinearLayout itemLayout;	
	LinearLayout spinnerLayout;

}
