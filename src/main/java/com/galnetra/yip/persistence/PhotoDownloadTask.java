/*
 * Runs on a background thread. For each queued photo it fetches the file, attaches its uri and a
 * 60 by 60 thumbnail to the queued TagMaster, and stores that tag again. It reads the
 * package-visible appContext and photoUpdates of TagMasterRepository, so the context must be set
 * and syncTags must have filled the queue before execute is called. Any exception stops the loop
 * and prints its trace. In that case the queue is not cleared, and entries already handled stay in
 * it.
 */
package com.galnetra.yip.persistence;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;

import com.galnetra.yip.YipApp;
import com.galnetra.yip.utils.MediaFileUtils;

import java.io.InputStream;
import java.util.Map;

class PhotoDownloadTask extends AsyncTask<Void, Void, Void> {

    final TagMasterRepository repository;

    PhotoDownloadTask(TagMasterRepository repository) {
        this.repository = repository;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        YipApp app = (YipApp) TagMasterRepository.appContext;
        app.getEntries();

        try {
            if (this.repository.photoUpdates != null) {
                for (Map<String, Object> photoUpdate : this.repository.photoUpdates) {
                    // The photo id serves as both the download source and the file name. A null or
                    // empty path skips decoding but still reaches the save below.
                    String path = MediaFileUtils.downloadFile((String) photoUpdate.get("oyephotoid"), MediaFileUtils.getTagPhotosDir(), (String) photoUpdate.get("oyephotoid"));

                    TagMaster tagMaster = (TagMaster) photoUpdate.get("taggroup");

                    if (tagMaster != null && path != null && !"".equals(path)) {

                        String filePath = MediaFileUtils.getFilePathFromUri(TagMasterRepository.appContext.getContentResolver(), Uri.parse(path));
                        Bitmap original = BitmapFactory.decodeFile(filePath);

                        // When the resolved file path gives no bitmap, the same uri is opened as a
                        // stream through the content resolver instead.
                        if (original == null) {
                            InputStream in = TagMasterRepository.appContext.getContentResolver().openInputStream(Uri.parse(path));
                            original = BitmapFactory.decodeStream(in);
                            in.close();
                        }

                        if (original != null) {
                            tagMaster.setOyePhotoId((String) photoUpdate.get("oyephotoid"));
                            tagMaster.setPhotoUri(path);
                            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(original, 60, 60);
                            if (thumbnail != null) {
                                // The thumbnail name is the tag name, or "" when null, followed by
                                // the id, so tag "news" with id 7 is saved as "news7".
                                String filename = tagMaster.getTagName();
                                if (filename == null) {
                                    filename = "";
                                }

                                filename += tagMaster.getId();

                                String thumbPath = MediaFileUtils.saveBitmapToThumbsDir(thumbnail, filename);
                                tagMaster.setPhotoThumbnailUri(thumbPath);

                            }

                        }

                    }
                    // syncTags has already saved this same object, so its id is above zero and
                    // this save updates that row, even when the download or decode failed.
                    TagMasterRepository.getInstance().save(tagMaster);

                }

                this.repository.photoUpdates.clear();
            }
        } catch (Exception downloadErrors) {
            downloadErrors.printStackTrace();
        }

        return null;
    }

}
