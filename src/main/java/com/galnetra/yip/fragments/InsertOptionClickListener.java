/*
 * Starts the content source picked from the fragment's insert-options list. Rows 0 to 4 launch a
 * chooser for picking an image or video, capturing a photo or video, or recording voice. Each uses
 * its own request code, and the result comes back to the fragment's onActivityResult. Row 5 opens
 * an article dialog instead. For the camera rows, the output uri is stored in fragment.mediaUri
 * first, where the upload threads later read it. The insert dialog is dismissed after whichever
 * branch ran.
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

class InsertOptionClickListener implements AdapterView.OnItemClickListener {
    final ChatFragment fragment;

    InsertOptionClickListener(final ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        // position is the row index in the options list; positions other than 0 to 5 only close
        // the menu.
        if (position == 0) {
            // Every media option needs mounted external storage; without it the tap only closes
            // the menu.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                final Intent pickImage = new Intent();
                pickImage.setType("image/*");
                pickImage.setAction(Intent.ACTION_PICK);
                final Intent chooser = Intent.createChooser(pickImage, "Select Photo");
                // Request code 1 lets the fragment tell this pick apart from the others: 4 video
                // pick, 2 photo capture, 3 video capture, 5 voice.
                fragment.startActivityForResult(chooser, 1);
            }
        } else if (position == 1) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                final Intent pickImage = new Intent();
                pickImage.setType("video/*");
                pickImage.setAction(Intent.ACTION_PICK);
                final Intent chooser = Intent.createChooser(pickImage, "Select Video");
                fragment.startActivityForResult(chooser, 4);
            }
        } else if (position == 2) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                final Intent takePictureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // If the image file cannot be created, the trace is printed and no camera is
                // launched.
                File photoFile = null;
                try {
                    photoFile = ImageLoader.createImageFile();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
                if (photoFile != null) {
                    // Stored before launching, because the camera writes into the EXTRA_OUTPUT
                    // file and the captured-image upload thread later reads fragment.mediaUri.
                    fragment.mediaUri = Uri.fromFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    final Intent chooser = Intent.createChooser(takePictureIntent,
                            "Click Picture");
                    fragment.startActivityForResult(chooser, 2);

                }

            }
        } else if (position == 3) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Set on the fragment as well as passed as EXTRA_OUTPUT, so the recorded-video
                // upload thread finds the same uri.
                fragment.mediaUri = ImageLoader.createVideoUri("MEDIA_TYPE_VIDEO");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.mediaUri);
                // set the video image quality to high
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                intent.putExtra(MediaStore.EXTRA_SHOW_ACTION_ICONS, true);
                final Intent chooser = Intent.createChooser(intent, "Record Video");
                fragment.startActivityForResult(chooser, 3);
            }
        } else if (position == 4) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Unlike the camera options, no EXTRA_OUTPUT is passed here.
                final Intent intent = new Intent(
                        MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                final Intent chooser = Intent.createChooser(intent, "Record Voice");
                fragment.startActivityForResult(chooser, 5);
            }
        } else if (position == 5) {
            // The article dialog gets this listener, the main activity and the fragment's
            // container, and is shown through the activity's support fragment manager; it needs no
            // storage check.
            final ArticleDialog articleDialog = new ChatArticleDialog(this);
            articleDialog.setActivity(MConnManager.mainActivity);
            articleDialog.setContainer(fragment.container);
            articleDialog.show(MConnManager.mainActivity.getSupportFragmentManager(), "show");
        }
        // Runs after each branch, including unknown positions and unmounted storage.
        fragment.insertDialog.dismiss();
    }

}
