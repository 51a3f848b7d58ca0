/*
 * Holds one contact and its numbers as a plain mutable bean: every getter returns the field as set
 * and every setter stores its argument without checks, so callers fill it field by field and read
 * it back. Both lists start empty, so a new contact can take numbers at once.
 */
package com.galnetra.yip.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the contacts table with its contactskind rows, as ContactManager reads and writes
 * them: each field holds the column of its name (id is _id, 0 until stored; osContactId is the
 * device address-book id; oyeUser is isoyeuser). numbers are the contactskind rows; oyeUserIds
 * are the Yip user ids of those rows.
 */
public class Contact {
	private long id;
	private String firstName;
	private String lastName;
	/**
	 * Kept apart from firstName and lastName; nothing here builds it from them, so changing the
	 * parts leaves this value as it was.
	 */
	private String fullName;
	private String photoUri;
	private String photoThumbnailUri;
	private String oyePhotoId;
	private String userId;
	private String osContactId;
	/**
	 * All three flags are false on a new object until a setter changes them.
	 */
	private boolean oyeUser;
	private boolean photoFromProfile;
	private boolean shareLocation;
	/**
	 * getNumbers hands out this same list, so adding to the returned list also changes the
	 * contact.
	 */
	private List<ContactNumber> numbers = new ArrayList<ContactNumber>();
	private List<String> oyeUserIds = new ArrayList<String>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public String getPhotoThumbnailUri() {
		return photoThumbnailUri;
	}

	public void setPhotoThumbnailUri(String photoThumbnailUri) {
		this.photoThumbnailUri = photoThumbnailUri;
	}

	public String getOyePhotoId() {
		return oyePhotoId;
	}

	public void setOyePhotoId(String oyePhotoId) {
		this.oyePhotoId = oyePhotoId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOsContactId() {
		return osContactId;
	}

	public void setOsContactId(String osContactId) {
		this.osContactId = osContactId;
	}

	public boolean isOyeUser() {
		return oyeUser;
	}

	public void setOyeUser(boolean oyeUser) {
		this.oyeUser = oyeUser;
	}

	public boolean isPhotoFromProfile() {
		return photoFromProfile;
	}

	public void setPhotoFromProfile(boolean photoFromProfile) {
		this.photoFromProfile = photoFromProfile;
	}

	public boolean isShareLocation() {
		return shareLocation;
	}

	public void setShareLocation(boolean shareLocation) {
		this.shareLocation = shareLocation;
	}

	public List<ContactNumber> getNumbers() {
		return numbers;
	}

	/**
	 * Stores the given list itself in place of the old one; addNumber then appends to it, so it
	 * needs a non-null list that accepts additions.
	 */
	public void setNumbers(List<ContactNumber> numbers) {
		this.numbers = numbers;
	}

	/**
	 * Appends without any duplicate check, so adding the same number twice keeps both entries.
	 */
	public void addNumber(ContactNumber number) {
		numbers.add(number);
	}

	public List<String> getOyeUserIds() {
		return oyeUserIds;
	}

	/**
	 * Replaces the list reference, and nothing here keeps this list in step with the oyeUserId of
	 * each entry in numbers.
	 */
	public void setOyeUserIds(List<String> oyeUserIds) {
		this.oyeUserIds = oyeUserIds;
	}
}
