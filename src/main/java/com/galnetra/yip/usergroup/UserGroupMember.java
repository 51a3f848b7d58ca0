package com.galnetra.yip.usergroup;

/**
 * Row holder for usergroupmember. id is the local row id: 0 means not yet stored, and
 * saveGroupAndSync inserts any member whose id is not positive. The local ids and oyeGroupId have
 * setters but no getters.
 */
public class UserGroupMember {
	private long id;
	private String oyeGroupId;
	private String oyeUserId;
	private long localGroupId;
	private long localUserId;
	private String fullName;
	private String mobile;
	/**
	 * @return the fullName
	 */
	public String getFullName() {
		return fullName;
	}
	/**
	 * @param fullName the fullName to set
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}
	/**
	 * @param mobile the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}
	
	/**
	 * @param localGroupId the localGroupId to set
	 */
	public void setLocalGroupId(long localGroupId) {
		this.localGroupId = localGroupId;
	}
	/**
	 * @param oyeGroupId the oyeGroupId to set
	 */
	public void setOyeGroupId(String oyeGroupId) {
		this.oyeGroupId = oyeGroupId;
	}
	/**
	 * @param localUserId the localUserId to set
	 */
	public void setLocalUserId(long localUserId) {
		this.localUserId = localUserId;
	}
	/**
	 * @return the oyeUserId
	 */
	public String getOyeUserId() {
		return oyeUserId;
	}
	/**
	 * @param oyeUserId the oyeUserId to set
	 */
	public void setOyeUserId(String oyeUserId) {
		this.oyeUserId = oyeUserId;
	}
}
