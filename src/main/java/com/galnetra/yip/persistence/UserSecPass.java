/*
 * Plain holder for one hashed password tied to a sender and recipient user id, plus the local row
 * id. The sec-pass store reads, writes and uploads these.
 */
package com.galnetra.yip.persistence;

public class UserSecPass{
	
	/**
	 * A positive id makes save update that row instead of inserting a new one.
	 */
	private long id;
	private String fromUserId;
	private String toUserId;
	private String hashedPassword;
	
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
	public String getHashedPassword() {
		return hashedPassword;
	}
	public void setHashedPassword(String hashedPassword) {
		this.hashedPassword = hashedPassword;
	}

}
