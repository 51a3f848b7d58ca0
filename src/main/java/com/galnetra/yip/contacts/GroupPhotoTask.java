/*
 * Downloads the group photos queued in ContactManager.pendingGroupPhotos on a background thread.
 * For each known group it stores the photo id and a 60x60 thumbnail, saves the group through
 * UserGroupManager without syncing, and updates the checked list entry for that group.
 * doInBackground and onPostExecute forward to doSavePhotos and onPhotosSaved, and both of those
 * post a main adapter refresh to the UI thread. The queue is cleared only after all entries are
 * handled.
 */
package com.galnetra.yip.contacts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.usergroup.UserGroupManager;
import com.galnetra.yip.ui.contacts.ContactEntry;
import com.galnetra.yip.utils.MediaFileUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

class GroupPhotoTask extends AsyncTask<Void, Void, Void> {
  final ContactManager owner;

  GroupPhotoTask(ContactManager owner) {
    this.owner = owner;
  }

  protected void onPhotosSaved(Void result) {
    super.onPostExecute(result);
    YipApp app = YipApp.getInstance();
    if (YipApp.getMainActivity() != null &&
        app.getMainAdapter() != null) {
      MConnManager.mainActivity.runOnUiThread(new GroupPhotoRefreshRunnable(this));
    }

  }

  protected Void doSavePhotos(Void... args) {
    // Lowers the worker thread's priority so downloads compete less with the UI thread.
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

    List<ContactEntry> entryList = ((YipApp) ContactManager.context).getEntries();
    try {
      if (owner.pendingGroupPhotos != null) {
        for (Map<String, String> map : owner.pendingGroupPhotos) {
          String uri = MediaFileUtils.downloadFile(map.get("oyephotoid"), 
              MediaFileUtils.getContactPhotosDir(), map.get("oyephotoid"));
          String path = null;
          // A group id that is empty or not in the session skips the entry, including the save and
          // the list update.
          UserGroup group = owner.findGroupById(map.get("oyegroupid"));
          if (group != null) {
            if (uri != null && !"".equals(uri)) {
            	String filePath = MediaFileUtils.getFilePathFromUri(ContactManager.context.getContentResolver(), Uri.parse(uri));
              Bitmap bitmap = BitmapFactory.decodeFile(filePath);
              if (bitmap == null) {
              	InputStream input = ContactManager.context.getContentResolver().openInputStream(Uri.parse(uri));
              	bitmap = BitmapFactory.decodeStream(input);
              	input.close();
              }
              // The photo id and thumbnail change only when the download decodes; otherwise the
              // group keeps its previous values.
              if (bitmap != null) {
                group.setOyePhotoId(map.get("oyephotoid"));
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 
                    60, 60);
                if (thumbnail != null) {
                	String title = group.getGroupName();
                	if (title == null) {
                		title = "";
                	}
                  // Named group name + getId, with a null name taken as "".
                  // setPhotoThumbnailUri holds the thumbnail path.
                  path = MediaFileUtils.saveBitmapToThumbsDir(thumbnail, title + group.getId());
                  group.setPhotoThumbnailUri(path);
                } 
              }
            }
            // The group is saved with sync false whether or not a photo was stored.
            UserGroupManager.getInstance().saveGroupAndSync(group, false);

            // Only a checked entry whose contact id equals getId is updated. It gets the
            // thumbnail path, or the raw uri when none was made.
            for (ContactEntry entry : entryList) {
              if (entry.isChecked() && entry.getContactId() ==
                  group.getId()) {
                if (path != null) {
                  entry.setPhotoUri(path);
                } else {
                  entry.setPhotoUri(uri);
                }
                break;
              }
            }
          }
        }
        // Entries are cleared only when no exception escaped the loop above.
        owner.pendingGroupPhotos.clear();


        MConnManager.mainActivity.runOnUiThread(new GroupPhotoDoneRunnable(this));


        }
    } catch (Exception e) {
      e.printStackTrace();

    }
    return null;
  }

  protected Void doInBackground(Void... args) {

    return doSavePhotos(args);

  }

  protected void onPostExecute(Void result) {

    onPhotosSaved(result);

  }
}
