/*
 * Builds each ad row from the owning fragment's shared adds list. It picks and decodes a
 * thumbnail, sets the punchline and shows the download button only while nothing is downloaded. It
 * also attaches a fresh download listener bound to the row's item and view.
 */
package com.galnetra.yip.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetra.yip.R;
import com.galnetra.yip.ads.AddItem;
import com.galnetra.yip.utils.MediaFileUtils;

import java.io.File;
import java.util.List;

class AddsListAdapter extends ArrayAdapter<AddItem> {

	final AddsListFragment owner;

	public AddsListAdapter(AddsListFragment owner, Context context, int resource, List<AddItem> objects) {
		super(context, resource, objects);
		this.owner = owner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = this.owner.inflater.inflate(R.layout.fragment_adds_list_item, parent, false);

		}
		// The item is read from owner.adds, the same list the fragment passed to the constructor,
		// so position indexes match the adapter's data.
		AddItem addItem = owner.adds.get(position);
		//Downloaded Adds thumbnail pathh
		ImageView thumbPhoto = (ImageView) convertView.findViewById(R.id.adds_list_item_image);
		String photoUri = addItem.getContentUri() != null && addItem.getContentUri().length() > 0 ? addItem.getContentUri() : addItem.getThumbnailUri();
		ImageView play = (ImageView) convertView.findViewById(R.id.imgPlayVideo);
		
		
		//If its video, display thumbnail from video
		if("video".equalsIgnoreCase(addItem.getContentType()) && addItem.getContentUri() != null && !"".equals(addItem.getContentUri())){
			Uri videoUri = Uri.parse(addItem.getContentUri());
			Bitmap thumb = ThumbnailUtils.createVideoThumbnail(new File(videoUri.getPath()).getAbsolutePath(), Thumbnails.MINI_KIND);
			thumbPhoto.setImageBitmap(thumb );
		}
		// Or else display thumbnail from image
		else if (photoUri != null && photoUri.length() > 0) {
			Uri newUri = Uri.parse(photoUri);
			// The play overlay is shown for video items that are not downloaded yet, whose
			// thumbnail image stands in for the video.
			if("video".equalsIgnoreCase(addItem.getContentType())){
				play.setVisibility(ImageView.VISIBLE);
			}else{
				play.setVisibility(ImageView.INVISIBLE);
			}
			
			if (newUri != null && !newUri.equals("")){
				// The stored value is a file URI string, so its path part is turned back into a
				// File before scaled decoding.
				thumbPhoto.setImageBitmap(MediaFileUtils.decodeScaledBitmap(new File(Uri.parse(photoUri).getPath())));
			}
			else{
				thumbPhoto.setImageBitmap(BitmapFactory.decodeResource(this.owner.activity.getResources(), R.drawable.no_contact_image));
			}
		}else {
			//Else display generic thumbnail
			thumbPhoto.setImageBitmap(BitmapFactory.decodeResource(this.owner.activity.getResources(), R.drawable.no_contact_image));
		}
		
		TextView addName = (TextView) convertView.findViewById(R.id.adds_list_item_punchline);
        addName.setText(addItem.getPunchline());

        Button downloadBtn = (Button) convertView.findViewById(R.id.adds_list_item_download_btn);
        // Null and empty content URI both mean not downloaded, matching the check in the download
        // listener.
        if(addItem.getContentUri() == null || "".equals(addItem.getContentUri())){
        	downloadBtn.setVisibility(View.VISIBLE);
        }else{
        	downloadBtn.setVisibility(View.INVISIBLE);
        }
		// A new listener is set on every bind, so a recycled row always downloads the item it now
		// shows.
		downloadBtn.setOnClickListener(new AddsDownloadClickListener(owner, addItem, convertView));
		return convertView;
		
	}
	
}
