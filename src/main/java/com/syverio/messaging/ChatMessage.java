package com.syverio.messaging;

/**
 * One "chathistory" row as MessageStore.fromCursor maps it, also used as a conversation entry of
 * the chat history list. The getter names do not match the columns; each is named next to its
 * field.
 */
public class ChatMessage {
    /** _id */
    private long id;
    /** message */
    private String lastName;
    /** senderuserid */
    private String statusText;
    /** receivinguserid */
    private String avatarUrl;
    /** otheruserid, the other party of the conversation */
    private String firstName;
    /** timeOfMessage */
    private long lastSeen;
    /** messagetype */
    private String city;
    /** mobile */
    private String country;
    /** originalMessage */
    private String tag;
    /** secretMessage */
    private String region;
    /** groupuserid */
    private String zip;
    /** groupusername */
    private String street;
    /** sizeOfMessage */
    private double latitude;
    /** status */
    private String address;
    /** messageid */
    private String groupName;
    /** messagecaption */
    private String photoPath;
    /** messagesenderlist */
    private String body;
    /** messagedatetimetosend */
    private long timestamp;
    /** progress */
    private int state;

    // Not stored in the row: filled for the conversation list.
    /** new messages in the conversation */
    private int count;
    private String displayName;
    /** the contact's or group's photo URI */
    private String phoneNumber;
    /** the group's member count */
    private int type;
    /** the contact's presence status */
    private String note;
    /** the contact shares its location */
    private boolean read;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
