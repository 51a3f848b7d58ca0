package com.galnetra.yip.fragments;

import android.net.Uri;

import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.utils.MediaFileUtils;

/**
 * Uploads a recorded video and publishes it as content type 1, like the other uploads. The fragment
 * is reached through the listener.
 */
class RecordedVideoUploadThread extends Thread{
	final ShareVideoConfirmListener listener;
	private final Uri uri;
	private final WallItem item;
	RecordedVideoUploadThread(final ShareVideoConfirmListener listener,final Uri uri,final WallItem item){
		this.listener=listener;
		this.uri=uri;
		this.item=item;
	}
	@Override
	public void run() {
		String id =MediaFileUtils.uploadFileForId(uri.toString(),listener.wall.getActivity().getContentResolver());
		if(id!=null){
			item.setContentId(id);
			item.setSizeOfMessage(MediaFileUtils.sizeByMongoId.get(id).toString());
		}
		item.setContentType("1");
		WallDao.getInstance().publishItem(item, false, listener.wall.adapter);
	}

}
