/*
 * Handles an incoming push intent: it fetches an optional zip attachment in the background, then
 * stores a wall item and posts a notification from onPostExecute. doInBackground opens the
 * intent's "url" extra (content, file, http or https) and unpacks it into a cache folder, unless
 * an "isYIP" extra is present. handleLaunch builds a time-based tag. It then either saves each
 * object of a "TVNEWS" JSON array, or parses the "aps" JSON, saves one item and shows a
 * notification. The fields launchIntent, extras, stream and tag carry state between these steps,
 * so downloadAttachment must run before handleLaunch.
 */
package com.syverio.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.MainActivity;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.data.wall.NewsDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.persistence.TagMaster;
import com.galnetra.yip.persistence.TagMasterRepository;
import com.galnetra.yip.utils.StringUtils;
import com.galnetra.yip.utils.StringUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationTask extends AsyncTask{

	/**
	 * alert and sound are filled from the "aps" JSON; tag is both the saved item's id and the
	 * notification tag.
	 */
	String alert;
	String sound;
	String tag;
	boolean fromNews = false;
	
	private NotificationManager notificationManager;
	Intent notificationIntent; 
	Bundle extras;
	
	private Context context = YipApp.getInstance();
	/**
	 * Set by downloadAttachment when the attachment opens; handleLaunch closes it if it is still
	 * set.
	 */
	private InputStream stream;
	/**
	 * Holds the intent given to execute; handleLaunch, saveMessage and showNotification all read
	 * their extras from it.
	 */
	private Intent launchIntent;
	
	/**
	 * Static, so it is shared by every task in the process. It is incremented before each
	 * notification, so the first one posted uses 238.
	 */
	public static int notificationId = 237;
	
	@Override
	protected Object doInBackground(Object... params) {
		
		// params[0] must be an Intent, or the cast throws.
		return downloadAttachment((Intent)params[0]);
	
	}
	
	@Override
	protected void onPostExecute(Object object) {
		
		// The path is null when nothing was downloaded, and handleLaunch still runs in that case.
		String filePath = (String)object;
		handleLaunch(filePath);
	
	}
	
	protected String downloadAttachment(Intent... params) {
		
		String filePath = null;
		
		Uri uri = null;
		
		// Only the first intent is used.
		launchIntent = params[0];
		
		if(launchIntent != null){
						
			extras = launchIntent.getExtras();
			
			if(!extras.isEmpty()){
				
				Object url = extras.get("url");
			
				Object isYip = extras.get("isYIP");
			
				// Any "isYIP" extra, whatever its value, skips the download and returns a null
				// path.
				if(isYip != null){
				
					return filePath;
			
				}
				
				if(url != null){
				
					// A url extra that is null or empty leaves uri null, so nothing is opened.
					if(!StringUtils2.isEmpty(url.toString())){
					
						uri = Uri.parse(url.toString());
				
					}
			
				}
			
			}
		
		}
		
		if(uri != null){
			
			String scheme = uri.getScheme();
			
			if (scheme != null) {
	            // Content and file URIs are opened through the ContentResolver, and http(s)
	            // through URLConnection. An open error is printed and leaves stream unset.
	            if ("content".equals(scheme)) {
	            	try {
	                    stream = context.getContentResolver().openInputStream(uri);
	                } catch (FileNotFoundException e) {
	                    e.printStackTrace();
	                }
	            } else {
	            	if(scheme.equals("http") || scheme.equals("https")){
	            		try {
	            			URL url = new URL(uri.toString());
	            			stream = url.openConnection().getInputStream();
	            		} catch (MalformedURLException e1) {
	            			e1.printStackTrace();
	            		} catch (Exception e1) {
	            			e1.printStackTrace();
	            		}
	            	}else if ("file".equals(scheme)){
	            		try {
	                        stream = context.getContentResolver().openInputStream(uri);
	                    } catch (FileNotFoundException e) {
	                        e.printStackTrace();
	                    }
	            	}
	                
	               
	            }
	            // the stream stays null when the scheme is unsupported or opening failed
	            if (stream != null) {
	            	try {
	            		// The stream is read as a zip archive, and the returned folder's path
	            		// becomes the task's result. If extraction throws, the close below is
	            		// skipped and the field stays set for handleLaunch to close.
	            		File file = new ZipExtractor(context).extractZip(stream);
	            		stream.close();
	            		filePath = file.getPath();
	            	} catch (IOException e) {
	            		e.printStackTrace();
	            	}
	            }
	           
			}
			
		}
		
		return filePath;
		
	}
	
	protected void handleLaunch(String filePath){
		try {
            // Closes the attachment stream here as well, covering the case where extraction threw
            // before its own close.
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hh = calendar.get(Calendar.HOUR_OF_DAY); 
		int mm = calendar.get(Calendar.MINUTE);
		int ss = calendar.get(Calendar.SECOND);
		int ms = calendar.get(Calendar.MILLISECOND);
		StringBuilder builder = new StringBuilder(500);
		// Fields are appended unpadded and with no separator, and the minute appears twice;
		// Calendar months are zero-based. For example, month 1 with day 12 and month 11 with day 2
		// both contribute "112".
		builder.append(year).append(month).append(day).append(hh).append(mm).append(mm).append(ss).append(ms);
		tag = builder.toString();
		Intent received = launchIntent;
		String tvNews = received.getExtras().getString("TVNEWS");
		// The TVNEWS path saves each array object as a news item and returns without showing a
		// notification. A parse error is printed and the method ends, also without a notification.
		if(tvNews != null){
			try {
				JSONArray array = new JSONArray(tvNews);
				fromNews = true;
				for(int i = 0; i < array.length(); i++){
					// each item of the array is its own row
					tag = builder.toString() + "-" + i;
					this.saveMessage(null,array.getJSONObject(i));
				}
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			String aps = received.getExtras().getString("aps");
			String fromYIP = received.getExtras().getString("isYIP");
			JSONObject payload = null;
			try {

				// A missing or empty "aps" ends here, before anything is saved or shown.
				if (!StringUtils.isNotEmpty(aps)) {
					return;
				}

				payload = new JSONObject(aps);
				if(payload.has("alert")){
					alert = payload.getString("alert");
				}
				if(payload.has("sound")){
					sound = payload.getString("sound");
					if(sound != null){
						// Sound names are normalized before the URI lookup, e.g. "Chime.WAV"
						// becomes "chime.wav" and then "chime".
						sound = sound.toLowerCase();
						sound = sound.replace(".wma", "");
						sound = sound.replace(".wav", "");
						sound = sound.replace(".caf", "");
					};
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// With a null path this saves an item built from the intent's extras; with a path it
			// saves a content-type "5" item pointing at the unpacked folder.
			this.saveMessage(filePath,null);
			this.showNotification(launchIntent, alert, sound, fromYIP);
		}
		
	}
	
	/**
	 * Saves one wall item under the current tag. A non-null path takes priority. Otherwise fields
	 * come from newsObject, or from launchIntent's extras when newsObject is null. Either way the
	 * item is upserted, and the wall list refreshes if the main activity and its wall exist.
	 */
	private void saveMessage(String aWallItemUri,JSONObject newsObject){

		if(aWallItemUri != null){
			
			WallItem item = new WallItem();
			
			item.setWallItemId(tag);
			
			item.setContentType("5");
			
			item.setLocalUri(aWallItemUri);
			
			item.setUploadedOn(new Date());
			
			NewsDao.getInstance().upsertItem(item);
			
			try {
				// The static main activity reference may be null when no screen is open. Errors
				// during the refresh are only printed, so the upsert above stands.
				if (MConnManager.mainActivity != null && MConnManager.mainActivity.wall != null) {
					MConnManager.mainActivity.wall.adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
						
		}else{
			
			// Defaults are empty strings. Each getString throws on a missing key and is caught
			// separately, so one absent key does not drop the others.
			String subject = "",desc ="",photoResourceId = "",
					category = "",contentType = "",url = "",thumbnailResourceId= "",client= "";
			
			WallItem item = new WallItem();
			
			if(newsObject != null){
			
				try {
					subject = newsObject.getString("subject");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					desc = newsObject.getString("desc");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					photoResourceId = newsObject.getString("photoResourceId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					category = newsObject.getString("category");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					contentType = newsObject.getString("contentType");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					url = newsObject.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					thumbnailResourceId = newsObject.getString("thumbnailResourceID");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					client = newsObject.getString("client");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String scheduleDate = "";
				try {
					scheduleDate = newsObject.getString("scheduleDate");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				
				// Unlike the JSON branch, a missing extra yields null here rather than an empty
				// string. Note the key spelling "thumbnailResourceID".
				subject = launchIntent.getExtras().getString("subject");
				desc = launchIntent.getExtras().getString("desc");
				photoResourceId = launchIntent.getExtras().getString("photoResourceId");
				category = launchIntent.getExtras().getString("category");
				contentType = launchIntent.getExtras().getString("contentType");
				url = launchIntent.getExtras().getString("url");
				thumbnailResourceId = launchIntent.getExtras().getString("thumbnailResourceID");
				client = launchIntent.getExtras().getString("client");
				
			}
			
			item.setWallItemId(tag);
			
			item.setContentType(contentType);
			
			item.setSubject(subject);
			
			item.setDescription(desc);
			
			item.setUrl(url);
			
			item.setThumbnailUri(thumbnailResourceId);
			
			item.setContentId(photoResourceId);
			
			item.setUploadedOn(new Date());
			
			item.setExtraData(client);
			
			NewsDao.getInstance().upsertItem(item);
			
			try {
				
				if (MConnManager.mainActivity != null && MConnManager.mainActivity.wall != null) {
					MConnManager.mainActivity.wall.adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
			
	}
	
	/**
	 * Posts a notification that reopens MainActivity with the push's extras. The title is the app
	 * label, or "News" when an isYip value is present.
	 */
	private void showNotification(Intent received,String message,String soundName,String isYip){
	    
	  try {
	   String appName = this.getAppName();
	   String title = appName;
	   if(isYip != null){
		   title = "News";
	   }
	   // The incremented id also serves as the PendingIntent request code. FLAG_UPDATE_CURRENT
	   // therefore cannot overwrite the extras of another notification's pending intent.
	   notificationId++;
	   notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	   notificationIntent = new Intent(context,MainActivity.class);
	   notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	   notificationIntent.putExtra("NotificationString", "GCM");
	   // Copies the incoming extras so MainActivity gets the full payload plus
	   // "NotificationString".
	   notificationIntent.putExtras(extras);
	   notificationIntent.setClass(context, MainActivity.class);
	   notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	   PendingIntent intent =  PendingIntent.getActivity(context, notificationId, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
	   
	   NotificationCompat.Builder builder = null;
	   
	   // Before KITKAT_WATCH no large icon is set; from that level on the launcher icon is used.
	   if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH){
		   
		   builder = new NotificationCompat.Builder(context)
	      .setSmallIcon(R.drawable.ic_launcher)
	      .setWhen(System.currentTimeMillis())
	      .setContentTitle(title)
	      .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
	      .setTicker(appName)
	      .setContentText(message)
	      .setAutoCancel(true);
	      
	   }else{
		   
		   Bitmap bm = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher);
		   builder = new NotificationCompat.Builder(context)
	      .setSmallIcon(R.drawable.ic_launcher)
	      .setLargeIcon(bm)
	      .setWhen(System.currentTimeMillis())
	      .setContentTitle(title)
	      .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
	      .setTicker(appName)
	      .setContentText(message)
	      .setAutoCancel(true);
		   
	   }
	   
	   // A TagMaster whose company id matches the "client" extra, ignoring case, supplies its
	   // thumbnail as the large icon. A failed load is printed and leaves the previous icon; with
	   // several matches, the last successful load wins.
	   String companyId = received.getExtras().getString("client");
	   if(StringUtils.isNotEmpty(companyId)){
		   for (TagMaster t : TagMasterRepository.getInstance().getAll()) {
				   if(StringUtils.isNotEmpty(t.getTagCompanyId())){
					   if(t.getTagCompanyId().equalsIgnoreCase(received.getExtras().getString("client"))){
						   try {
							   builder.setLargeIcon(MediaStore.Images.Media.getBitmap(context.getContentResolver(),Uri.parse(t.getPhotoThumbnailUri())));
						   } catch (Exception e) {
							   e.printStackTrace();
						   }
					   }
				   }
		   }
	   }
	   builder.setContentIntent(intent);
	   Notification notification = builder.build();
	   // The pair of tag and id identifies this notification to the NotificationManager.
	   notificationManager.notify(tag,notificationId, notification);
	   // The sound plays through a Ringtone, apart from the notification, and only when
	   // getSoundUri returns a URI.
	   Uri soundUri = YipApp.getInstance().getSoundUri(soundName);
	   if(soundUri != null){
		   Ringtone r = RingtoneManager.getRingtone(context, soundUri);
		   r.play();
	   }
	  } catch (Exception e) {
	   e.printStackTrace();
	  }
	 }
	 
	 private String getAppName(){
		 PackageManager packageManager = context.getPackageManager();
		 ApplicationInfo info = context.getApplicationInfo();
		 String targetAppName = (String) packageManager.getApplicationLabel(info);
		 return targetAppName;
		 
	 }
	
}
