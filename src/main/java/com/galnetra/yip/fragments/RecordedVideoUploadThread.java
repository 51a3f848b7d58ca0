package com.galnetra.yip.fragments;

import android.net.Uri;

import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.utils.MediaFileUtils;

import java.util.Map;

/**
 * Uploads a recorded video and stores it as content type 1 through upsertItem with true. The other
 * uploads use publishItem with the adapter instead. The fragment is reached through the listener.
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
		Map<String, Object> params =MediaFileUtils.uploadFile(uri.toString(),listener.wall.i().getContentResolver(),"0");
		if(params!=null){
			item.setMongoId(params.get("mongoid").toString());
			item.setSizeOfMessage(params.get("size").toString());
		}
		item.setContentType("1");
		WallDao.getInstance().upsertItem(item, true);
	}

}
