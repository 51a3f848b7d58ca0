package com.syverio.scheduler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syverio.messaging.ChatMessage;
import com.syverio.messaging.MConnManager;
import com.galnetra.yip.database.DatabaseHelper;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.usergroup.UserGroupManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton over the "schedulehistory" table. setContext must be called before getInstance, or
 * getInstance returns null.
 */
public class ScheduleHistoryStore {

    private static Context appContext;

    public static void setContext(Context context) {appContext = context;}

    /**
     * One handle shared by all callers. openDatabase replaces it.
     */
    private static SQLiteDatabase database;
    /**
     * The order matters: fromCursor reads each value at its index in this array, so queries read
     * by fromCursor must project these columns first, in this order.
     */
    public static String[] columns = { "_id", "message", "messagetype", "originalMessage" , "secretMessage",
            "senderuserid", "receivinguserid", "otheruserid", "mobile", "timeOfMessage" ,
            "groupuserid", "groupusername", "sizeOfMessage","status","messageid", "messagecaption"};

    public static final List<String> columnList = Arrays.asList(columns);


    /**
     * Runs at construction, so it uses whatever appContext holds at that moment.
     */
    private DatabaseHelper dbHelper= DatabaseHelper.getInstance(appContext);
    private static ScheduleHistoryStore instance;


    private ScheduleHistoryStore()
    {
        openDatabase();
    }

    public static ScheduleHistoryStore getInstance()
    {
        if (appContext == null) return null;
        if (instance == null)
            instance = new ScheduleHistoryStore();
        return instance;
    }

    public void openDatabase()
    {
        database = dbHelper.getWritableDatabase();
    }

    public List<ChatMessage> loadHistory(){
        List<ChatMessage> histMessages= new ArrayList<ChatMessage>();

        // Groups by otheruserid, which gives one row per conversation partner: max() takes each
        // group's other columns from its newest row. Groups are ordered newest first by timeOfMessage.
        String[] latestColumns = Arrays.copyOf(columns, columns.length + 1);
        latestColumns[columns.length] = "max(timeOfMessage)";
        Cursor cursor = database.query("schedulehistory", latestColumns, null, null, "otheruserid", null, "timeOfMessage DESC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChatMessage chatMessage= fromCursor(cursor);
            // getOtherUserId holds otheruserid (see fromCursor). The count is that user's rows sent
            // with a NULL status.
            chatMessage.setCount(countPendingFrom(chatMessage.getOtherUserId()));
            histMessages.add(chatMessage);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return histMessages;
    }

    /**
     * Rows with a NULL status count as pending. Returns 0 when there are none; the sort order has
     * no effect on the count.
     */
    public int countPendingFrom(String otherId){
        Cursor c = database.query("schedulehistory", columns, "senderuserid = ? AND status IS NULL",
                new String[]{String.valueOf(otherId)}, null, null, "timeOfMessage ASC");
        int cnt = c.getCount();
        c.close();

        return cnt;
    }

    /**
     * Display name is chosen in this order: the reserved id, then a contact, then a group, then
     * the mobile value, then the raw id.
     */
    public static void fillDisplayInfo(ChatMessage message)
    {
        if("OyeAdds".equals(message.getOtherUserId()))
        {
            message.setDisplayName("Oye Masala");
            message.setMessage("Your entertainment and news for today");
            return;
        }
        //Contacts
        ContactManager contactManager = ContactManager.getInstance();
        // senderId is senderuserid. When the local user sent the message, the other party is
        // receivinguserid (receiverId).
        String phone=message.getSenderId();

        if(message.getSenderId().equalsIgnoreCase(MConnManager.currentUser.getOyeUserId()))
             phone= message.getReceiverId();

        Contact myContact = contactManager.findContactByOyeUserId(phone);
        if (myContact != null)
        {
            message.setDisplayName(myContact.getFullName());
            // A non-empty thumbnail is preferred over the photo. The adapter parses this
            // field as an image URI.
            if (myContact.getPhotoThumbnailUri() != null && !"".equals(myContact.getPhotoThumbnailUri()))
                message.setPhotoUri(myContact.getPhotoThumbnailUri());
            else
                message.setPhotoUri(myContact.getPhotoUri());
        }
        else {

            // mobile holds the mobile column.
            String mobile=message.getMobile();
            //Check for group name
            UserGroupManager groupManager = UserGroupManager.getInstance();
            UserGroup group = groupManager.findGroupByOyeId(phone);

            if (group != null) {
                //If group contact is found, then use group name
                if(group.getGroupName()!=null && !"".equals(group.getGroupName())) {
                    message.setDisplayName(group.getGroupName());
                    message.setPhotoUri(group.getPhotoThumbnailUri());
                }
                else
                    message.setDisplayName(phone);
            }else if(mobile!=null && !mobile.equalsIgnoreCase(""))
                message.setDisplayName(mobile);
            else {
                message.setDisplayName(phone);
            }
        }
    }

    /**
     * Maps columns onto ChatMessage fields that must be read back the same way. For example,
     * otherUserId is otheruserid, senderId is senderuserid, receiverId is receivinguserid, and
     * message is message.
     */
    public static ChatMessage fromCursor(Cursor cursor){
        ChatMessage message= new ChatMessage();
        message.setId(cursor.getLong(columnList.indexOf("_id")));
        message.setMessage(cursor.getString(columnList.indexOf("message")));
        message.setSenderId(cursor.getString(columnList.indexOf("senderuserid")));
        message.setReceiverId(cursor.getString(columnList.indexOf("receivinguserid")));
        message.setOtherUserId(cursor.getString(columnList.indexOf("otheruserid")));
        message.setMessageTime(cursor.getLong(columnList.indexOf("timeOfMessage")));
        message.setMobile(cursor.getString(columnList.indexOf("mobile")));
        message.setOriginalMessage(cursor.getString(columnList.indexOf("originalMessage")));
        message.setSecretMessage(cursor.getString(columnList.indexOf("secretMessage")));
        message.setGroupUserId(cursor.getString(columnList.indexOf("groupuserid")));
        message.setGroupUserName(cursor.getString(columnList.indexOf("groupusername")));
        // sizeOfMessage is read as a double into messageSize.
        message.setMessageSize(cursor.getDouble(columnList.indexOf("sizeOfMessage")));
        message.setStatus(cursor.getString(columnList.indexOf("status")));
        message.setMessageId(cursor.getString(columnList.indexOf("messageid")));
        message.setCaption(cursor.getString(columnList.indexOf("messagecaption")));

        fillDisplayInfo(message);
        return message;
    }

}
