/*
 * Serves as the Yes button of the recorded-video prompt. It starts a RecordedVideoUploadThread
 * with the captured uri and item, so the upload runs off the main thread.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;
import android.net.Uri;

import com.galnetra.yip.data.wall.WallItem;

class ShareVideoConfirmListener implements android.content.DialogInterface.OnClickListener{
final WallFragment wall;
	private final Uri uri;
	private final WallItem item;
	
	ShareVideoConfirmListener(final WallFragment wall,final Uri uri,final WallItem item){
		this.wall=wall;
		this.uri=uri;
		this.item=item;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		new RecordedVideoUploadThread(this,uri,item).start();
		
	}

}
