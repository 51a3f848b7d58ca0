/*
 * Uploads a video picked from the gallery on a worker thread. It adds the returned content id and
 * recorded size to the item when an id comes back, marks the item as content type 1 and publishes
 * it with the fragment's adapter.
 */
package com.galnetra.yip.fragments;

import android.net.Uri;

import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.utils.MediaFileUtils;

class VideoPickUploadThread extends Thread{
	final WallFragment wall;
	private final Uri uri;
	private final WallItem item;

	VideoPickUploadThread(final WallFragment wall,final Uri uri,final WallItem item){
		this.wall=wall;
		this.uri=uri;
		this.item=item;
	}
	@Override
	public void run() {
		String id =MediaFileUtils.uploadFileForId(uri.toString(),wall.getActivity().getContentResolver());
		
		if(id!=null){
			item.setContentId(id);
			item.setSizeOfMessage(MediaFileUtils.sizeByMongoId.get(id).toString());
		}
		
		item.setContentType("1");
		
		
		
		WallDao.getInstance().publishItem(item, false, wall.adapter);
		
		
		
	}

}
