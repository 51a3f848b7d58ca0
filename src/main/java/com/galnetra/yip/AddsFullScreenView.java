package com.galnetra.yip;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.galnetra.yip.ads.AddItem;
import com.galnetra.yip.ads.AddsRepository;
import com.galnetra.yip.utils.MediaFileUtils;

import java.io.File;

/**
 * Shows a downloaded ad full screen. AddsListFragment passes the ad's row id as "addId" (and its
 * list "position"); a video ad plays, any other is shown as an image.
 */
public class AddsFullScreenView extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adds_full_screen_view);
		long addId = getIntent().getLongExtra("addId", -1);
		for (AddItem addItem : AddsRepository.getInstance().getAll()) {
			if (addItem.getId() == addId) {
				Uri contentUri = Uri.parse(addItem.getContentUri());
				if ("video".equalsIgnoreCase(addItem.getContentType())) {
					VideoView video = (VideoView) findViewById(R.id.adds_full_screen_video);
					video.setVisibility(View.VISIBLE);
					video.setVideoURI(contentUri);
					video.start();
				} else {
					((ImageView) findViewById(R.id.adds_full_screen_image)).setImageBitmap(MediaFileUtils.decodeScaledBitmap(new File(contentUri.getPath())));
				}
			}
		}
	}
}
