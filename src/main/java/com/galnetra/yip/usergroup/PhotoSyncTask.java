/*
 * Downloads each photo queued in the manager's pendingPhotoUpdates on a background thread and
 * turns it into a 60 by 60 thumbnail. It stores the thumbnail URI on the matching group and on its
 * checked contact entry, then redraws the main list adapter on the UI thread. doInBackground hands
 * the work to updatePhotos, and onPostExecute hands it to refreshUi. The shared queue is cleared
 * only after a pass that ends without an exception.
 */
package com.galnetra.yip.usergroup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Process;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.ui.contacts.ContactEntry;
import com.galnetra.yip.utils.MediaFileUtils;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PhotoSyncTask extends AsyncTask<Void,Void,Void>{

	/**
	 * Supplies both the shared pending queue and the application context used to resolve content
	 * URIs.
	 */
	final private UserGroupManager manager;
    PhotoSyncTask(UserGroupManager manager){
    	this.manager = manager;
    }   
    
    @Override
    protected Void doInBackground(Void... args){
        return this.updatePhotos(args);
    }    
    
    @Override
    protected void onPostExecute(Void result){
        this.refreshUi(result);
    }
    
	/**
	 * Runs on the main thread after updatePhotos finishes. The adapter refresh is still posted
	 * through runOnUiThread, and it is skipped when the main activity or the adapter is absent.
	 */
	protected void refreshUi(final Void result) {
	    super.onPostExecute(result);
	    final YipApp app = YipApp.getInstance();
        if(YipApp.getMainActivity() != null
        		&& app.getMainAdapter() != null) {
        	MConnManager.mainActivity.runOnUiThread(new Runnable() {
        		public void run() {
        			app.getMainAdapter().notifyDataSetChanged();
        		}
        	});
        }
	}    
	
	protected Void updatePhotos(Void...params){
        // Lowers this worker thread's priority so downloading and decoding compete less with the
        // UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // The contact entries are read once, before the loop, and each queued map is matched
        // against this same list after its group is saved.
        List<ContactEntry> contacts = ((YipApp)manager.appContext).getEntries();
        try {
        	if(this.manager.pendingPhotoUpdates != null) {
        		Iterator<Map<String,String>> i = this.manager.pendingPhotoUpdates.iterator();
        		while(i.hasNext()) {
        			Map<String,String> map = i.next();
                    // The photo id is both the download source and the saved file name. A null or
                    // empty result skips decoding, but the group is still saved and the entry
                    // still gets that value as its photo URI.
                    String filename=MediaFileUtils.downloadFile(map.get("oyephotoid"), 
                    		MediaFileUtils.getContactPhotosDir(),
                    		map.get("oyephotoid"));
                    UserGroup group = UserGroupManager.getInstance().findGroupByOyeId(
                    		map.get("oyegroupid"));
                    // A group no longer stored here has nothing to update.
                    if(group == null) continue;
                    String thumburi=null;
                    if(group != null && filename != null && !"".equals(filename)){
                    	String file = MediaFileUtils.getFilePathFromUri(manager.appContext.getContentResolver(), 
                    			Uri.parse(filename));
                    	// Decoding first tries the resolved file path, and reads the content URI
                    	// as a stream only when that gives no bitmap.
                    	Bitmap bitmap = BitmapFactory.decodeFile(file);
                        if(bitmap==null){
                            InputStream in=manager.appContext.getContentResolver().openInputStream(Uri.parse(filename));
                            bitmap=BitmapFactory.decodeStream(in);
                            in.close();
                        }
                        if(bitmap!=null){
                        	// The photo id is stored only when decoding succeeds, so a download
                        	// that cannot be decoded leaves the group's previous id in place.
                        	group.setOyePhotoId(map.get("oyephotoid"));
                         // scale the image to be thumbnail size
                        	Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 60, 60);
                            if(thumbnail!=null){    
                            	String shortname = group.getGroupName();
                            	if(shortname == null) shortname = "";
                            	// The thumbnail name joins the group name, or an empty string when
                            	// it is null, with the local id. For example, group "Team" with id
                            	// 7 is saved as "Team7".
                            	thumburi = MediaFileUtils.saveBitmapToThumbsDir(
                            		thumbnail, shortname + group.getId());
                            	group.setPhotoThumbnailUri(thumburi);
                            }
                        }
                    }
                    // save to db. do not sync
                    UserGroupManager.getInstance().saveGroupAndSync(group, false);
                    
                    // now also update the contacts group entry with the new photo path
                    Iterator<ContactEntry> ent = contacts.iterator();
                    while(ent.hasNext()) {
                    	ContactEntry entry = ent.next();
                    	// Only a checked entry whose contact id equals the group's local id is
                    	// updated, and the search stops at the first match.
                    	if(entry.isChecked() && entry.getContactId() == group.getId()) {
                    		if(thumburi != null)
                				entry.setPhotoUri(thumburi); // default to thumbnail            			
                			else	
                				entry.setPhotoUri(filename); // fall back to the downloaded file
                    		break;
                    	}
                    }
        		}
        		// clear pending list
        		this.manager.pendingPhotoUpdates.clear();
            }
            return null;
        }
        catch (Exception e){
            // An exception at any step ends the whole pass. Later maps are not processed and the
            // clear above is skipped, so every entry stays queued for the next task.
            e.printStackTrace();
            return null;
        }
    }
}
