package com.galnetra.yip.utils;

import android.net.Uri;

import com.galnetra.yip.YipApp;
import com.galnetra.yip.data.wall.WallItem;

import java.util.Date;

public class MessageBuilder {
    
    /**
     * Creates an unviewed item in category "general", stamped with the current time.
     * app.getSession() must be non-null.
     */
    public WallItem createMessage(Uri mediaUri, YipApp app) {
        
        WallItem wi = new WallItem();
        wi.setUploadedOn(new Date());
        wi.setCategory("general");
        if(mediaUri != null)
        	wi.setTitle(mediaUri.toString());
        wi.setDescription("");
        wi.setViewed(false);
        wi.setItemFrom(app.getSession().getOyeUserId());
        
        return wi;
    }
    
    /**
     * Null maps to "3", "VIDEO" to "1" and "IMAGE" to "2", compared case-sensitively. Any other
     * string leaves the content type unchanged.
     */
    public void setMessageType(WallItem wi, String type) {
        if (type == null) {
            wi.setContentType("3");
        } else if (type.equals("VIDEO")) {
            wi.setContentType("1");
        } else if (type.equals("IMAGE")) {
            wi.setContentType("2");
        }
    }

}
