package com.galnetra.yip.persistence;

/**
 * Holds one row of the userblocked table. An id of zero or less means it is not stored yet.
 * blockedNumber holds the blockednumber column.
 */
public class BlockedUser {

    private long id;
    private String oyeUserId;
    private String blockedOyeUserId;
    private String blockedNumber;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBlockedOyeUserId() {
        return blockedOyeUserId;
    }

    public void setBlockedOyeUserId(String blockedOyeUserId) {
        this.blockedOyeUserId = blockedOyeUserId;
    }

    public String getOyeUserId() {
        return oyeUserId;
    }

    public void setOyeUserId(String oyeUserId) {
        this.oyeUserId = oyeUserId;
    }

    public String getBlockedNumber() {
        return blockedNumber;
    }

    public void setBlockedNumber(String blockedNumber) {
        this.blockedNumber = blockedNumber;
    }
}
