/*
 * One member row of a broadcast list: its local row id, the user id that BroadcastListManager.save
 * collects for upload, and list and user link ids that memberFromCursor fills from the
 * broadcastlistmember table. An id of 0 or less marks a member not yet inserted.
 */
package com.galnetra.yip.broadcast;

public class BroadcastMember {
	private long id;
	private String oyeBroadcastListId;
	private String oyeUserId;
	private long localBroadcastListId;
	private long localUserId;

	public long getId() {
		return id;
	}

	public void setOyeBroadcastListId(String oyeBroadcastListId) {
		this.oyeBroadcastListId = oyeBroadcastListId;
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

	public void setLocalBroadcastListId(long localBroadcastListId) {
		this.localBroadcastListId = localBroadcastListId;
	}

	public void setLocalUserId(long localUserId) {
		this.localUserId = localUserId;
	}

}
