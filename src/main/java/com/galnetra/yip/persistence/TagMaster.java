/*
 * Holds one row of the tagsmaster table. TagMasterRepository reads and writes it through columns
 * of matching names, and PhotoDownloadTask fills its photo fields after a download.
 */
package com.galnetra.yip.persistence;

public class TagMaster {

    /**
     * Zero or less makes TagMasterRepository.save insert the row and store the new row id. Above
     * zero, save updates that row.
     */
    private long id;
    private String tagName;
    private String photoUri;
    private String photoThumbnailUri;
    private String oyePhotoId;
    private String tagDescription;
    /**
     * Filled from the reply field "TagMaster-tagcompid" during a sync.
     */
    private String tagCompanyId;

    public String getTagCompanyId() {
        return tagCompanyId;
    }

    public void setTagCompanyId(String tagCompanyId) {
        this.tagCompanyId = tagCompanyId;
    }

    public String getTagDescription() {
        return tagDescription;
    }

    public void setTagDescription(String tagDescription) {
        this.tagDescription = tagDescription;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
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
}
