package com.galnetra.yip.contacts;

/**
 * One row of the contactskind table, as ContactManager reads and writes it: timestamp = _id
 * (0 until stored), length = contactsid, name = country (region code), fileName = addressornumber
 * (the E.164 number), url = oyeuserid (the Yip user id), type = status, description = devicetype,
 * thumbnailUrl = devicename, caption = kind, hash = kindtype, mediaType = oyephotoid,
 * extension = imeinum, path = photouri, cachePath = photothumbnailuri,
 * mimeType = secretmessagepassword, downloaded = photofromprofile.
 */
public class ContactNumber {
	private long timestamp;
	private long length;
	private String name;
	private String fileName;
	private String url;
	private String type;
	private String description;
	private String thumbnailUrl;
	private String caption;
	private String hash;
	private String mediaType;
	private String extension;
	private String path;
	private String cachePath;
	private String mimeType;
	private boolean downloaded;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
}
