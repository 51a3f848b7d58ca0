/*
 * Downloads the photos queued in ContactManager.pendingContactPhotos on a background thread. For
 * each one it sets the contact's and kind's photo fields, saves the contact, and points the
 * matching list entry at the new image. doInBackground forwards to doSavePhotos, and onPostExecute
 * forwards to onPhotosSaved. The end of doSavePhotos and onPhotosSaved each post a main adapter
 * refresh to the UI thread. The queue is cleared only after the whole loop finishes, so an
 * exception leaves every entry queued.
 */
package com.galnetra.yip.contacts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.ui.contacts.ContactEntry;
import com.galnetra.yip.utils.MediaFileUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

class ContactPhotoTask extends AsyncTask<Void, Void, Void> {
  final ContactManager owner;

  ContactPhotoTask(ContactManager owner) {
    this.owner = owner;
  }

  /**
   * Runs on the UI thread after the background work; the refresh goes through
   * MConnManager.mainActivity only when YipApp reports both a main activity and an adapter.
   */
  protected void onPhotosSaved(Void result) {
    super.onPostExecute(result);
    YipApp app = YipApp.getInstance();
    if (YipApp.getMainActivity() != null &&
        app.getMainAdapter() != null) {
      MConnManager.mainActivity.runOnUiThread(new ContactPhotoRefreshRunnable(this));
    }

  }

  protected Void doSavePhotos(Void... args) {
    // Lowers the worker thread's priority so downloads compete less with the UI thread.
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

    List<ContactEntry> entryList = ((YipApp) ContactManager.context).getEntries();
    try {
      if (owner.pendingContactPhotos != null) {
        for (Map<String, String> map : owner.pendingContactPhotos) {
          // The photo id is passed to downloadFile. A null or empty result leaves the contact's
          // photo unchanged, but the kind below is still updated.
          String uri = 
              MediaFileUtils.downloadFile(map.get("oyephotoid"), null);
          String path = null;
          // The contact is found by the queued address, through the session cache or a fresh load.
          Contact contact = owner.findContactByAddress(map.get("addressornumber"));
          if (contact != null) {
            if (uri != null && !"".equals(uri)) {
              Log.w("Yip", "uri " + uri);
              String filePath = MediaFileUtils.getFilePathFromUri(
                  ContactManager.context.getContentResolver(), 
                  Uri.parse(uri));
              Bitmap bitmap = BitmapFactory.decodeFile(filePath);
              if (bitmap == null) {
                InputStream input = 
                    ContactManager.context.getContentResolver().openInputStream(Uri.parse(uri));
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
              }
              if (bitmap != null) {
                // Set only when the download decodes. photoFromProfile marks the photo as from the profile,
                // and oyePhotoId takes the photo id.
                contact.setPhotoUri(uri);
                contact.setPhotoFromProfile(true);
                contact.setOyePhotoId(map.get("oyephotoid"));
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 
                    60, 60);
                if (thumbnail != null) {
                  String title = contact.getFullName();
                  if (title == null) {
                    title = "";
                  }
                  path = MediaFileUtils.saveBitmapToThumbsDir(thumbnail, title + contact.getOsContactId());
                  contact.setPhotoThumbnailUri(path);
                } 
              }
              System.gc();
            } 
            // The kind is updated whether or not the photo decoded, so its photoUri may be empty and
            // its photoThumbnailUri null.
            ContactNumber kind = owner.findContactKindByAddress(map.get("addressornumber"));
            kind.setPhotoUri(uri);
            kind.setPhotoFromProfile(true);
            kind.setPhotoThumbnailUri(path);
            kind.setOyePhotoId(map.get("oyephotoid"));
            // Because the kind is now photoFromProfile, saveContact also keeps the contact photoFromProfile.
            owner.saveContact(contact);
          }

          // The entry whose getThumbnailPath equals the queued address gets the thumbnail path, or
          // the downloaded uri when no thumbnail was made; only the first match changes.
          for (ContactEntry entry : entryList) {
            if (entry.getThumbnailPath().equals(map.get("addressornumber"))) {
              if (path != null) {
                entry.setPhotoUri(path);
              } else {
                entry.setPhotoUri(uri);
              }
              break;
            }
          }
        }
        // Clearing after the loop drops every entry handled in this run, along with any added
        // while it ran.
        owner.pendingContactPhotos.clear();

        if (MConnManager.mainActivity != null) {
          MConnManager.mainActivity.runOnUiThread(new ContactPhotoDoneRunnable(this));
        }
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
