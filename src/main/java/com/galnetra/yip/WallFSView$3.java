package com.galnetra.yip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * Opens the item's URL as a local video file. This happens only when the content type is the word
 * "video" in any case, so numeric types such as "1" never match.
 */
class WallFSView$3 implements View.OnClickListener {
	final WallFSView this$0;
	private final Activity activity;

	WallFSView$3(WallFSView paramWallFSView, Activity paramActivity)
	{
		this.this$0 = paramWallFSView;
	this.activity = paramActivity;
	}
	@Override
	public void onClick(View paramView)
	{
		String str = this.this$0.item.getUrl();
		if ("video".equalsIgnoreCase(this.this$0.item.getContentType())) {
			try
			{
				// Only the path part of the URL is opened as a file URI. Any failure is printed
				// and the tap is ignored.
				Uri localUri = Uri.parse(str);
				File localFile = new File(localUri.getPath());
				Intent localIntent = new Intent("android.intent.action.VIEW");
				localIntent.setDataAndType(Uri.fromFile(localFile), "video/*");
				this.activity.startActivity(localIntent);
			}
			catch (Exception localException)
			{
				System.out.println(localException);
			}
		}
	}
}
