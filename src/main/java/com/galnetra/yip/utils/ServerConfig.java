package com.galnetra.yip.utils;

/**
 * Where the app finds its servers. By default everything is on this machine; the JVM properties
 * yip.host, yip.http.port, yip.xmpp.port, yip.xmpp.domain and yip.clp.path change that at start,
 * and a test may assign the fields or call setBaseUrl.
 */
public class ServerConfig {

    /** Host of the XMPP server and, at start, of the back end. */
    public static String ipAddress = System.getProperty("yip.host", "127.0.0.1");

    public static int xmppPort = Integer.getInteger("yip.xmpp.port", 5222);

    /** XMPP service name: a user is <user id>@domain. */
    public static String domain = System.getProperty("yip.xmpp.domain", "localhost");

    /** XMPP multi-user chat service: a group is <group id>@mucHost. */
    public static String mucHost = "conference." + domain;

    /** Text that takes the place of a message its sender deleted. */
    public static String deletedMessageText = "This message was deleted";

    /**
     * Follows "https://" + tag name to reach the tag's CLP server. The tag name ends up as the
     * user part of the address, so every tag reaches the one server named here.
     */
    public static String clpPath = System.getProperty("yip.clp.path", "@localhost:8443/clp");

    public static String baseUrl;
    public static String updateFieldsUrl;
    public static String queryFieldsUrl;
    public static String syncOyeUserDataUrl;
    public static String wallCountUrl;
    /** Callers append "/WallMaster/" + id or "/NewsMaster/" + id. */
    public static String deleteUrl;
    /** POST a file here to upload it; GET resourceUrl + id gives it back (see MediaFileUtils). */
    public static String resourceUrl;
    /** Callers append the user id. */
    public static String userAddsTodayUrl;
    /** Callers append number + "/" + name + "/" + user id. */
    public static String sendInviteUrl;
    public static String removeUserFromGroupUrl;
    public static String deleteUserGroupUrl;

    static {
        setBaseUrl("http://" + ipAddress + ":" + Integer.getInteger("yip.http.port", 8380));
    }

    /**
     * Points every back-end URL at the server with this base, e.g. "http://127.0.0.1:8380".
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
        updateFieldsUrl = url + "/api/updateFields";
        queryFieldsUrl = url + "/api/queryFields";
        syncOyeUserDataUrl = url + "/api/syncOyeUserData";
        wallCountUrl = url + "/api/wallCount";
        deleteUrl = url + "/api/delete";
        resourceUrl = url + "/api/resource/";
        userAddsTodayUrl = url + "/api/userAddsToday/";
        sendInviteUrl = url + "/api/sendInvite/";
        removeUserFromGroupUrl = url + "/api/removeUserFromGroup";
        deleteUserGroupUrl = url + "/api/deleteUserGroup";
    }
}
