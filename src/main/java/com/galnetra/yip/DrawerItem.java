/*
 * Describes one drawer row in one of three forms: a label-and-icon item, a title-only header with
 * label null and icon 0, or a profile row whose label carries the email. DrawerAdapter chooses the
 * layout section from isProfile first and then from the title.
 */
package com.galnetra.yip;

public class DrawerItem {

	String label;
	int iconRes;
	String title;
	
	boolean profile;
	
	public DrawerItem(String label, int iconRes) {
		super();
		this.label = label;
		this.iconRes = iconRes;
	}
	
	public DrawerItem(String title) {
		this(null, 0);
		this.title = title;
	}
	
	public DrawerItem(boolean profile, String title, String email, int iconRes) {
		this(email, iconRes);
		this.profile = profile;
		this.title = title;
	}

	public String getLabel() {
		return label;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getTitle() {
		return title;
	}

	public boolean isProfile() {
		return profile;
	}
	

}
