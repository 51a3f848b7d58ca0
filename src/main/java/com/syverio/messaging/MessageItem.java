/*
 * Holds one chat message as plain mutable state with no checks or logic of its own. The
 * constructor fixes the text and the sender side, and every other field starts at its Java default
 * (null, 0, 0.0 or false) until a setter fills it. Callers build an item, set the columns they
 * have, and read it back through the getters. Nothing here validates a value, so an item can be
 * half filled and still be passed on.
 */
package com.syverio.messaging;

/**
 * A message as the chat screen sends it and as MessageStore.toMessageItem reads it back for
 * MessageAdapter. Each field names the "chathistory" column it goes to.
 */
public class MessageItem {
    /** message */
    private String message;
    /** sent by the current user */
    private boolean mine;
    /** drawn without a bubble */
    private boolean plain;
    /** _id of the stored row, 0 before it is stored */
    private long id;
    /** timeOfMessage */
    private long messageTime;
    /** messagetype */
    private String messageType;
    /** receivinguserid, the recipient */
    private String receiverId;
    /** groupuserid */
    private String groupUserId;
    /** groupusername */
    private String groupUserName;
    /** mobile */
    private String mobile;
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
    /** secretMessage */
    private String secretMessage;
    /** originalMessage */
    private String originalMessage;

    /**
     * Only these two fields are set here; id stays 0, the other numbers stay 0, and the strings
     * stay null until their setters run.
     */
    public MessageItem(String message, boolean mine) {
        this.message = message;
        this.mine = mine;
    }

    public String getMessage() {
        return message;
    }

    public boolean isMine() {
        return mine;
    }

    public boolean isPlain() {
        return plain;
    }

    public long getId() {
        return id;
    }

    /**
     * Any long is taken as given; passing 0 leaves the item looking unstored again.
     */
    public void setId(long id) {
        this.id = id;
    }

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

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getGroupUserId() {
        return groupUserId;
    }

    public void setGroupUserId(String groupUserId) {
        this.groupUserId = groupUserId;
    }

    public void setGroupUserName(String groupUserName) {
        this.groupUserName = groupUserName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public double getMessageSize() {
        return messageSize;
    }

    /**
     * No unit or range is enforced here, and an item whose size was never set reports 0.0.
     */
    public void setMessageSize(double messageSize) {
        this.messageSize = messageSize;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Any string is kept as given, including null; no set of allowed statuses is checked here.
     */
    public void setStatus(String status) {
        this.status = status;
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

    /**
     * Taken as a raw long with no check, so a zero or past time is kept as is.
     */
    public void setTimeToSend(long timeToSend) {
        this.timeToSend = timeToSend;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * No range is checked, so a negative value or one above 100 is stored unchanged.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getSecretMessage() {
        return secretMessage;
    }

    public void setSecretMessage(String secretMessage) {
        this.secretMessage = secretMessage;
    }

    public String getOriginalMessage() {
        return originalMessage;
    }
}
