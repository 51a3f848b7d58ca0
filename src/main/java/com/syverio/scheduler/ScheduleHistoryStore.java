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
    public static void fillDisplayInfo(ChatMessage mess)
    {
        if("OyeAdds".equals(mess.getFirstName()))
        {
            mess.setDisplayName("Oye Masala");
            mess.setLastName("Your entertainment and news for today");
            return;
        }
        //Contacts
        ContactManager cmger = ContactManager.getInstance();
        // statusText is senderuserid. When the local user sent the message, the other party is
        // receivinguserid (avatarUrl).
        String phone=mess.getStatusText();

        if(mess.getStatusText().equalsIgnoreCase(MConnManager.currentUser.getOyeUserId()))
             phone= mess.getAvatarUrl();

        Contact myContact = cmger.findContactByOyeUserId(phone);
        if (myContact != null)
        {
            mess.setDisplayName(myContact.getFullName());
            // A non-empty thumbnail is preferred over the photo. The adapter parses this
            // field as an image URI.
            if (myContact.getPhotoThumbnailUri() != null && !"".equals(myContact.getPhotoThumbnailUri()))
                mess.setPhoneNumber(myContact.getPhotoThumbnailUri());
            else
                mess.setPhoneNumber(myContact.getPhotoUri());
        }
        else {

            // country holds the mobile column.
            String fname=mess.getCountry();
            //Check for group name
            UserGroupManager umgr = UserGroupManager.getInstance();
            UserGroup grpContact = umgr.findGroupByOyeId(phone);

            if (grpContact != null) {
                //If group contact is found, then use group name
                if(grpContact.getGroupName()!=null && !"".equals(grpContact.getGroupName())) {
                    mess.setDisplayName(grpContact.getGroupName());
                    mess.setPhoneNumber(grpContact.getPhotoThumbnailUri());
                }
                else
                    mess.setDisplayName(phone);
            }else if(fname!=null && !fname.equalsIgnoreCase(""))
                mess.setDisplayName(fname);
            else {
                mess.setDisplayName(phone);
            }
        }
    }

    /**
     * Maps columns onto ChatMessage fields that must be read back the same way. For example,
     * firstName is otheruserid, statusText is senderuserid, avatarUrl is receivinguserid, and
     * lastName is message.
     */
    public static ChatMessage fromCursor(Cursor cursor){
        ChatMessage gc= new ChatMessage();
        gc.setId(cursor.getLong(columnList.indexOf("_id")));
        gc.setLastName(cursor.getString(columnList.indexOf("message")));
        gc.setStatusText(cursor.getString(columnList.indexOf("senderuserid")));
        gc.setAvatarUrl(cursor.getString(columnList.indexOf("receivinguserid")));
        gc.setFirstName(cursor.getString(columnList.indexOf("otheruserid")));
        gc.setLastSeen(cursor.getLong(columnList.indexOf("timeOfMessage")));
        gc.setCountry(cursor.getString(columnList.indexOf("mobile")));
        gc.setTag(cursor.getString(columnList.indexOf("originalMessage")));
        gc.setRegion(cursor.getString(columnList.indexOf("secretMessage")));
        gc.setZip(cursor.getString(columnList.indexOf("groupuserid")));
        gc.setStreet(cursor.getString(columnList.indexOf("groupusername")));
        // sizeOfMessage is read as a double into latitude.
        gc.setLatitude(cursor.getDouble(columnList.indexOf("sizeOfMessage")));
        gc.setAddress(cursor.getString(columnList.indexOf("status")));
        gc.setGroupName(cursor.getString(columnList.indexOf("messageid")));
        gc.setPhotoPath(cursor.getString(columnList.indexOf("messagecaption")));

        fillDisplayInfo(gc);
        return gc;
    }

}
