/*
 * Fills each row of the chat history list from the static MainActivity.chatHistory list, which
 * both getCount and getView index into, so a change to that list needs notifyDataSetChanged before
 * the next layout pass. For each ChatMessage, getView does five things. It picks a location icon
 * by matching the session's location accesses against the contact's numbers, and shows or hides
 * the new-message badge. It loads a photo from the message or its contact, replaces the text of
 * media messages with a type label or runs plain text through SmileyParser, and formats the
 * timestamp relative to today. Two Calendar fields serve as scratch space shared by every getView
 * call.
 */
package com.syverio.messaging;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetra.yip.MainActivity;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.persistence.UserLocationAccess;
import com.galnetra.yip.utils.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Row data comes from the static MainActivity.chatHistory list, so getCount and getView follow that
 * list, not the constructor argument.
 */
public class MessageHistoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Static and replaced by every constructor call, so all instances inflate with the inflater
     * from the most recently constructed adapter's context.
     */
    private static LayoutInflater inflater = null;

    /**
     * Scratch calendars reused by getView for the yesterday and same-year tests instead of
     * allocating two per row; each call resets both before reading them.
     */
    private Calendar calendar;
    private Calendar messageCalendar;

    public MessageHistoryAdapter(Context context, ArrayList<ChatMessage> comments) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.calendar = Calendar.getInstance();
        this.messageCalendar = Calendar.getInstance();
    }

    @Override
    public int getCount() {
        return MainActivity.chatHistory.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the ChatMessage at that position; getView reads the row
        // data straight from MainActivity.chatHistory.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is, so the widgets below are set again for the new
        // position.
        if (convertView == null) {
            view = inflater.inflate(R.layout.chat_history_row, parent, false);
        }
        System.err.println("In getView");

        TextView messageHistoryText = (TextView) view.findViewById(R.id.messageHistoryText);
        TextView messageHistorySenderName = (TextView) view.findViewById(R.id.messageHistorySenderName);
        TextView messageHistoryWhen = (TextView) view.findViewById(R.id.messageHistoryWhen);
        ImageView messageHistory_sender_thumbnail_image = (ImageView) view.findViewById(R.id.messageHistory_sender_thumbnail_image);
        TextView messageHistoryCount = (TextView) view.findViewById(R.id.messageHistoryCount);
        TextView messageHistoryStatus = (TextView) view.findViewById(R.id.userStatus);
        ImageView messageHistoryGetLocation = (ImageView) view.findViewById(R.id.messageHistoryGetLocation);

        // get throws IndexOutOfBoundsException if the list shrank after getCount was read; a null
        // entry returns the row as inflated or recycled, untouched.
        ChatMessage message = MainActivity.chatHistory.get(position);

        YipApp application = (YipApp) context.getApplicationContext();

        if (message != null) {

            messageHistoryStatus.setText(message.getPresence());
            messageHistoryGetLocation.setTag(message.getOtherUserId());
            // Becomes true when any session location access with a non-empty sender id and sharing
            // allowed matches the user id on any of the contact's numbers; with no contact found
            // it stays false. Example: an access from u1 and a contact whose numbers carry u2 and
            // u1 gives true.
            boolean isLocationAccess = false;
            com.galnetra.yip.contacts.Contact contact = com.galnetra.yip.contacts.ContactManager.getInstance().findContactByOyeUserId(message.getOtherUserId());

            List<UserLocationAccess> locationAccessList = YipApp.getInstance().getSession().getLocationAccesses();
            for (UserLocationAccess locationAccess : locationAccessList) {
                if (contact != null && StringUtils2.isNotEmpty(locationAccess.getFromUserId()) && locationAccess.getLocationShareAllowed()) {
                    List<com.galnetra.yip.contacts.ContactNumber> numbersList = contact.getNumbers();
                    for (com.galnetra.yip.contacts.ContactNumber number : numbersList) {

                        if (locationAccess.getFromUserId().equals(number.getOyeUserId())) {
                            isLocationAccess = true;
                        }
                    }
                }
            }
            if (isLocationAccess) {
                messageHistoryGetLocation.setImageBitmap(YipApp.getInstance().getImageCache().getResourceBitmap(R.drawable.iconselectlocation));
            } else {
                messageHistoryGetLocation.setImageBitmap(YipApp.getInstance().getImageCache().getResourceBitmap(R.drawable.iconunselectedlocation));
            }

            // The badge is hidden for a count of zero and for the one special other-user id
            // compared here, ignoring case; otherwise a count of 3 shows "3 New".
            if (message.getCount() == 0 || message.getOtherUserId().equalsIgnoreCase("OyeAdds")) {
                messageHistoryCount.setVisibility(View.GONE);
            } else {
                messageHistoryCount.setText(message.getCount() + " New");
                messageHistoryCount.setVisibility(View.VISIBLE);
            }

            try {
                // fillContactInfo stores the contact photo URI in the photo URI field.
                if (message.getPhotoUri() != null && !message.getPhotoUri().equals("")) {
                    messageHistory_sender_thumbnail_image.setImageURI(Uri.parse(message.getPhotoUri()));
                } else {
                    // With no photo URI on the message, the contact found by the other user's id
                    // is the fallback source, and with neither the default image is shown.
                    com.galnetra.yip.contacts.Contact messageContact = com.galnetra.yip.contacts.ContactManager.getInstance().findContactByOyeUserId(message.getOtherUserId());

                    if (messageContact == null || messageContact.getPhotoUri() == null) {
                        // Default image
                        messageHistory_sender_thumbnail_image.setImageBitmap(application.getImageCache().getResourceBitmap(R.drawable.no_contact_image));
                    } else {
                        // Storing the contact's URI on the message makes later getView calls for
                        // this row take the first branch and skip the contact lookup.
                        message.setPhotoUri(messageContact.getPhotoUri());
                        Uri tempUri = Uri.parse(message.getPhotoUri());
                        if (tempUri != null) {
                            messageHistory_sender_thumbnail_image.setImageURI(tempUri);

                        } else {
                            // Default image
                            messageHistory_sender_thumbnail_image.setImageBitmap(application.getImageCache().getResourceBitmap(R.drawable.no_contact_image));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (message.getMessage() != null) {
                    // Media messages carry a URL marker prefix in their text, so the row shows a
                    // label instead: IMAGE, VIDEO or AUDIO (any case) give their own label, and
                    // any other or null type gives File.
                    if (message.getMessage().startsWith("lURL") || message.getMessage().startsWith("rURL")) {
                        String type = message.getMessageType();
                        if (type != null) {
                            if (type.equalsIgnoreCase("IMAGE")) {

                                messageHistoryText.setText("Image");

                            } else if (type.equalsIgnoreCase("VIDEO")) {

                                messageHistoryText.setText("Video");

                            } else if (type.equalsIgnoreCase("AUDIO")) {

                                messageHistoryText.setText("Audio");

                            } else {

                                messageHistoryText.setText("File");

                            }
                        } else {

                            messageHistoryText.setText("File");

                        }
                    } else {
                        // If SmileyParser.init was never called, getInstance returns null and the
                        // resulting exception is caught below, leaving the previous text in the
                        // view.
                        messageHistoryText.setText(SmileyParser.getInstance().replaceSmileys(message.getMessage()));
                    }
                } else {
                    messageHistoryText.setText("");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Today's messages show as HH:mm, yesterday's as "yesterday HH:mm", earlier ones in
            // the same year as "MMM dd" and others as "MMM dd,yy", all in the device's default
            // locale and time zone.
            Date lastSeenDate = new Date(message.getMessageTime());

            /* Set Date String */
            if (DateUtils.isToday(message.getMessageTime())) {
                messageHistoryWhen.setText((new SimpleDateFormat("HH:mm").format(lastSeenDate)));
            } else {
                // Calendar.add rolls over month and year, so on the first day of a year the
                // yesterday test still matches the last day of the previous year.
                this.calendar.setTimeInMillis(System.currentTimeMillis());
                this.calendar.add(Calendar.DAY_OF_YEAR, -1);// reduce day by 1
                this.messageCalendar.setTime(lastSeenDate);

                if (this.calendar.get(Calendar.YEAR) == this.messageCalendar.get(Calendar.YEAR) && this.calendar.get(Calendar.DAY_OF_YEAR) == this.messageCalendar.get(Calendar.DAY_OF_YEAR)) {
                    messageHistoryWhen.setText("yesterday" + " " + (new SimpleDateFormat("HH:mm").format(lastSeenDate)));
                } else if (this.calendar.get(Calendar.YEAR) == this.messageCalendar.get(Calendar.YEAR)) {
                    // The same-year test compares against yesterday's year, which equals the
                    // current year on every day except the first of a year.
                    messageHistoryWhen.setText((new SimpleDateFormat("MMM dd").format(lastSeenDate)));
                } else {

                    messageHistoryWhen.setText((new SimpleDateFormat("MMM dd,yy").format(lastSeenDate)));

                }
            }

            messageHistorySenderName.setText(message.getDisplayName());
            try {
                // A conversation whose display name equals the current user's full name, ignoring
                // case, is relabeled "To Do Reminders"; any exception here, such as from a missing
                // current user, is caught and the display name stays.
                if (message.getDisplayName() != null && message.getDisplayName().equalsIgnoreCase(MConnManager.currentUser.getFullName())) {
                    messageHistorySenderName.setText("To Do Reminders");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return view;
    }

}
