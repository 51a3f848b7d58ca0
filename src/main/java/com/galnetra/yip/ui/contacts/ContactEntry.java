/*
 * Mutable holder for one list row, filled through setters by the loaders and read by the adapters
 * and the filter.
 */
package com.galnetra.yip.ui.contacts;

/**
 * Holds one list row: one address of a contact, group or broadcast list. checked and selected are
 * independent flags.
 */
public class ContactEntry{

	String name;
	String photoUri;
	String status; 
	/**
	 * Holds the contact, group or broadcast list id, depending on the kind of row.
	 */
	long contactId; 
	/**
	 * A number's user id for contact rows, otherwise the group's or broadcast list's id;
	 * ContactPickerDialog keys its selection by it.
	 */
	String address; 
	String deviceType; 
	/**
	 * Loaders put a number's address here for contact rows and an empty string for group and
	 * broadcast list rows.
	 */
	String thumbnailPath;
	/**
	 * Set from the number's id; no getter reads it back.
	 */
	long timestamp; 

	/**
	 * Both flags start false; loaders set checked for groups and selected for broadcast lists.
	 */
	boolean checked = false; 
	boolean selected = false; 
	int position; 
	
	public int getPosition() {
		return position;
	}


	public void setPosition(int position) {
		this.position = position;
	}


	public boolean isSelected() {
		return selected;
	}


	public void setSelected(boolean selected) {
		this.selected = selected;
	}


	public boolean isChecked() {
		return checked;
	}


	public void setChecked(boolean checked) {
		this.checked = checked;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getPhotoUri() {
		return photoUri;
	}


	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}


	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public long getContactId() {
		return contactId;
	}


	public void setContactId(long contactId) {
		this.contactId = contactId;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getDeviceType() {
		return deviceType;
	}


	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}


	public String getThumbnailPath() {
		return thumbnailPath;
	}


	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}


	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp ;
	}
}
