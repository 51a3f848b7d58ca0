package com.galnetra.yip.usergroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the usergroup table with its usergroupmember rows. id is the local row id (0 until
 * stored); oyeGroupId is the server id, which also names the group's chat room.
 * memberOyeUserIds is rebuilt by UserGroupManager.saveGroupAndSync from the members.
 */
public class UserGroup {
	private long id;
	private String oyeGroupId;
	private String groupName;
	private String photoUri;
	private String photoThumbnailUri;
	private String oyePhotoId;
	private String createdByOyeUserId;
	private List<UserGroupMember> members = new ArrayList<UserGroupMember>();
	private List<String> memberOyeUserIds = new ArrayList<String>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOyeGroupId() {
		return oyeGroupId;
	}

	public void setOyeGroupId(String oyeGroupId) {
		this.oyeGroupId = oyeGroupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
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

	public String getCreatedByOyeUserId() {
		return createdByOyeUserId;
	}

	public void setCreatedByOyeUserId(String createdByOyeUserId) {
		this.createdByOyeUserId = createdByOyeUserId;
	}

	public List<UserGroupMember> getMembers() {
		return members;
	}

	public void setMembers(List<UserGroupMember> members) {
		this.members = members;
	}

	/**
	 * No duplicate check; groupFromCursor checks memberOyeUserIds first.
	 */
	public void addMember(UserGroupMember member) {
		members.add(member);
	}

	public List<String> getMemberOyeUserIds() {
		return memberOyeUserIds;
	}

	public void setMemberOyeUserIds(List<String> memberOyeUserIds) {
		this.memberOyeUserIds = memberOyeUserIds;
	}

	public void addMemberOyeUserId(String oyeUserId) {
		memberOyeUserIds.add(oyeUserId);
	}

}
