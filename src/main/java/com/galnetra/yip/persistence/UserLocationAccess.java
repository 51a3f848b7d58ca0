/*
 * Plain holder for one location-sharing permission from a sender user id to a recipient user id.
 * It also carries the local row id that the location access store reads and writes.
 */
package com.galnetra.yip.persistence;

public class UserLocationAccess{
	
	/**
	 * Zero until saved. save treats a positive id as an existing row to update.
	 */
	private long id;
	private String fromUserId;
	private String toUserId;
	private boolean locationShareAllowed;
			
	public boolean getLocationShareAllowed() {
		return locationShareAllowed;
	}
	public void setLocationShareAllowed(boolean locationShareAllowed) {
		this.locationShareAllowed = locationShareAllowed;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getFromUserId() {
		return fromUserId;
	}
	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}
	public String getToUserId() {
		return toUserId;
	}
	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

}
