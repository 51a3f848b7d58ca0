/*
 * Holds one broadcast list: its local row id, remote id, name, photo URI and photo id, its member
 * rows, and the member user ids that BroadcastListManager.save fills and uploadList sends. Both
 * lists start empty, so addMember works without a prior setter call, while setMembers and
 * setMemberOyeUserIds replace the list objects outright.
 */
package com.galnetra.yip.broadcast;

import com.galnetra.yip.contacts.Contact;

import java.util.ArrayList;
import java.util.List;

public class BroadcastList {
	private long id;
	private String oyeBroadcastListId;
	private String name;
	private String photoUri;
	private String oyePhotoId;
	private List<BroadcastMember> members = new ArrayList<BroadcastMember>();
	/**
	 * Rebuilt by BroadcastListManager.save from members with a non-empty user id; uploadList
	 * iterates it, so it must not be set to null.
	 */
	private List<String> memberOyeUserIds = new ArrayList<String>();
	private List<Contact> contacts = new ArrayList<Contact>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOyeBroadcastListId() {
		return oyeBroadcastListId;
	}

	public void setOyeBroadcastListId(String oyeBroadcastListId) {
		this.oyeBroadcastListId = oyeBroadcastListId;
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

	public String getOyePhotoId() {
		return oyePhotoId;
	}

	public void setOyePhotoId(String oyePhotoId) {
		this.oyePhotoId = oyePhotoId;
	}

	public List<BroadcastMember> getMembers() {
		return members;
	}

	public void setMembers(List<BroadcastMember> members) {
		this.members = members;
	}
	
	public void addMember(BroadcastMember member) {
		members.add(member);
	}	

	public List<String> getMemberOyeUserIds() {
		return memberOyeUserIds;
	}

	public void setMemberOyeUserIds(List<String> memberOyeUserIds) {
		this.memberOyeUserIds = memberOyeUserIds;
	}

}
