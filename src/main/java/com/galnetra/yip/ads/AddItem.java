/*
 * Plain data holder for one ad entry: its local row id, category, punchline, content and thumbnail
 * URIs, content type, customer id, viewed flag, date, wallet points and three oye-prefixed string
 * ids. AddsRepository copies each field to one column of the adds table on save and reads it back
 * in fromCursor, so new fields need matching changes there.
 */
package com.galnetra.yip.ads;

import java.util.Date;

public class AddItem {
	/**
	 * Local row id in the adds table; 0 or less means the item has no row yet, and
	 * AddsRepository.save then inserts it and writes the new id back here.
	 */
	private long id;
	private String category;
	private String punchline;
	private String contentUri;
	private String thumbnailUri;
	private String contentType;
	private String customerId;
	/**
	 * Stored as integer 1 or 0 in the isviewed column, and read back as true only for exactly 1.
	 */
	private boolean viewed;
	/**
	 * May be null; the repository stores it as epoch milliseconds and leaves it null on read when
	 * the stored value is 0 or less.
	 */
	private Date addDate;
	private int walletPoints;
	private String oyeAddId;
	private String oyeContentResourceId;
	private String oyeThumbNailResourceId;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPunchline() {
		return punchline;
	}

	public void setPunchline(String punchline) {
		this.punchline = punchline;
	}

	public String getContentUri() {
		return contentUri;
	}

	public void setContentUri(String contentUri) {
		this.contentUri = contentUri;
	}

	public String getThumbnailUri() {
		return thumbnailUri;
	}

	public void setThumbnailUri(String thumbnailUri) {
		this.thumbnailUri = thumbnailUri;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public boolean isViewed() {
		return viewed;
	}

	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}

	public Date getAddDate() {
		return addDate;
	}

	public void setAddDate(Date addDate) {
		this.addDate = addDate;
	}

	public int getWalletPoints() {
		return walletPoints;
	}

	public void setWalletPoints(int walletPoints) {
		this.walletPoints = walletPoints;
	}

	public String getOyeAddId() {
		return oyeAddId;
	}

	public void setOyeAddId(String oyeAddId) {
		this.oyeAddId = oyeAddId;
	}

	public String getOyeContentResourceId() {
		return oyeContentResourceId;
	}

	public void setOyeContentResourceId(String oyeContentResourceId) {
		this.oyeContentResourceId = oyeContentResourceId;
	}

	public String getOyeThumbNailResourceId() {
		return oyeThumbNailResourceId;
	}

	public void setOyeThumbNailResourceId(String oyeThumbNailResourceId) {
		this.oyeThumbNailResourceId = oyeThumbNailResourceId;
	}
}
