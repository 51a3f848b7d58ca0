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
            // getFirstName holds otheruserid (see fromCursor). The count is that user's rows sent
            // with a NULL status.
            chatMessage.setCount(countPendingFrom(chatMessage.getFirstName()));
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
        if("OyeAdds".equals(message.getFirstName()))
        {
            message.setDisplayName("Oye Masala");
            message.setLastName("Your entertainment and news for today");
            return;
        }
        //Contacts
        ContactManager contactManager = ContactManager.getInstance();
        // statusText is senderuserid. When the local user sent the message, the other party is
        // receivinguserid (avatarUrl).
        String phone=message.getStatusText();

        if(message.getStatusText().equalsIgnoreCase(MConnManager.currentUser.getCountry()))
             phone= message.getAvatarUrl();

        Contact myContact = contactManager.findContactByOyeUserId(phone);
        if (myContact != null)
        {
            message.setDisplayName(myContact.getTitle());
            // A non-empty thumbnail is preferred over the photo. The adapter parses this
            // field as an image URI.
            if (myContact.getSource() != null && !"".equals(myContact.getSource()))
                message.setPhoneNumber(myContact.getSource());
            else
                message.setPhoneNumber(myContact.getImageUrl());
        }
        else {

            // country holds the mobile column.
            String mobile=message.getCountry();
            //Check for group name
            UserGroupManager groupManager = UserGroupManager.getInstance();
            UserGroup group = groupManager.findGroupByOyeId(phone);

            if (group != null) {
                //If group contact is found, then use group name
                if(group.getGroupName()!=null && !"".equals(group.getGroupName())) {
                    message.setDisplayName(group.getGroupName());
                    message.setPhoneNumber(group.getPhotoThumbnailUri());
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
     * firstName is otheruserid, statusText is senderuserid, avatarUrl is receivinguserid, and
     * lastName is message.
     */
    public static ChatMessage fromCursor(Cursor cursor){
        ChatMessage message= new ChatMessage();
        message.setId(cursor.getLong(columnList.indexOf("_id")));
        message.setLastName(cursor.getString(columnList.indexOf("message")));
        message.setStatusText(cursor.getString(columnList.indexOf("senderuserid")));
        message.setAvatarUrl(cursor.getString(columnList.indexOf("receivinguserid")));
        message.setFirstName(cursor.getString(columnList.indexOf("otheruserid")));
        message.setLastSeen(cursor.getLong(columnList.indexOf("timeOfMessage")));
        message.setCountry(cursor.getString(columnList.indexOf("mobile")));
        message.setTag(cursor.getString(columnList.indexOf("originalMessage")));
        message.setRegion(cursor.getString(columnList.indexOf("secretMessage")));
        message.setZip(cursor.getString(columnList.indexOf("groupuserid")));
        message.setStreet(cursor.getString(columnList.indexOf("groupusername")));
        // sizeOfMessage is read as a double into latitude.
        message.setLatitude(cursor.getDouble(columnList.indexOf("sizeOfMessage")));
        message.setAddress(cursor.getString(columnList.indexOf("status")));
        message.setGroupName(cursor.getString(columnList.indexOf("messageid")));
        message.setPhotoPath(cursor.getString(columnList.indexOf("messagecaption")));

        fillDisplayInfo(message);
        return message;
    }

}
