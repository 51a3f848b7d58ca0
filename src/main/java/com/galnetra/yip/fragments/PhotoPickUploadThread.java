/*
 * Uploads a photo picked from the gallery on a worker thread. It stores the returned content id
 * and its recorded size on the item, marks the item as content type 2 and publishes it with the
 * fragment's adapter.
 */
package com.galnetra.yip.fragments;

import android.net.Uri;

import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.utils.MediaFileUtils;

class PhotoPickUploadThread extends Thread{
final WallFragment wall;
	private final Uri uri;
	private final WallItem item;
	
	PhotoPickUploadThread(final WallFragment wall,final Uri uri,final WallItem item){
		this.wall=wall;
		this.uri=uri;
		this.item=item;
	}
	
	@Override
	public void run() {
		String id =MediaFileUtils.uploadFileForId(uri.toString(),wall.getActivity().getContentResolver());
		// When no id comes back, the item is still published, just without a content id or size.
		if(id!=null){
			item.setContentId(id);
			item.setSizeOfMessage(MediaFileUtils.sizeByMongoId.get(id).toString());
		}
		
		
		System.out.println("Size passed//////////////// "+item.getSizeOfMessage());
		item.setContentType("2");
		WallDao.getInstance().publishItem(item, false, wall.adapter);
		
		
	}
	
}
