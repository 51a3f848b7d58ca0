package com.galnetra.yip;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.syverio.messaging.MConnManager;

import java.io.File;

class WallFSView$2 implements View.OnClickListener {
	final WallFSView this$0;
	private final String uri;
	private final String videoUri;

	WallFSView$2(WallFSView paramWallFSView, String paramUri, String paramVideoUri)
	{
		this.this$0 = paramWallFSView;
		this.uri = paramUri;
		this.videoUri = paramVideoUri;
	}
	@Override
	public void onClick(View paramView)
	{
		this.this$0.playButton.setVisibility(8);
		new File(Environment.getExternalStorageDirectory() + "/YiP", "Videos");
		System.out.println("URI------ " + this.uri);
		// With no video URL, the tap only hides the button.
		if (this.videoUri != null)
		{
			Intent localIntent = new Intent("android.intent.action.VIEW");
			localIntent.setDataAndType(Uri.parse(this.videoUri), "video/*");
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MConnManager.getAppContext().startActivity(localIntent);
		}
	}
}
