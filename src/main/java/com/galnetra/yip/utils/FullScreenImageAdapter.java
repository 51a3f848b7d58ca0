package com.galnetra.yip.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.syverio.messaging.MessageStore;

import java.io.File;

/**
 * One zoomable page per row of an image-message cursor (MessageStore.getImageMessages). A
 * message is "lURL" or "rURL" followed by the image's uri or path; one not yet downloaded shows
 * an empty page.
 */
public class FullScreenImageAdapter extends PagerAdapter {

    private final Activity activity;
    private final Cursor cursor;

    public FullScreenImageAdapter(Activity activity, Cursor cursor) {
        this.activity = activity;
        this.cursor = cursor;
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        cursor.moveToPosition(position);
        String message = cursor.getString(MessageStore.columnList.indexOf("message"));
        TouchImageView imageView = new TouchImageView(activity);
        String path = MediaFileUtils.getFilePathFromUri(activity.getContentResolver(), Uri.parse(message.substring(4)));
        if (path != null) {
            imageView.setImageBitmap(MediaFileUtils.decodeScaledBitmap(new File(path)));
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
