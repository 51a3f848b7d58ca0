package com.galnetra.yip.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * New files for the camera: photos in "YiP Photos", videos in "YiP Videos".
 */
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Creates an empty IMAGE_yyyyMMdd_HHmmss.jpeg in YiP Photos for the camera to write into.
     * Returns null when the directory cannot be made.
     */
    public static File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMAGE_" + timeStamp + ".jpeg";
        File imageStorageDir = new File(Environment.getExternalStorageDirectory() + "/YiP", "YiP Photos");
        if (!imageStorageDir.exists()) {
            if (!imageStorageDir.mkdirs()) {
                System.err.println("failed to create directory");
                return null;
            }
        }
        File file = new File(imageStorageDir, imageFileName);
        file.createNewFile();
        return file;
    }

    /**
     * File uri of a new VID_yyyyMMdd_HHmmss.mp4 in YiP Videos for the video recorder. Only
     * "MEDIA_TYPE_VIDEO" gives one; any other type, or a directory that cannot be made, gives null.
     */
    public static Uri createVideoUri(String videoType) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/YiP", "YiP Videos");
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            System.err.println("failed to create directory");
            return null;
        }
        if (!videoType.equalsIgnoreCase("MEDIA_TYPE_VIDEO")) {
            return null;
        }
        String dateTaken = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return Uri.fromFile(new File(mediaStorageDir, "VID_" + dateTaken + ".mp4"));
    }
}
