/*
 * Holds a user's profile fields together with lists of contacts, groups, broadcast lists, passes,
 * blocked users, location accesses and followed ids. Each list starts as an empty ArrayList, so
 * its getter returns null only after a setter has been given null. Getters hand out the held list
 * itself, so adding or removing through them changes this object. The blocked ids and blocked user
 * objects are kept as two separate lists, and setting one leaves the other unchanged. News
 * categories are not stored as a list; getNewsCategories derives one from newsCategoriesText on
 * each call.
 */
package com.galnetra.yip.persistence;

import com.galnetra.yip.broadcast.BroadcastList;
import com.galnetra.yip.contacts.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class UserProfile {

    private long id;
    private String userId;
    private String fullName;
    private String verificationCode;
    private String firstName;
    private String lastName;
    private String mobile;
    private String email;
    private String country;
    private String oyeUserId;
    /**
     * Starts false until setVerified is called.
     */
    private boolean verified;
    private String photoUri;
    private String oyePhotoId;
    private String status;
    /**
     * Date is mutable and the getter returns the same object, so a caller changing it changes this
     * profile.
     */
    private Date birthDate;
    private String relationshipStatus;
    private String sunSign;
    private String gender;
    private String profession;
    private String newsCategoriesText;
    private String pushToken;
    /**
     * Both ints start at zero until set.
     */
    private int dailyAddLength;
    private int currentWalletPoints;
    /**
     * contacts and pendingContacts hold contacts.Contact rows, while groups holds the
     * usergroup.UserGroup rows.
     */
    private List<Contact> contacts = new ArrayList<>();
    private List<Contact> pendingContacts = new ArrayList<>();
    private List<com.galnetra.yip.usergroup.UserGroup> groups = new ArrayList<>();
    private List<BroadcastList> broadcastLists = new ArrayList<>();
    private List<UserSecPass> secPasses = new ArrayList<>();
    /**
     * Holds ids as strings, apart from the BlockedUser objects below, and nothing here keeps the
     * two lists in step.
     */
    private List<String> blockedUserIds = new ArrayList<>();
    private List<BlockedUser> blockedUsers = new ArrayList<>();
    private List<UserLocationAccess> locationAccesses = new ArrayList<>();
    private String clientId;
    /**
     * Defaults to "ANDROID" unless setClientPlatform replaces it.
     */
    private String clientPlatform = "ANDROID";
    /**
     * Package-visible and has no setter, so outside the package it can change only through the
     * list returned by getFollowedIds.
     */
    List<String> followedIds = new ArrayList<>();


    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientPlatform() {
        return clientPlatform;
    }

    public void setClientPlatform(String clientPlatform) {
        this.clientPlatform = clientPlatform;
    }

    public List<UserLocationAccess> getLocationAccesses() {
        return locationAccesses;
    }

    public void setLocationAccesses(List<UserLocationAccess> locationAccesses) {
        this.locationAccesses = locationAccesses;
    }

    /**
     * Returns the live list; adding to it adds to this profile.
     */
    public List<String> getFollowedIds() {
        return this.followedIds;
    }

    public List<BlockedUser> getBlockedUsers() {
        return blockedUsers;
    }

    /**
     * Keeps the list passed in rather than a copy, so later changes to that list show up here;
     * BlockedUserRepository.getAll passes its fresh result this way.
     */
    public void setBlockedUsers(List<BlockedUser> blockedUsers) {
        this.blockedUsers = blockedUsers;
    }

    public List<String> getBlockedUserIds() {
        return blockedUserIds;
    }

    /**
     * Replaces only the id list; getBlockedUsers still returns the previous objects.
     */
    public void setBlockedUserIds(List<String> blockedUserIds) {
        this.blockedUserIds = blockedUserIds;
    }

    public List<UserSecPass> getSecPasses() {
        return secPasses;
    }

    public void setSecPasses(List<UserSecPass> secPasses) {
        this.secPasses = secPasses;
    }

    public List<BroadcastList> getBroadcastLists() {
        return broadcastLists;
    }

    public void setBroadcastLists(List<BroadcastList> broadcastLists) {
        this.broadcastLists = broadcastLists;
    }

    public List<com.galnetra.yip.usergroup.UserGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<com.galnetra.yip.usergroup.UserGroup> groups) {
        this.groups = groups;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getOyeUserId() {
        return oyeUserId;
    }

    public void setOyeUserId(String oyeUserId) {
        this.oyeUserId = oyeUserId;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getOyePhotoId() {
        return oyePhotoId;
    }

    public void setOyePhotoId(String oyePhotoId) {
        this.oyePhotoId = oyePhotoId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getRelationshipStatus() {
        return relationshipStatus;
    }

    public void setRelationshipStatus(String relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    public String getSunSign() {
        return sunSign;
    }

    public void setSunSign(String sunSign) {
        this.sunSign = sunSign;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    /**
     * Splits newsCategoriesText on ';'. Null or empty text gives a new, modifiable empty list. Otherwise the
     * list is fixed-size, so add and remove throw. Trailing empty pieces are dropped, so "a;b;;"
     * gives [a, b], while ";a" gives ["", a].
     */
    public List<String> getNewsCategories() {
        return newsCategoriesText != null && newsCategoriesText.length() > 0 ? Arrays.asList(newsCategoriesText.split(";")) : new ArrayList<String>();
    }

    public String getNewsCategoriesText() {
        return newsCategoriesText;
    }

    /**
     * Lists returned earlier by getNewsCategories do not follow this new text; call it again to
     * get the new split.
     */
    public void setNewsCategoriesText(String newsCategoriesText) {
        this.newsCategoriesText = newsCategoriesText;
    }

    public int getCurrentWalletPoints() {
        return currentWalletPoints;
    }

    public void setCurrentWalletPoints(int currentWalletPoints) {
        this.currentWalletPoints = currentWalletPoints;
    }

    public int getDailyAddLength() {
        return dailyAddLength;
    }

    public void setDailyAddLength(int dailyAddLength) {
        this.dailyAddLength = dailyAddLength;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
