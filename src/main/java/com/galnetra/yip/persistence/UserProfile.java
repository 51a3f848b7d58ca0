package com.galnetra.yip.persistence;

import com.galnetra.yip.broadcast.BroadcastList;
import com.galnetra.yip.contacts.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Plain holder for a user profile. The list fields start as empty lists, but the setters store
 * whatever list they get, including null.
 */
public class UserProfile {

    private long id;
    private String firstName;
    private String lastName;
    private String displayName;
    private String email;
    private String phone;
    private String address;
    private String city;
    private String state;
    private String country;
    private boolean verified;
    private String bio;
    private String website;
    private String occupation;
    /**
     * The setter and getter pass the same Date object through, so a caller that changes it changes
     * this profile.
     */
    private Date birthDate;
    private String headline;
    private String about;
    private String company;
    private String school;
    private String tagsText;
    private String avatarUrl;
    private int level;
    private int score;
    /**
     * educations and pendingEducations hold contacts.Contact rows, while employments holds the
     * usergroup.UserGroup rows.
     */
    private List<Contact> educations = new ArrayList<>();
    private List<Contact> pendingEducations = new ArrayList<>();
    private List<com.galnetra.yip.usergroup.UserGroup> employments = new ArrayList<>();
    private List<BroadcastList> awards = new ArrayList<>();
    private List<UserSecPass> links = new ArrayList<>();
    private List<String> blockedUserIds = new ArrayList<>();
    private List<BlockedUser> blockedUsers = new ArrayList<>();
    private List<UserLocationAccess> contacts = new ArrayList<>();
    private String sessionToken;
    /**
     * Every new profile starts as "ANDROID" until setClientPlatform changes it.
     */
    private String clientPlatform = "ANDROID";
    /**
     * There is no setter, so callers change this only through the list returned by getFollowedIds.
     */
    List<String> followedIds = new ArrayList<>();


    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getClientPlatform() {
        return clientPlatform;
    }

    public void setClientPlatform(String clientPlatform) {
        this.clientPlatform = clientPlatform;
    }

    public List<UserLocationAccess> getContacts() {
        return contacts;
    }

    public void setContacts(List<UserLocationAccess> contacts) {
        this.contacts = contacts;
    }

    public List<String> getFollowedIds() {
        // Returns the stored list itself, so changes the caller makes to it change this profile.
        return this.followedIds;
    }

    public List<BlockedUser> getBlockedUsers() {
        return blockedUsers;
    }

    public void setBlockedUsers(List<BlockedUser> blockedUsers) {
        this.blockedUsers = blockedUsers;
    }

    public List<String> getBlockedUserIds() {
        return blockedUserIds;
    }

    public void setBlockedUserIds(List<String> blockedUserIds) {
        this.blockedUserIds = blockedUserIds;
    }

    public List<UserSecPass> getLinks() {
        return links;
    }

    public void setLinks(List<UserSecPass> links) {
        this.links = links;
    }

    public List<BroadcastList> getAwards() {
        return awards;
    }

    public void setAwards(List<BroadcastList> awards) {
        this.awards = awards;
    }

    public List<com.galnetra.yip.usergroup.UserGroup> getEmployments() {
        return employments;
    }

    public void setEmployments(List<com.galnetra.yip.usergroup.UserGroup> employments) {
        this.employments = employments;
    }

    public List<Contact> getEducations() {
        return educations;
    }

    public void setEducations(List<Contact> educations) {
        this.educations = educations;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    /**
     * Splits tagsText on ';'. Null or empty text gives a new, modifiable empty list. Otherwise the
     * list is fixed-size, so add and remove throw. Trailing empty pieces are dropped, so "a;b;;"
     * gives [a, b], while ";a" gives ["", a].
     */
    public List<String> getTags() {
        return tagsText != null && tagsText.length() > 0 ? Arrays.asList(tagsText.split(";")) : new ArrayList<String>();
    }

    public String getTagsText() {
        return tagsText;
    }

    public void setTagsText(String tagsText) {
        this.tagsText = tagsText;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
