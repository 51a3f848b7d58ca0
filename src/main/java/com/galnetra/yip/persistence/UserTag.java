/*
 * Holds one pairing of an oyeUserId with a tag name, plus a numeric id, through plain getters and
 * setters with no validation.
 */
package com.galnetra.yip.persistence;

public class UserTag{
	
	private long id;
	private String oyeUserId;
	private String tagName;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getOyeUserId() {
		return oyeUserId;
	}
	public void setOyeUserId(String oyeUserId) {
		this.oyeUserId = oyeUserId;
	}
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

}
