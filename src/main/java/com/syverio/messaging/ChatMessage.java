/*
 * Carries one message row plus conversation-list extras through plain getters and setters, with no
 * logic of its own. The incoming message threads fill it field by field, call
 * MessageStore.fillContactInfo for the contact details, and then insert it. ChatPresenceRefresh
 * later updates presence on the entries of the chat history list.
 */
package com.syverio.messaging;

/**
 * One "chathistory" row as MessageStore.fromCursor maps it, also used as a conversation entry of
 * the chat history list. Each field is named after its column, the column's own name next to it.
 */
public class ChatMessage {
    /** _id */
    private long id;
    /** message */
    private String message;
    /** senderuserid */
    private String senderId;
    /** receivinguserid */
    private String receiverId;
    /** otheruserid, the other party of the conversation */
    private String otherUserId;
    /** timeOfMessage */
    private long messageTime;
    /** messagetype */
    private String messageType;
    /** mobile */
    private String mobile;
    /** originalMessage */
    private String originalMessage;
    /** secretMessage */
    private String secretMessage;
    /** groupuserid */
    private String groupUserId;
    /** groupusername */
    private String groupUserName;
    /** sizeOfMessage */
    private double messageSize;
    /** status */
    private String status;
    /** messageid */
    private String messageId;
    /** messagecaption */
    private String caption;
    /** messagesenderlist */
    private String senderList;
    /** messagedatetimetosend */
    private long timeToSend;
    /** progress */
    private int progress;

    // Not stored in the row: filled for the conversation list.
    /** new messages in the conversation */
    private int count;
    /**
     * The name shown for the conversation. The incoming threads use it as the notification title,
     * so fillContactInfo must run before it is read.
     */
    private String displayName;
    /** the contact's or group's photo URI */
    private String photoUri;
    /** the group's member count */
    private int memberCount;
    /** the contact's presence status */
    private String presence;
    /** the contact shares its location */
    private boolean locationShared;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * For incoming files this holds a download marker rather than text. It is "lURL-DOWNLOAD" when
     * the size is 3 MB or more, else "lURL-DOWNLOADING".
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The incoming threads compare this case-insensitively with the open chat id to decide whether
     * the message is stored as READ.
     */
    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    /**
     * For incoming messages this equals the sender. ChatPresenceRefresh looks up presence by this
     * id, so a null here gives a blank presence.
     */
    public String getOtherUserId() {
        return otherUserId;
    }

    public void setOtherUserId(String otherUserId) {
        this.otherUserId = otherUserId;
    }

    /**
     * It stays 0 when the incoming timestamp is null. A non-null timestamp must be a Long, or the
     * cast in the threads throws.
     */
    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOriginalMessage() {
        return originalMessage;
    }

    public void setOriginalMessage(String originalMessage) {
        this.originalMessage = originalMessage;
    }

    /**
     * For incoming files this holds the file type, not secret text.
     */
    public String getSecretMessage() {
        return secretMessage;
    }

    public void setSecretMessage(String secretMessage) {
        this.secretMessage = secretMessage;
    }

    /**
     * This stays null for messages that carry no group member id.
     */
    public String getGroupUserId() {
        return groupUserId;
    }

    public void setGroupUserId(String groupUserId) {
        this.groupUserId = groupUserId;
    }

    public String getGroupUserName() {
        return groupUserName;
    }

    public void setGroupUserName(String groupUserName) {
        this.groupUserName = groupUserName;
    }

    /**
     * Decimal megabytes parsed from the incoming size string. For example, "2.5" gives 2.5, and a
     * missing size leaves 0.
     */
    public double getMessageSize() {
        return messageSize;
    }

    public void setMessageSize(double messageSize) {
        this.messageSize = messageSize;
    }

    /**
     * This is null unless a thread sets "READ" because the sender's chat was visible on arrival.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSenderList() {
        return senderList;
    }

    public void setSenderList(String senderList) {
        this.senderList = senderList;
    }

    public long getTimeToSend() {
        return timeToSend;
    }

    public void setTimeToSend(long timeToSend) {
        this.timeToSend = timeToSend;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Counts new messages in the conversation. It is unrelated to any adapter's getCount.
     */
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

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * This is a blank string when the contact is Offline or has no known status, as set by
     * ChatPresenceRefresh.
     */
    public String getPresence() {
        return presence;
    }

    public void setPresence(String presence) {
        this.presence = presence;
    }

    public void setLocationShared(boolean locationShared) {
        this.locationShared = locationShared;
    }
}
