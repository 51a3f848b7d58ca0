/*
 * Shows a list of ChatMessage items as schedule history rows. The constructor keeps the caller's
 * list and stores a layout inflater in a static field, which every instance shares and each new
 * instance overwrites. getCount reports the list size. getView reuses a recycled row or inflates a
 * new one, then fills the sender thumbnail, the message text and the display name from the item at
 * that position.
 */
package com.syverio.scheduler;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syverio.messaging.ChatMessage;
import com.syverio.messaging.SmileyParser;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleHistoryAdapter extends BaseAdapter {

    private Context context;
    private static LayoutInflater inflater=null;
    private ArrayList<ChatMessage> items;
    private Calendar cal, otherCal;

    public ScheduleHistoryAdapter(Context ctx, ArrayList<ChatMessage> chatItems){
        context = ctx;
        this.items = chatItems;
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cal = Calendar.getInstance();
        this.otherCal = Calendar.getInstance();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the ChatMessage, so callers must read items
        // through their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent)
    {
        View viewToUse = rowView;
        // A recycled row is reused as is, and only a null rowView causes a new inflation.
        if(null == rowView){
            viewToUse = inflater.inflate(R.layout.schedule_history_row, parent,false);
        }
        System.err.println("In getView");
        // The child views are looked up again on every call, because no holder is cached on the
        // row.
        TextView schHistMsg = (TextView) viewToUse.findViewById(R.id.scheduleHistoryText);
        TextView schHistName = (TextView) viewToUse.findViewById(R.id.scheduleHistorySenderName);
        TextView schHistWhen = (TextView) viewToUse.findViewById(R.id.scheduleHistoryWhen);
        ImageView sender_thumbnail_image = (ImageView) viewToUse.findViewById(R.id.scheduleHistory_sender_thumbnail_image);
        TextView schHistType = (TextView) viewToUse.findViewById(R.id.scheduleHistoryType);
        ChatMessage chatMessage = items.get(position);
        // The application context must be YipApp, since the placeholder bitmap comes from its
        // image cache.
        YipApp yipapp= (YipApp) context.getApplicationContext();
        if(chatMessage !=null){
            // Any exception while setting the thumbnail is printed, and the rest of the row is
            // still filled.
            try{
                // photoUri is treated as an image URI. A null or empty value falls back to the
                // cached placeholder image.
                if(chatMessage.getPhotoUri() !=null && !chatMessage.getPhotoUri().equals("")){
                    sender_thumbnail_image.setImageURI(Uri.parse(chatMessage.getPhotoUri()));
                }else{
                    sender_thumbnail_image.setImageBitmap(yipapp.getImageCache().getResourceBitmap(R.drawable.no_contact_image));
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            try{
                if(chatMessage.getMessage() != null){
                    // Text starting with "lURL" or "rURL" shows as the word "Image". All other
                    // text goes through the smiley parser.
                    if (chatMessage.getMessage().startsWith("lURL") || chatMessage.getMessage().startsWith("rURL"))
                    {
                        schHistMsg.setText("Image");
                    }
                    else {
                        SmileyParser parser = SmileyParser.getInstance();
                        schHistMsg.setText(parser.replaceSmileys(chatMessage.getMessage()));
                    }

                }
            }catch(Exception ex){
                ex.printStackTrace();
            }

            // The name is set outside both try blocks, so it is filled even when the image or text
            // step failed.
            schHistName.setText(chatMessage.getDisplayName());

        }
        return viewToUse;
    }
}
