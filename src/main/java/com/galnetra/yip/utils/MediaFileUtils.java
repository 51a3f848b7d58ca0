package com.galnetra.yip.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ProgressBar;

import com.syverio.messaging.ChatMessage;
import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageStore;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Files on the resource server (ServerConfig.resourceUrl) and the app's media directories under
 * YiP on external storage.
 */
public class MediaFileUtils {

    /**
     * Size in megabytes of each file uploadFileForId sent, by the id the server gave it.
     */
    public static Map<String, Double> sizeByMongoId = new ConcurrentHashMap<String, Double>();

    public static File getContactPhotosDir() {
        return mediaDir("YiP Contact Photos");
    }

    public static File getTagPhotosDir() {
        return mediaDir("YiP Tag Photos");
    }

    public static File getAddsDir() {
        return mediaDir("YiP Adds");
    }

    private static File mediaDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/YiP", name);
        dir.mkdirs();
        return dir;
    }

    /**
     * The file path behind a content uri (its MediaStore data column), a file uri or a plain path.
     * Null when a content uri has no such column.
     */
    public static String getFilePathFromUri(ContentResolver resolver, Uri uri) {
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            Cursor cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor == null) {
                return null;
            }
            String path = null;
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
            return path;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uploads the file behind uri (content uri, file uri or path) to the resource server, notes its
     * size in sizeByMongoId and returns the id the server gave it; null when the upload fails.
     */
    public static String uploadFileForId(String uri, ContentResolver resolver) {
        try {
            Uri fileUri = Uri.parse(uri);
            InputStream in;
            if (fileUri.getScheme() == null || "file".equalsIgnoreCase(fileUri.getScheme())) {
                in = new FileInputStream(fileUri.getPath());
            } else {
                in = resolver.openInputStream(fileUri);
            }
            String path = getFilePathFromUri(resolver, fileUri);
            String fileName = path != null ? new File(path).getName() : fileUri.getLastPathSegment();

            HttpURLConnection connection = (HttpURLConnection) new URL(ServerConfig.resourceUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("filename", fileName);
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();

            InputStream answerIn = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            while ((count = answerIn.read(buffer)) > 0) {
                answer.write(buffer, 0, count);
            }
            answerIn.close();
            JSONObject json = new JSONObject(answer.toString("UTF-8"));
            String id = json.getString("id");
            sizeByMongoId.put(id, json.getLong("size") / (1024d * 1024d));
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads resource fileId into destinationDir (YiP when null) under the name the server's
     * "filename" header gives, or fileId when it gives none; a name already taken there gets
     * fileId + "_" in front. Returns the file uri, or null when the download fails.
     */
    public static String downloadFile(String fileId, File destinationDir) {
        return download(fileId, destinationDir, null, null, null);
    }

    /**
     * As downloadFile(fileId, destinationDir), saved as fileName whatever the server names it; a
     * file already there is replaced.
     */
    public static String downloadFile(String fileId, File destinationDir, String fileName) {
        return download(fileId, destinationDir, fileName, null, null);
    }

    /**
     * As downloadFile(fileId, destinationDir), showing the percentage done on progressBar and in
     * the message's progress, both when given; at the end the message's text becomes "lURL" and
     * the file uri, the message is saved and the open conversation is read again.
     */
    public static String downloadFile(String fileId, File destinationDir, ProgressBar progressBar, ChatMessage message) {
        return download(fileId, destinationDir, null, progressBar, message);
    }

    private static String download(String fileId, File destinationDir, String fileName, ProgressBar progressBar,
            ChatMessage message) {
        try {
            File dir = destinationDir;
            if (dir == null) {
                dir = new File(Environment.getExternalStorageDirectory() + "/YiP");
            }
            if (!(dir.exists() || dir.mkdirs())) {
                System.err.println("failed to create directory");
                return null;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerConfig.resourceUrl + fileId).openConnection();
            InputStream in = connection.getInputStream();
            File file;
            if (fileName != null) {
                file = new File(dir, new File(fileName).getName());
            } else {
                String serverName = connection.getHeaderField("filename");
                if (serverName == null || serverName.length() == 0) {
                    serverName = fileId;
                }
                file = new File(dir, new File(serverName).getName());
                if (file.exists()) {
                    file = new File(dir, fileId + "_" + file.getName());
                }
            }
            FileOutputStream out = new FileOutputStream(file);
            int fileSize = connection.getContentLength();
            long total = 0;
            int count;
            byte[] buffer = new byte[1024];
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
                total += count;
                if (fileSize > 0) {
                    int progress = (int) (total * 100 / fileSize);
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                    if (message != null && progress != message.getProgress()) {
                        message.setProgress(progress);
                        MessageStore.getInstance().saveMessage(message);
                    }
                }
            }
            out.close();
            in.close();

            String uri = Uri.fromFile(file).toString();
            if (message != null) {
                message.setMessage("lURL" + uri);
                message.setProgress(100);
                MessageStore.getInstance().saveMessage(message);
                if (MConnManager.mainActivity != null) {
                    MConnManager.mainActivity.onChatMessageReceived(message);
                }
            }
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bitmap as name + ".png" in YiP Thumbnails, replacing any file of that name, and
     * returns its file uri; null when it cannot be written.
     */
    public static String saveBitmapToThumbsDir(Bitmap bitmap, String name) {
        try {
            File file = new File(mediaDir("YiP Thumbnails"), name + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return Uri.fromFile(file).toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the image file at a power-of-two reduction that keeps its smaller side at 1024
     * pixels or more, e.g. 4000x3000 at half size. Null when the file is not an image.
     */
    public static Bitmap decodeScaledBitmap(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int scale = 1;
        while (bounds.outWidth / (scale * 2) >= 1024 && bounds.outHeight / (scale * 2) >= 1024) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
