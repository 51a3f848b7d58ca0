/*
 * Carries one number or address of a contact as a plain mutable bean: each setter stores its
 * argument unchecked and each getter returns it unchanged, so nothing here validates or formats a
 * value. Every string field starts null, and the long and boolean fields start at 0 and false.
 */
package com.galnetra.yip.contacts;

/**
 * One row of the contactskind table, as ContactManager reads and writes it: each field holds the
 * column of its name (id is _id, 0 until stored; contactId is contactsid; country is the region
 * code; address is addressornumber, the E.164 number; oyeUserId is the Yip user id; imeiNumber is
 * imeinum).
 */
public class ContactNumber {
	private long id;
	/**
	 * Links this row to its contact's id; a new object holds 0 here until setContactId is called,
	 * and the value is only written through that setter.
	 */
	private long contactId;
	private String country;
	/**
	 * Stored exactly as given; nothing here checks the E.164 form, so any normalizing has to
	 * happen before setAddress.
	 */
	private String address;
	private String oyeUserId;
	private String status;
	private String deviceType;
	private String deviceName;
	private String kind;
	private String kindType;
	private String oyePhotoId;
	private String imeiNumber;
	private String photoUri;
	private String photoThumbnailUri;
	/**
	 * Kept as a plain String and returned as set, with no encoding or clearing done by this class.
	 */
	private String secretMessagePassword;
	/**
	 * A separate field from the flag of the same name on Contact; setting one leaves the other
	 * unchanged.
	 */
	private boolean photoFromProfile;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Belongs to this one number; Contact keeps its own oyeUserIds list, which is not filled from
	 * this field here.
	 */
	public String getOyeUserId() {
		return oyeUserId;
	}

	public void setOyeUserId(String oyeUserId) {
		this.oyeUserId = oyeUserId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getKindType() {
		return kindType;
	}

	public void setKindType(String kindType) {
		this.kindType = kindType;
	}

	public String getOyePhotoId() {
		return oyePhotoId;
	}

	public void setOyePhotoId(String oyePhotoId) {
		this.oyePhotoId = oyePhotoId;
	}

	public String getImeiNumber() {
		return imeiNumber;
	}

	public void setImeiNumber(String imeiNumber) {
		this.imeiNumber = imeiNumber;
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

	public String getSecretMessagePassword() {
		return secretMessagePassword;
	}

	public void setSecretMessagePassword(String secretMessagePassword) {
		this.secretMessagePassword = secretMessagePassword;
	}

	public boolean isPhotoFromProfile() {
		return photoFromProfile;
	}

	public void setPhotoFromProfile(boolean photoFromProfile) {
		this.photoFromProfile = photoFromProfile;
	}
}
