/*
 * Uploads a camera photo on a worker thread, then publishes it as a wall item. When the upload
 * returns an id, the content id and its recorded size are stored on the item first. The item is
 * published with content type 2, the value set last, and the fragment's adapter is passed so the
 * new item can reach the list.
 */
package com.galnetra.yip.fragments;

import android.net.Uri;

import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.utils.MediaFileUtils;

class CameraCaptureUploadThread extends Thread{
	final WallFragment wall;
	private final Uri uri;
	private final WallItem item;
	CameraCaptureUploadThread(final WallFragment wall,final Uri uri,final WallItem item){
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
		item.setContentType("2");
		WallDao.getInstance().publishItem(item, false, wall.adapter);
		
		
		
	}

}
