/*
 * Builds a new WallItem for upload with defaults: current time, category "general", empty
 * description, not viewed, and the session user's id as sender. setMessageType maps a type name to
 * a content type code.
 */
package com.galnetra.yip.utils;

import android.net.Uri;

import com.galnetra.yip.YipApp;
import com.galnetra.yip.data.wall.WallItem;

import java.util.Date;

public class MessageBuilder {
    
    public WallItem createMessage(Uri mediaUri, YipApp app) {
        
        WallItem item = new WallItem();
        item.setUploadedOn(new Date());
        item.setCategory("general");
        if(mediaUri != null)
        	item.setLocalUri(mediaUri.toString());
        item.setDescription("");
        item.setViewed(false);
        item.setItemFrom(app.getSession().getOyeUserId());
        
        return item;
    }
    
    public void setMessageType(WallItem item, String type) {
        // Null gives "3", "VIDEO" "1", "IMAGE" "2"; matching is case-sensitive and any other value
        // leaves the content type unchanged.
        if (type == null) {
            item.setContentType("3");
        } else if (type.equals("VIDEO")) {
            item.setContentType("1");
        } else if (type.equals("IMAGE")) {
            item.setContentType("2");
        }
    }

}
