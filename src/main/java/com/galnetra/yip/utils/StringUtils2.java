package com.galnetra.yip.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * isNotEmpty is StringUtils.isNotEmpty, inherited.
 */
public class StringUtils2 extends StringUtils {

    /**
     * True for null and "" only, the opposite of isNotEmpty.
     */
    public static boolean isEmpty(String text) {
        return !isNotEmpty(text);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Same calendar day in the default time zone.
     */
    public static boolean isSameDay(Date first, Date second) {
        Calendar one = Calendar.getInstance();
        one.setTime(first);
        Calendar two = Calendar.getInstance();
        two.setTime(second);
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
                && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A dialable number once spaces, dashes and brackets are taken out, e.g. "+1 (555) 010-0000".
     */
    public static boolean isValidPhoneNumber(String number) {
        return number != null && PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.stripSeparators(number));
    }

    /**
     * Thumbnail of the video file at path; kind is MediaStore.Video.Thumbnails.MINI_KIND (1) or
     * MICRO_KIND (3). Null when the file gives none.
     */
    public static Bitmap getThumbnail(String path, int kind) {
        return ThumbnailUtils.createVideoThumbnail(path, kind);
    }

    /**
     * The file behind a content uri, a file uri or a path, as a file uri; null when it has none.
     */
    public static Uri getFileUri(Context context, String uri) {
        String path = MediaFileUtils.getFilePathFromUri(context.getContentResolver(), Uri.parse(uri));
        if (path == null) {
            return null;
        }
        return Uri.fromFile(new File(path));
    }
}
