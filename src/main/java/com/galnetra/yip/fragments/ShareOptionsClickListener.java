/*
 * Handles taps in the share dialog's grid. Each position starts a picker, a capture activity or a
 * text-post dialog, and the request code used picks the branch in WallFragment.onActivityResult.
 * Media options run only when external storage is mounted. The share dialog is dismissed at the
 * end whatever was tapped.
 */
package com.galnetra.yip.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.ui.ArticleDialog;
import com.galnetra.yip.utils.ImageLoader;

import java.io.File;
import java.io.IOException;

class ShareOptionsClickListener implements
android.widget.AdapterView.OnItemClickListener{
	
	final WallFragment wall;
	
	ShareOptionsClickListener(final WallFragment wall){
		this.wall=wall;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position 0 picks an image with request code 1; position 1 picks a video with code 4.
		if (position == 0) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_PICK);
				wall.startActivityForResult(Intent.createChooser(intent, "Select Photo"),
						1);
			}
		} else if (position == 1) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent();
				intent.setType("video/*");
				intent.setAction(Intent.ACTION_PICK);
				wall.startActivityForResult(Intent.createChooser(intent, "Select Video"),
						4);
			}
		} else if (position == 2) {

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// If the image file can't be created, photo stays null and no camera is launched.
				// Otherwise filePath keeps the path with a file: prefix.
				File photo = null;
				try {
					photo = ImageLoader.createImageFile();
					wall.filePath = "file:" + photo.getAbsolutePath();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (photo != null) {
					// mediaUri must be set before launch, because onActivityResult reads it for
					// request code 2 when the camera returns no data.
					wall.mediaUri = Uri.fromFile(photo);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photo));
					wall.startActivityForResult(
							Intent.createChooser(cameraIntent,
									"Click Picture"),
									2);
				}
			}
		} else if (position == 3) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				Intent cameraIntent = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);

				wall.mediaUri = ImageLoader
						.createVideoUri("MEDIA_TYPE_VIDEO");
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						wall.mediaUri);
				// Quality 1 asks the camera for high-quality video; the result comes back with
				// request code 3.
				cameraIntent.putExtra(
						MediaStore.EXTRA_VIDEO_QUALITY, 1);
				cameraIntent.putExtra(
						MediaStore.EXTRA_SHOW_ACTION_ICONS, true);
				wall.startActivityForResult(
						Intent.createChooser(cameraIntent, "Record Video"),
						3);
			}
		} else if (position == 4) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				// Voice recording uses request code 5.
				Intent cameraIntent = new Intent(
						MediaStore.Audio.Media.RECORD_SOUND_ACTION);
				wall.startActivityForResult(Intent.createChooser(cameraIntent,
						"Record Voice"), 5);
			}
		} else if (position == 5) {
			
			// TextPostDialog publishes the text on its own. It is shown by the main activity's
			// fragment manager and given the fragment's container.
			ArticleDialog articlePopup = new TextPostDialog(this);

			articlePopup.setActivity(MConnManager.mainActivity);

			articlePopup.setContainer(wall.container);

			articlePopup.show(MConnManager.mainActivity.getSupportFragmentManager(), "show");

		}


		// This runs for every position, including when storage isn't mounted and nothing was
		// launched.
		wall.dialog.dismiss();
		
	}

}
