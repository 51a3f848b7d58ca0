/*
 * Holds one wall post as plain fields with getters and setters and no logic of its own; WallDao
 * copies it to and from the wall table, and publishItem sends part of it to the server and then
 * fills in the ids the server returns.
 */
package com.galnetra.yip.data.wall;

import com.syverio.holder.ContentItem;

import java.util.Date;

/**
 * Wall post model. WallDao keeps the local row _id in the inherited rowId.
 */
public class WallItem extends ContentItem {
	
	private String category;
	/**
	 * Server-side id; WallDao uses it as the lookup key for updates, deletes and getItem, and
	 * publishItem replaces it with the first id in the server reply.
	 */
	private String wallItemId;
	/**
	 * Stored as epoch milliseconds; WallDao orders both the page query and the latest-five query
	 * by it, and null means no time was stored.
	 */
	private Date uploadedOn;
	/**
	 * Written to the isviewed column as 1 or 0.
	 */
	private boolean viewed;
	private String contentType;
	private String subject;
	private String description;
	/**
	 * Like and dislike counts; likeItem and dislikeItem overwrite the stored values with the
	 * counts they are given rather than adding to them.
	 */
	private long ups;
	private long downs;
	private String url;
	private long commentsCount;
	private String thumbnailUri;
	/**
	 * Neither extraInfo nor extraData is written to or read from the wall table by WallDao.
	 * NewsDao keeps them in the news table's localurl and clientID columns.
	 */
	private String extraInfo;
	private String extraData;

	private String sizeOfMessage;
	/**
	 * Defaults to 0; WallDao keeps it in the download-status column, and updateResourceIds writes
	 * it together with the local content path.
	 */
	private int itemType = 0;
	/**
	 * WallDao keeps it in the downloaded-size column.
	 */
	private long sequence;
	/**
	 * Stays null when the stored time is 0 or less.
	 */
	private Date changedOn;
	private String itemFrom;
	private String userPhoto;
	private String username;
	
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getExtraInfo() {
		return extraInfo;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public String getExtraData() {
		return extraData;
	}
	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
	public long getSequence() {
		return sequence;
	}
	public void setSequence(long sequence) {
		this.sequence = sequence;
	}
	public int getItemType() {
		return itemType;
	}
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	public String getSizeOfMessage() {
		return sizeOfMessage;
	}
	public void setSizeOfMessage(String sizeOfMessage) {
		this.sizeOfMessage = sizeOfMessage;
	}
	public long getCommentsCount() {
		return commentsCount;
	}
	public void setCommentsCount(long commentsCount) {
		this.commentsCount = commentsCount;
	}
	public String getThumbnailUri() {
		return thumbnailUri;
	}
	public void setThumbnailUri(String thumbnailUri) {
		this.thumbnailUri = thumbnailUri;
	}
	public long getUps() {
		return ups;
	}
	public void setUps(long ups) {
		this.ups = ups;
	}
	public long getDowns() {
		return downs;
	}
	public void setDowns(long downs) {
		this.downs = downs;
	}
	public String getWallItemId() {
		return wallItemId;
	}
	public void setWallItemId(String wallItemId) {
		this.wallItemId = wallItemId;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public boolean isViewed() {
		return viewed;
	}
	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}
	public Date getUploadedOn() {
		return uploadedOn;
	}
	public void setUploadedOn(Date uploadedOn) {
		this.uploadedOn = uploadedOn;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getItemFrom() {
		return itemFrom;
	}
	public void setItemFrom(String itemFrom) {
		this.itemFrom = itemFrom;
	}
	
	public void setChangedOn(Date changedOn) {
		this.changedOn = changedOn;
	}
	public Date getChangedOn() {
		return changedOn;
	}
	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}
	public String getUserPhoto() {
		return userPhoto;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return username;
	}
	
}
