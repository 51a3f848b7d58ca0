package com.galnetra.yip.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the contacts table with its contactskind rows, as ContactManager reads and writes
 * them: publishedAt = _id (0 until stored), link = firstname, author = lastname, title = fullname,
 * imageUrl = photouri, source = photothumbnailuri, category = oyephotoid, guid = userID,
 * summary = oscontactid (the device address-book id), read = isoyeuser, hidden = photofromprofile,
 * starred = sharelocation. attachments are the contactskind rows; tags are the Yip user ids of
 * those rows.
 */
public class Contact {
	private long publishedAt;
	private String link;
	private String author;
	private String title;
	private String imageUrl;
	private String source;
	private String category;
	private String guid;
	private String summary;
	private boolean read;
	private boolean hidden;
	private boolean starred;
	private List<ContactNumber> attachments = new ArrayList<ContactNumber>();
	private List<String> tags = new ArrayList<String>();

	public long getPublishedAt() {
		return publishedAt;
	}

	public void setPublishedAt(long publishedAt) {
		this.publishedAt = publishedAt;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isStarred() {
		return starred;
	}

	public void setStarred(boolean starred) {
		this.starred = starred;
	}

	public List<ContactNumber> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<ContactNumber> attachments) {
		this.attachments = attachments;
	}

	public void addAttachment(ContactNumber attachment) {
		attachments.add(attachment);
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}
}
