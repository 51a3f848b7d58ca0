/*
 * Binds a chat message cursor to list rows, one row per message. newView picks a layout with a
 * date header for the first row and for each row whose timestamp falls on another calendar day
 * than the row before. getItemViewType reports the same split so recycled views match, and both
 * rely on getDayChangeFlag, which briefly moves the cursor back one row. bindView turns the row's
 * MessageItem into a styled timestamp label, fills the text view with smiley text, a video
 * thumbnail, an image, a microphone icon or download progress, and sets background and gravity by
 * owner and category. Filtering swaps in a search or future-message cursor from MessageStore.
 */
package com.syverio.messaging;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.utils.MediaFileUtils;
import com.galnetra.yip.utils.StringUtils2;
import com.galnetra.yip.utils.TextProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MessageAdapter extends CursorAdapter {

    /**
     * Created once from the constructor's context and reused by newView for every inflation.
     */
    private LayoutInflater inflater;
    /**
     * View type returned for rows that start a new day, including position 0; the values
     * getItemViewType returns must stay below getViewTypeCount's 2.
     */
    private final int headerRowType = 0;
    /**
     * View type returned for rows on the same calendar day as the row before them.
     */
    private final int plainRowType = 1;
    /**
     * Context kept from construction; bindView uses it to resolve video and image bodies to URIs
     * through StringUtils2.getFileUri.
     */
    private Context context;
    /**
     * When true, speech-bubble rows are centred horizontally instead of placed left or right by
     * owner; media, image and plain rows ignore it.
     */
    private boolean centered = false;


    /**
     * flag goes to CursorAdapter's constructor unchanged; center sets centered.
     */
    public MessageAdapter(Context context, Cursor cursor, boolean flag, boolean center) {
        super(context, cursor, flag);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.centered = center;

        // The filtered cursor is also stored in MConnManager.mainActivity.messageCursor, so other code
        // sees the same cursor the list shows.
        this.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                String sQuery = constraint.toString();
                // With an open chat the constraint is a search term within that chat; with no chat
                // the constraint is ignored and the future-message list is loaded instead.
                if (MConnManager.currentChatId != null) {
                    MConnManager.mainActivity.messageCursor = MessageStore.getInstance().searchMessages(MConnManager.currentChatId, sQuery);
                } else {
                    MConnManager.mainActivity.messageCursor = MessageStore.getInstance().getFutureMessages();
                }
                return MConnManager.mainActivity.messageCursor;
            }
        });
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, message_with_header_row and message_row, matching headerRowType and
        // plainRowType.
        return 2;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView messageText;
        TextProgressBar progressBar;
        // The holder caches the four child lookups on the view's tag, so findViewById runs only on
        // the first bind of a newly inflated row, not on each recycle.
        MessageViewHolder holder = (MessageViewHolder) view.getTag();
        ImageView downloadIcon;
        TextView progressText;


        if (holder == null) {
            holder = new MessageViewHolder();
            holder.messageText = (TextView) view.findViewById(R.id.message_text);
            holder.progressBar = (TextProgressBar) view.findViewById(R.id.chat_progress);
            holder.downloadIcon = (ImageView) view.findViewById(R.id.chat_image_download);
            holder.progressText = (TextView) view.findViewById(R.id.chat_progress_text);
            view.setTag(holder);
        }

        messageText = holder.messageText;
        progressBar = holder.progressBar;
        downloadIcon = holder.downloadIcon;
        progressText = holder.progressText;

        // Caps the text view at 2500 pixels tall so a large inline picture or long text cannot
        // grow a row without bound.
        messageText.setMaxHeight(2500);

        Bitmap bitmap = null;
        Uri decodedImage = null;
        MessageStore msgStore = MessageStore.getInstance();
        // Reads the row at the cursor's current position, which CursorAdapter sets before calling
        // bindView.
        MessageItem messageItem = MessageStore.toMessageItem(cursor);
        String smileyMsg = messageItem.getMessage();


        // A null message body binds nothing, leaving whatever the recycled view showed before.
        if (smileyMsg != null) {
            // Media messages carry an "lURL" or "rURL" prefix in front of their location
            String mediaLocation = null;
            String type = "string";
            if (smileyMsg.startsWith("lURL")) {
                mediaLocation = smileyMsg.substring(4, smileyMsg.length());
                smileyMsg = mediaLocation;
                type = "lURL";
            } else if (smileyMsg.startsWith("rURL")) {
                mediaLocation = smileyMsg.substring(4, smileyMsg.length());
                smileyMsg = mediaLocation;
                type = "rURL";
            }


            String recipientIds = messageItem.getSenderList();
            String groupMemberId = messageItem.getGroupUserId();
            Date date = new Date(messageItem.getMessageTime());

            String category = messageItem.getMessageType();
            YipApp app = (YipApp) context.getApplicationContext();
            String action = messageItem.getStatus();
            String groupMemberName = "";
            Contact contact = null;
            String gname = "";
            // A non-empty groupUserId clears action, so the status suffix below only ever appears on
            // rows without one.
            if (groupMemberId != null && !groupMemberId.equalsIgnoreCase("")) {
                contact = ContactManager.getInstance().findContactByOyeUserId(groupMemberId);
                action = "";
                if (contact != null) {
                    // Names longer than 8 characters are cut to their first 8, e.g. "Alexander"
                    // gives "Alexande"; an unknown sender falls back to the item's mobile number.
                    if (contact.getFullName().length() > 8) {
                        groupMemberName = contact
                                .getFullName().substring(0, 8);
                    } else {
                        groupMemberName = contact.getFullName();
                    }
                } else {
                    groupMemberName = messageItem.getMobile();
                }
            }

            String recipientIdArr[] = null;
            String recipientNames = "";
            if (recipientIds != null) {
                // Each comma-separated id is looked up and its name, cut to 8 characters, joined
                // with commas; an unknown id adds an empty name, so ids a,b,c with b unknown give
                // "Ann,,Cy".
                recipientIdArr = recipientIds.split(",");
                for (int i = 0; i < recipientIdArr.length; i++) {
                    contact = ContactManager.getInstance().findContactByOyeUserId(recipientIdArr[i]);
                    String recipientName = "";
                    if (contact != null) {
                        if (contact.getFullName().length() > 8) {
                            recipientName = contact.getFullName().substring(0, 8);
                        } else {
                            recipientName = contact.getFullName();
                        }
                    }
                    if (!recipientNames.equals("")) {
                        recipientNames += "," + recipientName;
                    } else {
                        recipientNames += recipientName;
                    }
                }
            }
            String label = "";
            String filesize = "";
            // Only VIDEO and AUDIO with a non-zero messageSize get a size, e.g. 2.5 gives "
            // 2.5MB at".
            if (category != null && category.equalsIgnoreCase("VIDEO")) {
                System.err.println("message.getSizeOfFile()" + messageItem.getMessageSize());
                if (messageItem.getMessageSize() != 0d) {
                    filesize = " " + messageItem.getMessageSize() + "MB at";
                }
            }
            if (category != null && category.equalsIgnoreCase("AUDIO") && messageItem.getMessageSize() != 0d) {
                filesize = " " + messageItem.getMessageSize() + "MB at";
            }
            // getStatus may be null; turning that into an empty string lets the equalsIgnoreCase
            // checks below run without a null check.
            if (action == null) {
                action = "";
            }
            // The status suffix is only added for mine items. READ shows the same text as
            // RECEIVED.
            if (messageItem.isMine()) {
                if (action.equalsIgnoreCase("SEND")) {
                    action = " " + "...sent";
                } else if (action.equalsIgnoreCase("UNSEND")) {
                    action = " " + "...unsend";
                } else if (action.equalsIgnoreCase("RECEIVED")) {
                    action = " " + "...received";
                } else if (action.equalsIgnoreCase("READ")) {
                    action = " " + "...received";
                }
            } else {
                action = "";
            }
            label = messageItem.getCaption();
            // A caption stored as the literal text "null" is treated like a missing one; e.g. an
            // AUDIO item with no caption and size 2.5 gets "Audio  2.5MB at", the double space
            // coming from filesize's leading space.
            if (label == null || label.trim().equalsIgnoreCase("null")) {
                if (category != null && category.equalsIgnoreCase("AUDIO")) {
                    label = "Audio";
                    label = label + " " + filesize;
                } else {
                    label = "";
                    label += filesize;
                }
            } else {
                label += " " + filesize;
            }

            SpannableString time;

            // Rows with recipients take their timestamp from getTimeToSend() and show the full date.
            // This reassigned date also feeds the day header further down.
            if (recipientIds != null) {
                date = new Date(messageItem.getTimeToSend());
                // Gives names, a space, the label, a space and the date in dd/MMM/yy HH:mm a form;
                // no status suffix is added on this path.
                time = new SpannableString(recipientNames
                        + " " + label + " " + new SimpleDateFormat("dd/MMM/yy HH:mm a")
                        .format(date));
            } else {
                // e.g. no group member, an empty label, 14:05 and a mine SEND item give "  14:05
                // ...sent".
                time = new SpannableString(groupMemberName + " " + label + " "
                        + new SimpleDateFormat("HH:mm").format(date) + action);
            }
            // Both spans cover the whole label, shrinking it to half size and tinting it with
            // messagetimecolor so it reads as a footnote after the body.
            time.setSpan(new RelativeSizeSpan(0.5f), 0, time.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            time.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.messagetimecolor)), 0,
                    time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            // The two leading spaces give an ImageSpan a character to stand on: spans set on 0..1
            // draw the bitmap in place of the first space, and the label is appended after.
            SpannableStringBuilder ss = new SpannableStringBuilder("  ");
            System.out.println("smileyMsg " + smileyMsg);
            System.out.println("time " + messageItem.getMessageTime());
            // A recycled row may have shown a download in progress: the text shows and the
            // progress views are hidden unless the branch below shows a download.
            if (downloadIcon != null) {
                downloadIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }
            messageText.setVisibility(View.VISIBLE);
            // VIDEO is checked before the URL prefix, so a video body that carried lURL is still
            // shown as a thumbnail rather than decoded as a picture.
            if (category != null && category.equalsIgnoreCase("VIDEO")) {
                boolean download = false;
                // While downloading, the progress views show the progress and the text view is
                // hidden. download stops an image span from being added.
                if (smileyMsg.equalsIgnoreCase("-DOWNLOADING")) {
                    bitmap = app.getImageCache().getResourceBitmap(R.drawable.animated);
                    if (downloadIcon != null) {
                        downloadIcon.setImageBitmap(bitmap);
                        downloadIcon.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                        // One progress value drives both the bar and its percentage text, e.g. 40
                        // shows "40%".
                        progressBar.setProgress(messageItem.getProgress());
                        progressBar.setText("" + messageItem.getProgress() + "%");
                        Drawable draw = MConnManager.instance.getResources().getDrawable(R.drawable.greenprogress);
                        progressBar.setProgressDrawable(draw);
                        progressBar.setIndeterminate(false);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    messageText.setVisibility(View.GONE);
                    download = true;
                } else if (smileyMsg.equalsIgnoreCase("-DOWNLOAD")) {

                    // Only the icon changes here; the text shows and the progress views are
                    // hidden (above).
                    bitmap = app.getImageCache().getResourceBitmap(R.drawable.download);
                } else {
                    if (downloadIcon != null) {
                        downloadIcon.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                    }
                    messageText.setVisibility(View.VISIBLE);
                    Bitmap bmThumbnail = null;
                    Uri videoUri = null;
                    if (!smileyMsg.startsWith("content") && !smileyMsg.startsWith("/mnt") && !smileyMsg.startsWith("/storage")) {

                        bmThumbnail = StringUtils2
                                .getThumbnail(smileyMsg.substring(7, smileyMsg.length()), 1);
                    }
                    // Falls back in order: a micro-kind video thumbnail made from the file the
                    // body resolves to, then a thumbnail lookup on the unmodified body.
                    if (bmThumbnail == null) {
                        videoUri = StringUtils2.getFileUri(this.context, smileyMsg);
                        if (videoUri != null) {
                            File vid = new File(videoUri.getPath());
                            bmThumbnail = ThumbnailUtils.createVideoThumbnail(vid.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                            System.out.println("bmThumbnail inside" + bmThumbnail);
                        }
                        if (bmThumbnail == null) {
                            try {
                                bmThumbnail = StringUtils2.getThumbnail(smileyMsg, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    System.out.println("bmThumbnail in media" + bmThumbnail);
                    // Scales and centre-crops whichever thumbnail was found to 170 by 135 pixels
                    // for the inline span.
                    bitmap = ThumbnailUtils.extractThumbnail(bmThumbnail, 170, 135);
                }

                // While downloading no image span is added, since the text view that would hold it
                // is hidden.
                if (!download) {
                    ss.setSpan(new ImageSpan(context, bitmap), 0, 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ss = ss.append(time);
                messageText.setText(ss);
            } else if (category != null
                    && category.equalsIgnoreCase("AUDIO")) {

                // Audio rows show a microphone icon from the image cache rather than any preview
                // of the recording.
                bitmap = app.getImageCache().getResourceBitmap(R.drawable.microphone);
                ss.setSpan(new ImageSpan(context, bitmap), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss = ss.append(time);
                messageText.setText(ss);
            } else if (type.equalsIgnoreCase("lURL")
                    && !smileyMsg.equalsIgnoreCase("null")) {
                // Only lURL bodies get an inline image; rURL bodies and a body equal to "null"
                // fall through to the text branch with the prefix already removed.
                boolean download = false;
                if (smileyMsg.equalsIgnoreCase("-DOWNLOADING")) {
                    bitmap = app.getImageCache().getResourceBitmap(R.drawable.animated);
                    if (downloadIcon != null) {
                        downloadIcon.setImageBitmap(bitmap);
                        downloadIcon.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                        progressBar.setProgress(messageItem.getProgress());
                        progressBar.setText("" + messageItem.getProgress() + "%");
                        Drawable draw = MConnManager.instance.getResources().getDrawable(R.drawable.greenprogress);
                        progressBar.setProgressDrawable(draw);
                        progressBar.setIndeterminate(false);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    messageText.setVisibility(View.GONE);
                    download = true;
                } else {
                    if (downloadIcon != null) {
                        downloadIcon.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                    }
                    messageText.setVisibility(View.VISIBLE);
                    // ARGB_8888 keeps full colour and alpha for the decoded picture.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // Bodies starting with "file" are decoded straight from a File; all others are
                    // first resolved to a URI through StringUtils2.getFileUri, with failures
                    // printed.
                    if (smileyMsg.startsWith("file")) {
                        File file = new File(smileyMsg);
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        System.out.println("bitmapFile " + bitmap);
                        decodedImage = null;
                    } else {
                        try {
                            decodedImage = StringUtils2.getFileUri(this.context, smileyMsg);
                            System.out.println("selectedImageUri" + decodedImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Fall back to decoding the file behind the message's URI
                    if (bitmap == null) {
                        // Runs when direct decoding failed or was skipped, reading the file at the
                        // resolved or parsed URI's path through MediaFileUtils.decodeScaledBitmap;
                        // an exception is printed and leaves bitmap null.
                        try {
                            Uri imageUri;
                            if (decodedImage == null) {
                                imageUri = Uri.parse(smileyMsg);
                            } else {
                                imageUri = decodedImage;
                            }

                            File imageFile = new File(imageUri.getPath());
                            bitmap = MediaFileUtils.decodeScaledBitmap(imageFile);
                            System.out.println("bitmapFile in content" + bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                if (!download) {

                    // The picture is cut down to the same 170 by 135 size used for video
                    // thumbnails.
                    bitmap = ThumbnailUtils
                            .extractThumbnail(bitmap, 170, 135);
                    ss.setSpan(new ImageSpan(context, bitmap), 0, 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ss = ss.append(time);
                messageText.setText(ss);
            } else {
                ContactManager contactManager = ContactManager.getInstance();
                try {
                    // The body, two spaces and the styled label are joined with TextUtils.concat,
                    // which keeps the label's spans, before smiley codes are replaced; a failure
                    // is printed and leaves the view's earlier text in place.
                    messageText
                            .setText(SmileyParser.getInstance().replaceSmileys(
                                    TextUtils.concat(smileyMsg, "  ", time)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The cast expects the text view to sit in a LinearLayout; the gravity set below
            // places it within that row.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageText
                    .getLayoutParams();
            // Media rows get a light grey background. Mine rows sit on the right and all
            // others on the left.
            if (category != null && (category.equalsIgnoreCase("VIDEO") || category.equalsIgnoreCase("AUDIO"))) {
                messageText.setBackgroundColor(Color.LTGRAY);
                if (messageItem.isMine()) {
                    params.gravity = Gravity.RIGHT;
                } else {
                    params.gravity = Gravity.LEFT;
                }
                messageText.setLayoutParams(params);
            } else if (type.equalsIgnoreCase("lURL")
                    || type.equalsIgnoreCase("rURL")) {
                // Image rows drop any bubble or grey background a recycled view had, showing the
                // picture on its own.
                messageText.setBackgroundDrawable(null);
                if (messageItem.isMine()) {
                    params.gravity = Gravity.RIGHT;
                } else {
                    params.gravity = Gravity.LEFT;
                }
                messageText.setLayoutParams(params);
            } else {
                // Plain items lose the bubble and always sit left. Otherwise a green bubble goes
                // right when mine and an orange one goes left. centered overrides both.
                if (messageItem.isPlain()) {
                    messageText.setBackgroundDrawable(null);
                    params.gravity = Gravity.LEFT;
                } else {
                    if (messageItem.isMine()) {
                        messageText
                                .setBackgroundResource(R.drawable.speech_bubble_green);
                        params.gravity = Gravity.RIGHT;
                    } else {
                        messageText
                                .setBackgroundResource(R.drawable.speech_bubble_orange);
                        params.gravity = Gravity.LEFT;
                    }
                    if (centered) {
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                    }
                    messageText.setLayoutParams(params);
                }
            }

            TextView messageHeader = (TextView) view
                    .findViewById(R.id.message_item_when_header);
            // Only message_with_header_row has this view, so same-day rows skip it; the header
            // shows the day as "MMM dd", taken from the time-to-send date when recipients are
            // present.
            if (messageHeader != null) {
                String headerDate = new SimpleDateFormat("MMM dd")
                        .format(date);
                messageHeader.setText(headerDate);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v;

        // The first row and rows that start a new day get a date header
        int position = cursor.getPosition();
        boolean sameDay = false;
        if (position == 0)
            sameDay = false;
        else {
            // newView is called with the cursor on the row being created; getDayChangeFlag peeks
            // at the row before and returns the cursor to this row.
            String dateChange = getDayChangeFlag(cursor, position);
            if (!dateChange.equalsIgnoreCase("1"))
                sameDay = true;
        }

        if (!sameDay) {
            // Header text is not set here; bindView fills it on every bind, since a recycled view
            // may later show another row.
            v = inflater.inflate(R.layout.message_with_header_row, parent, false);
            TextView messageHeader = (TextView) v.findViewById(R.id.message_item_when_header);
        } else {
            v = inflater.inflate(R.layout.message_row, parent, false);
        }

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        // Moves the shared cursor to position as a side effect; as the flag is only ever "1" or
        // "0", a day change yields headerRowType and a same-day row yields plainRowType.
        Cursor cursor = getCursor();
        int type = headerRowType;
        // Position 0 and a closed cursor report headerRowType without touching the cursor.
        if (position != 0 && !cursor.isClosed()) {
            cursor.moveToPosition(position);
            String dateChange = getDayChangeFlag(cursor, position);
            if (!dateChange.equalsIgnoreCase("1"))
                type = -1;
            if (dateChange.equalsIgnoreCase("0"))
                type = plainRowType;
        }

        return type;
    }

    /**
     * Returns "1" when the message at the given position falls on another day
     * than the message before it, otherwise "0". Leaves the cursor at the position.
     */
    private String getDayChangeFlag(Cursor cursor, int position) {
        // Expects the cursor on position and position to be at least 1, since it steps to position
        // - 1; the column index comes from MessageStore.columnList.
        long lastMessage = cursor.getLong(MessageStore.columnList.indexOf("timeOfMessage"));
        cursor.moveToPosition(position - 1);
        long oldMessage = cursor.getLong(MessageStore.columnList.indexOf("timeOfMessage"));
        cursor.moveToPosition(position);

        Calendar calendarNew = Calendar.getInstance();
        calendarNew.setTimeInMillis(lastMessage);
        Calendar calendarOld = Calendar.getInstance();
        calendarOld.setTimeInMillis(oldMessage);

        // Compares day of year and year in the default time zone, so messages at 23:59 and 00:01
        // count as different days, and the year check keeps the same date in different years
        // apart.
        boolean dayChange = calendarNew.get(Calendar.DAY_OF_YEAR) != calendarOld.get(Calendar.DAY_OF_YEAR) ||
                calendarNew.get(Calendar.YEAR) != calendarOld.get(Calendar.YEAR);

        return dayChange ? "1" : "0";
    }
}
