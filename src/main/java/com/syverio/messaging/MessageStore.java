/*
 * Stores chat messages in the SQLite table "chathistory" through one lazily created MessageStore
 * whose constructor opens a static writable database. setContext must run before getInstance, and
 * getInstance before the static query methods. Writers map ChatMessage getters to columns, by _id
 * or by the server messageid. Readers turn rows into ChatMessage through fromCursor, which also
 * fills display names and photos from contacts and groups, or into MessageItem through
 * toMessageItem. A conversation with another user is the rows that user sent plus the rows the
 * current user sent to them. Methods returning a Cursor leave closing it to the caller.
 */
package com.syverio.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnetra.yip.YipApp;
import com.galnetra.yip.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageStore {
    /**
     * Must be set through setContext before getInstance, which otherwise returns null.
     */
    private static Context appContext;

    private static MessageStore instance = null;

    /**
     * Static, so the static query methods such as getMessageDetails work only after getInstance
     * has constructed the instance and opened the database.
     */
    private static SQLiteDatabase database = null;

    private com.galnetra.yip.database.DatabaseHelper dbHelper;

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Column order defines the indexes that fromCursor and toMessageItem get through
     * columnList.indexOf, so a query must project this array, or an array that starts with it, for
     * those readers to get the right values.
     */
    public static String[] columns = { "_id", "message",
            "messagetype", "originalMessage", "secretMessage",
            "senderuserid", "receivinguserid", "otheruserid", "mobile",
            "timeOfMessage", "groupuserid", "groupusername",
            "sizeOfMessage", "status", "messageid", "messagecaption",
            "messagesenderlist", "progress", "messagedatetimetosend" };

    /**
     * Fixed-size list view backed by columns, so it follows any change made to that array.
     */
    public static final List<String> columnList = Arrays.asList(MessageStore.columns);

    /** columns and max(timeOfMessage): a GROUP BY then takes the other columns from each group's latest row. */
    private static final String[] latestColumns = Arrays.copyOf(MessageStore.columns, MessageStore.columns.length + 1);
    static {
        latestColumns[MessageStore.columns.length] = "max(timeOfMessage)";
    }

    private MessageStore() {
        // getWritableDatabase may create or upgrade the database file, so the first getInstance
        // call can do disk work.
        this.dbHelper = com.galnetra.yip.database.DatabaseHelper.getInstance(MessageStore.appContext);

        this.openDatabase();
    }

    /**
     * Creates the single instance on the first call that finds a context set.
     */
    public static MessageStore getInstance() {
        if (MessageStore.appContext == null) {
            return null;
        }
        if (MessageStore.instance == null) {
            MessageStore.instance = new MessageStore();
        }
        return MessageStore.instance;
    }

    public void openDatabase() {
        MessageStore.database = this.dbHelper.getWritableDatabase();
    }

    /**
     * Returns the number of rows removed, 0 when no row has that _id.
     */
    public int deleteById(String id) {
        return MessageStore.database.delete("chathistory", "_id" + " = ?", new String[] { id });
    }

    /**
     * The same getter-to-column pairing must hold in upsertMessage and fromCursor, or fields swap
     * on the way back. "progress" is not written here.
     */
    public ChatMessage insertMessage(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("message", message.getMessage());
        values.put("senderuserid", message.getSenderId());

        values.put("receivinguserid", message.getReceiverId());
        values.put("timeOfMessage", message.getMessageTime());
        values.put("otheruserid", message.getOtherUserId());

        values.put("messagetype", message.getMessageType());
        values.put("mobile", message.getMobile());

        values.put("originalMessage", message.getOriginalMessage());
        values.put("secretMessage", message.getSecretMessage());

        values.put("groupuserid", message.getGroupUserId());
        values.put("groupusername", message.getGroupUserName());
        values.put("sizeOfMessage", message.getMessageSize());
        values.put("status", message.getStatus());
        values.put("messageid", message.getMessageId());
        values.put("messagecaption", message.getCaption());
        values.put("messagedatetimetosend", message.getTimeToSend());
        values.put("messagesenderlist", message.getSenderList());

        // SQLiteDatabase.insert returns -1 on failure, and that value then becomes the message id;
        // upsertMessage treats any id not above 0 as a new row.
        long insertId = MessageStore.database.insert("chathistory", null, values);
        message.setId(insertId);

        return message;
    }

    /**
     * Updates the row whose _id equals the message id when that id is above 0, otherwise inserts
     * and stores the new row id. With increment true, originalMessage is left out, so an update
     * keeps the stored value and an insert leaves it unset.
     */
    public ChatMessage upsertMessage(ChatMessage message, boolean increment) {
        ContentValues values = new ContentValues();
        values.put("message", message.getMessage());
        values.put("senderuserid", message.getSenderId());
        values.put("receivinguserid", message.getReceiverId());
        values.put("timeOfMessage", message.getMessageTime());
        values.put("otheruserid", message.getOtherUserId());

        values.put("mobile", message.getMobile());

        if (!increment)
            values.put("originalMessage", message.getOriginalMessage());
        values.put("secretMessage", message.getSecretMessage());

        values.put("groupuserid", message.getGroupUserId());
        values.put("groupusername", message.getGroupUserName());
        values.put("sizeOfMessage", message.getMessageSize());
        values.put("status", message.getStatus());
        values.put("messageid", message.getMessageId());
        values.put("messagecaption", message.getCaption());
        values.put("messagedatetimetosend", message.getTimeToSend());
        values.put("messagesenderlist", message.getSenderList());

        values.put("messagetype", message.getMessageType());

        // progress is written here and in no other method of this class, and only toMessageItem
        // reads it back.
        values.put("progress", message.getProgress());

        if (message.getId() > 0) {
            MessageStore.database.update("chathistory", values, "_id" + "=" + message.getId(), null);
        } else {
            long insertId = MessageStore.database.insert("chathistory", null, values);
            message.setId(insertId);
        }
        return message;
    }

    /**
     * Full write, originalMessage included.
     */
    public ChatMessage saveMessage(ChatMessage message) {
        return this.upsertMessage(message, false);
    }

    public void updateCaption(long id, String caption) {
        ContentValues values = new ContentValues();
        values.put("messagecaption", caption);
        MessageStore.database.update("chathistory", values, "_id" + "=" + id, null);
    }

    public void updateOriginalMessage(long id, String message) {
        ContentValues values = new ContentValues();
        values.put("originalMessage", message);
        MessageStore.database.update("chathistory", values, "_id" + "=" + id, null);
    }

    /**
     * Matches by server message id rather than _id and writes the same text into all three text
     * columns, so fromCursor then returns it for message, originalMessage and secretMessage alike.
     */
    public void updateMessageText(String messageId, String message) {
        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("originalMessage", message);
        values.put("secretMessage", message);
        MessageStore.database.update("chathistory", values, "messageid" + " = ?", new String[] { messageId });
    }

    public void updateStatus(long id, String status, String originalMessage, String messageId) {
        ContentValues values = new ContentValues();
        // The id -1000 selects an update by messageId in which the part of originalMessage after
        // its first '/' becomes all three text columns. For example, "abc/def" gives "def", while
        // text with no '/' is kept whole because indexOf returns -1 and the substring starts at 0.
        // originalMessage must be non-null here.
        if (id == -1000) {
            String tempUrl = originalMessage.substring(originalMessage.indexOf("/") + 1, originalMessage.length());
            values.put("status", status);
            values.put("originalMessage", tempUrl);
            values.put("message", tempUrl);
            values.put("secretMessage", tempUrl);
            MessageStore.database.update("chathistory", values, "messageid" + " = ?", new String[] { messageId });
        } else {
            // Otherwise the row is found by _id and also receives messageId, which later updates
            // by messageid, such as markReceived, match on.
            values.put("status", status);
            values.put("originalMessage", originalMessage);
            values.put("messageid", messageId);
            MessageStore.database.update("chathistory", values, "_id" + "=" + id, null);
        }
    }

    public void markReceived(String messageId) {
        ContentValues values = new ContentValues();
        String status = "RECEIVED";
        values.put("status", status);
        MessageStore.database.update("chathistory", values, "messageid" + " = ?", new String[] { messageId });
    }

    /**
     * The argument is matched against senderuserid, so every row sent by that user becomes READ,
     * which also removes them from countNewMessages since that counts only rows with null status.
     */
    public void markRead(String id) {
        ContentValues values = new ContentValues();
        String status = "READ";
        values.put("status", status);
        MessageStore.database.update("chathistory", values, "senderuserid" + " = ?", new String[] { id });
    }

    /**
     * Takes the newest row with that other user whose status is null or READ and returns whole
     * seconds since its timeOfMessage minus one, never below 0. For example, 5500 ms ago gives 5
     * and then 4, and 800 ms gives 0. No matching row, or a stored time of 0, also gives 0.
     */
    public int getElapsedSeconds(String id) {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        Cursor cursor = MessageStore.database.query("chathistory", MessageStore.columns, "otheruserid" + " = ? AND ("
                + "status" + " IS NULL OR " + "status" + " = 'READ')", new String[] { id }, null, null, "timeOfMessage" + " DESC");

        cursor.getCount();
        cursor.moveToFirst();
        long elapsed = 0;
        if (!cursor.isAfterLast() && cursor != null && !cursor.isAfterLast()) {
            long sentat = cursor.getLong(MessageStore.columnList.indexOf("timeOfMessage"));
            String msg = cursor.getString(MessageStore.columnList.indexOf("message"));
            if (sentat != 0) {
                long elapsedmillis = System.currentTimeMillis() - sentat;
                elapsed = elapsedmillis / 1000;
                if (elapsed > 0) {
                    elapsed -= 1;
                } else {
                    elapsed = 0;
                }
            }
        }
        cursor.close();
        return (int) elapsed;
    }

    /**
     * Rows the current user sent whose status is UNSEND, oldest first, each built through
     * fromCursor and so already carrying contact info.
     */
    public List<ChatMessage> getUnsentMessages() {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        Cursor cursor = MessageStore.database.query("chathistory", MessageStore.columns, "senderuserid" + " = ? AND "
                + "status" + " = 'UNSEND'", new String[] { MConnManager.currentUser.getOyeUserId() }, null, null,
                "timeOfMessage" + " ASC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChatMessage message = MessageStore.fromCursor(cursor);
            messages.add(message);
            cursor.moveToNext();
        }
        cursor.close();
        return messages;
    }

    /**
     * Looks up by messageid; without a match the map still has all three keys, each mapped to
     * null.
     */
    public static Map getMessageDetails(String msgId) {
        String msg = null;
        String type = null;
        String status = null;

        String[] details = { "message", "messagetype", "status" };
        Cursor cursor = MessageStore.database.query("chathistory", details, "messageid" + " = ?", new String[] { msgId }, null,
                null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            msg = cursor.getString(0);
            type = cursor.getString(1);
            status = cursor.getString(2);
        }
        cursor.close();

        Map messageDetails = new HashMap();
        messageDetails.put("message", msg);
        messageDetails.put("type", type);
        messageDetails.put("status", status);

        return messageDetails;

    }

    /**
     * Unlike getMessageDetails, msgId here is the row _id as a string. Without a match,
     * dateTimeToSend stays -1 and the other values stay null.
     */
    public static Map getMessageInfo(String msgId) {
        String msg = null;
        String type = null;
        String senderList = null;
        String origMsg = null;
        String msgCap = null;
        long datetime = -1;

        String[] details = { "message", "messagetype", "messagesenderlist",
                "originalMessage", "messagecaption", "messagedatetimetosend" };
        Cursor cursor = MessageStore.database.query("chathistory", details, "_id" + " = ?", new String[] { msgId }, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            msg = cursor.getString(0);
            type = cursor.getString(1);
            senderList = cursor.getString(2);
            origMsg = cursor.getString(3);
            msgCap = cursor.getString(4);
            datetime = cursor.getLong(5);
        }
        cursor.close();

        Map messageDetails = new HashMap();
        messageDetails.put("message", msg);
        messageDetails.put("type", type);
        messageDetails.put("senderList", senderList);
        messageDetails.put("origMessage", origMsg);
        messageDetails.put("msgCaption", msgCap);
        messageDetails.put("dateTimeToSend", datetime);

        return messageDetails;

    }

    /**
     * Also keyed by the row _id; size is read back as text.
     */
    public Map getMediaInfo(String msgId) {
        String url = null;
        String size = null;

        String[] details = { "originalMessage", "sizeOfMessage" };
        Cursor cursor = MessageStore.database.query("chathistory", details, "_id" + " = ?", new String[] { msgId }, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            url = cursor.getString(0);
            size = cursor.getString(1);
        }
        cursor.close();

        String mongoId = null;
        // The id is what follows "rURL" (a video's "rURLV") up to a video's "rSize": "rURLxyz" and
        // "rURLVxyzrSize0.5" give "xyz". Other values, null included, pass through unchanged.
        if (url != null && url.contains("rURL"))
            mongoId = url.replaceFirst("^rURLV?", "").replaceFirst("rSize.*$", "");
        else
            mongoId = url;

        Map messageDetails = new HashMap();
        messageDetails.put("mongoid", mongoId);
        messageDetails.put("size", size);

        return messageDetails;
    }

    /**
     * Returns one row per otheruserid among rows not marked FUTURE, with a null status counting as
     * not FUTURE. latestColumns makes SQLite take each group's newest row, and the groups come
     * newest first. Each conversation then costs one more query through countNewMessages.
     */
    public List<ChatMessage> getConversations() {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        Cursor cursor = MessageStore.database.query("chathistory", MessageStore.latestColumns, "status" + " IS NULL OR "
                + "status" + " != 'FUTURE'", null, "otheruserid", null,
                "timeOfMessage" + " DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChatMessage message = MessageStore.fromCursor(cursor);
            int count = this.countNewMessages(message.getOtherUserId());
            message.setCount(count);
            messages.add(message);
            cursor.moveToNext();
        }
        cursor.close();
        return messages;
    }

    /**
     * Counts the rows from that sender whose status is still null; only the row count of the
     * cursor is used.
     */
    public int countNewMessages(String userId) {
        Cursor cursor = MessageStore.database.query("chathistory", MessageStore.columns, "senderuserid" + " = ? AND "
                + "status" + " IS NULL", new String[] { userId }, null, null, "timeOfMessage" + " ASC");
        int count = cursor.getCount();
        cursor.close();
        return count;

    }

    /**
     * Removes every row sent by that user plus the rows the current user sent to them.
     */
    public void deleteConversation(String id) {
        int deleted = 1 + MessageStore.database.delete("chathistory", "senderuserid"
                + " = ? OR ( " + "senderuserid" + " = ?"
                + " AND " + "receivinguserid" + " = ? )",
                new String[] { id, MConnManager.currentUser.getOyeUserId(), id });
    }

    /**
     * Returns the rows the other user sent plus the rows the current user sent to them, oldest
     * first. When id is the current user, the OR form would match every row that user sent, so the
     * first branch narrows it to rows they sent to themselves.
     */
    public Cursor getConversationCursor(String id) {
        Cursor cursor = null;

        if (id.equalsIgnoreCase(MConnManager.currentUser.getOyeUserId())) {
            cursor = MessageStore.database.query("chathistory", MessageStore.columns, "senderuserid" + " = ?" + " AND ( "
                    + "senderuserid" + " = ?" + " AND "
                    + "receivinguserid" + " = ? )", new String[] { id, MConnManager.currentUser.getOyeUserId(), id }, null, null,
                    "timeOfMessage" + " ASC");
        } else {
            cursor = MessageStore.database.query("chathistory", MessageStore.columns, "senderuserid" + " = ?" + " OR ( "
                    + "senderuserid" + " = ?" + " AND " + "receivinguserid"
                    + " = ? )", new String[] { id, MConnManager.currentUser.getOyeUserId(), id }, null, null, "timeOfMessage" + " ASC");
        }

        return cursor;
    }

    /**
     * Scheduled rows, earliest planned send time first; the caller closes the cursor.
     */
    public Cursor getFutureMessages() {
        Cursor cursor = MessageStore.database.query("chathistory", MessageStore.columns, "status" + " = 'FUTURE'", null, null, null,
                "messagedatetimetosend" + " ASC");

        return cursor;
    }

    /**
     * A blank query returns the whole conversation through getConversationCursor. Otherwise the
     * text is wrapped in % so it matches anywhere in originalMessage or messagecaption. Any % or _
     * in the query act as LIKE wildcards, and SQLite LIKE ignores case only for ASCII letters.
     */
    public Cursor searchMessages(String id, String query) {
        Cursor cursor = null;

        if (StringUtils2.isNotEmpty(query)) {
            // the search text is bound as an argument so quotes in it cannot break the statement
            cursor = MessageStore.database.query("chathistory", MessageStore.columns, "(" + "senderuserid" + " = ?" + " OR ( "
                    + "senderuserid" + " = ?" + " AND "
                    + "receivinguserid" + " = ? ))" + " AND ("
                    + "originalMessage" + " LIKE ?" + " OR "
                    + "messagecaption" + " LIKE ?)", new String[] { id, MConnManager.currentUser.getOyeUserId(), id,
                    "%" + query + "%", "%" + query + "%" }, null, null,
                    "timeOfMessage" + " ASC");
        } else
            return this.getConversationCursor(id);

        return cursor;

    }

    /**
     * Image rows of one conversation, oldest first, chosen by the same sender and receiver rule as
     * the non-self branch of getConversationCursor.
     */
    public Cursor getImageMessages(String id) {
        Cursor cursor = MessageStore.database.query("chathistory", MessageStore.columns, "messagetype" + " = 'IMAGE'" + " AND ( "
                + "senderuserid" + " = ?" + " OR ( "
                + "senderuserid" + " = ?" + " AND " + "receivinguserid"
                + " = ? ))", new String[] { id, MConnManager.currentUser.getOyeUserId(), id }, null, null, "timeOfMessage" + " ASC");

        return cursor;
    }

    /**
     * Fills the display fields for the user on the other side: the receiver when the current user
     * sent the message, else the sender. The special id compared first gets a fixed name and has
     * its message text replaced. Otherwise the name comes, in this order, from a contact, a named
     * group, the mobile number or the bare user id.
     */
    public static void fillContactInfo(ChatMessage message) {
        if ("OyeAdds".equals(message.getOtherUserId())) {
            message.setDisplayName("Oye Masala");
            message.setMessage("Your entertainment and news for today");
        } else {
            com.galnetra.yip.contacts.ContactManager contactManager = com.galnetra.yip.contacts.ContactManager.getInstance();
            String userId;

            if (message.getSenderId() != null && message.getSenderId().equalsIgnoreCase(MConnManager.currentUser.getOyeUserId())) {
                userId = message.getReceiverId();
            } else {
                userId = message.getSenderId();
            }

            com.galnetra.yip.contacts.Contact contact = contactManager.findContactByOyeUserId(userId);
            if (contact != null) {
                message.setDisplayName(contact.getFullName());
                boolean isLocationAccess = false;
                List<com.galnetra.yip.persistence.UserLocationAccess> locationAccessList = YipApp.getInstance().getSession().getLocationAccesses();
                // Goes through every location access for each message. A match is recorded through
                // setLocationShared(true), which here flags location sharing.
                for (com.galnetra.yip.persistence.UserLocationAccess locationAccess : locationAccessList) {
                    if (StringUtils2.isNotEmpty(locationAccess.getFromUserId()) && locationAccess.getLocationShareAllowed()) {
                        for (com.galnetra.yip.contacts.ContactNumber number : contact.getNumbers()) {
                            if (locationAccess.getFromUserId().equals(number.getOyeUserId())) {
                                isLocationAccess = true;
                            }
                        }
                    }
                }

                if (isLocationAccess) {
                    message.setLocationShared(true);
                }

                // A contact's photo is copied only when non-empty, so a contact without one leaves
                // the message's photo URI as it was.
                if (contact.getPhotoUri() != null && !"".equals(contact.getPhotoUri())) {
                    message.setPhotoUri(contact.getPhotoUri());
                }
            } else {
                // A group with a name also supplies its thumbnail and member count; a group
                // without a name shows the user id.
                String userName = message.getMobile();
                com.galnetra.yip.usergroup.UserGroup groupContact = com.galnetra.yip.usergroup.UserGroupManager.getInstance().findGroupByOyeId(userId);
                if (groupContact != null) {
                    if (groupContact.getGroupName() != null && !"".equals(groupContact.getGroupName())) {
                        message.setDisplayName(groupContact.getGroupName());
                        message.setPhotoUri(groupContact.getPhotoThumbnailUri());
                        // setMemberCount receives the group's member count.
                        message.setMemberCount(groupContact.getMembers().size());
                    } else {
                        message.setDisplayName(userId);
                    }
                } else if (userName != null && !userName.equalsIgnoreCase("")) {
                    message.setDisplayName(userName);
                } else {
                    message.setDisplayName(userId);
                }
            }
        }
    }

    /**
     * Reads every column except progress by its index in columnList, then calls fillContactInfo,
     * so each row also costs a contact lookup and a pass over the session's location accesses.
     */
    public static ChatMessage fromCursor(Cursor cursor) {
        ChatMessage message = new ChatMessage();
        message.setId(cursor.getLong(MessageStore.columnList.indexOf("_id")));
        message.setMessage(cursor.getString(MessageStore.columnList.indexOf("message")));
        message.setSenderId(cursor.getString(MessageStore.columnList.indexOf("senderuserid")));
        message.setReceiverId(cursor.getString(MessageStore.columnList.indexOf("receivinguserid")));
        message.setOtherUserId(cursor.getString(MessageStore.columnList.indexOf("otheruserid")));
        message.setMessageTime(cursor.getLong(MessageStore.columnList.indexOf("timeOfMessage")));
        message.setMobile(cursor.getString(MessageStore.columnList.indexOf("mobile")));
        message.setOriginalMessage(cursor.getString(MessageStore.columnList.indexOf("originalMessage")));
        message.setSecretMessage(cursor.getString(MessageStore.columnList.indexOf("secretMessage")));
        message.setGroupUserId(cursor.getString(MessageStore.columnList.indexOf("groupuserid")));
        message.setGroupUserName(cursor.getString(MessageStore.columnList.indexOf("groupusername")));
        message.setMessageSize(cursor.getDouble(MessageStore.columnList.indexOf("sizeOfMessage")));
        message.setStatus(cursor.getString(MessageStore.columnList.indexOf("status")));
        message.setMessageId(cursor.getString(MessageStore.columnList.indexOf("messageid")));
        message.setCaption(cursor.getString(MessageStore.columnList.indexOf("messagecaption")));
        message.setSenderList(cursor.getString(MessageStore.columnList.indexOf("messagesenderlist")));
        message.setTimeToSend(cursor.getLong(MessageStore.columnList.indexOf("messagedatetimetosend")));
        message.setMessageType(cursor.getString(MessageStore.columnList.indexOf("messagetype")));

        MessageStore.fillContactInfo(message);

        return message;
    }

    /**
     * "Mine" means the sender equals the current user id, ignoring case. The row _id goes into
     * id and "progress" into progress.
     */
    public static MessageItem toMessageItem(Cursor cursor) {
        String messageText = cursor.getString(MessageStore.columnList.indexOf("message"));

        String senderId = cursor.getString(MessageStore.columnList.indexOf("senderuserid"));

        boolean isMine = false;
        if (senderId != null && senderId.equalsIgnoreCase(MConnManager.currentUser.getOyeUserId())) {
            isMine = true;
        }
        MessageItem messageItem = new MessageItem(messageText, isMine);

        messageItem.setId(cursor.getLong(MessageStore.columnList.indexOf("_id")));
        messageItem.setMessageTime(cursor.getLong(MessageStore.columnList.indexOf("timeOfMessage")));
        messageItem.setMessageType(cursor.getString(MessageStore.columnList.indexOf("messagetype")));
        messageItem.setGroupUserId(cursor.getString(MessageStore.columnList.indexOf("groupuserid")));
        messageItem.setGroupUserName(cursor.getString(MessageStore.columnList.indexOf("groupusername")));
        messageItem.setMobile(cursor.getString(MessageStore.columnList.indexOf("mobile")));
        messageItem.setMessageSize(cursor.getDouble(MessageStore.columnList.indexOf("sizeOfMessage")));
        messageItem.setStatus(cursor.getString(MessageStore.columnList.indexOf("status")));
        messageItem.setMessageId(cursor.getString(MessageStore.columnList.indexOf("messageid")));
        messageItem.setCaption(cursor.getString(MessageStore.columnList.indexOf("messagecaption")));
        messageItem.setSenderList(cursor.getString(MessageStore.columnList.indexOf("messagesenderlist")));
        messageItem.setTimeToSend(cursor.getLong(MessageStore.columnList.indexOf("messagedatetimetosend")));
        // progress is read here and nowhere else in this class, and upsertMessage is the only
        // method that writes it.
        messageItem.setProgress(cursor.getInt(MessageStore.columnList.indexOf("progress")));

        return messageItem;

    }

}
