package com.syverio.messaging;

/**
 * A message as the chat screen sends it and as MessageStore.toMessageItem reads it back for
 * MessageAdapter. Each field names the "chathistory" column it goes to.
 */
public class SelectableItem {
    /** message */
    private String key;
    /** sent by the current user */
    private boolean selected;
    /** drawn without a bubble */
    private boolean visible;
    /** _id of the stored row, 0 before it is stored */
    private long updatedAt;
    /** timeOfMessage */
    private long createdAt;
    /** messagetype */
    private String category;
    /** receivinguserid, the recipient */
    private String color;
    /** groupuserid */
    private String summary;
    /** groupusername */
    private String footer;
    /** mobile */
    private String note;
    /** sizeOfMessage */
    private double weight;
    /** status */
    private String description;
    /** messageid */
    private String icon;
    /** messagecaption */
    private String label;
    /** messagesenderlist */
    private String email;
    /** messagedatetimetosend */
    private long size;
    /** progress */
    private int level;
    /** secretMessage */
    private String url;
    /** originalMessage */
    private String title;

    public SelectableItem(String key, boolean selected) {
        this.key = key;
        this.selected = selected;
    }

    public String getKey() {
        return key;
    }

    public boolean getSelected() {
        return selected;
    }

    public boolean getVisible() {
        return visible;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }
}
