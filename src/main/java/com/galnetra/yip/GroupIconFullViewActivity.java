package com.galnetra.yip;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a group's photo full screen. CreateNewGroup passes the photo's uri as "photoURI" (request
 * 124); a tap on the photo picks another one, which goes back as the "photoURI" result.
 */
public class GroupIconFullViewActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_icon_full_view);
		ImageView photo = (ImageView) findViewById(R.id.group_icon_full_view_image);
		photo.setImageURI(Uri.parse(getIntent().getStringExtra("photoURI")));
		// CreateNewGroup reads the result's extras whatever the result code, so leaving without a
		// new photo still returns an intent (with no "photoURI").
		setResult(RESULT_CANCELED, new Intent());
	}

	// The photo's android:onClick.
	public void changePhoto(View v) {
		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_PICK);
		startActivityForResult(Intent.createChooser(i, "Select Picture:"), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, new Intent().putExtra("photoURI", data.getData().toString()));
			finish();
		}
	}
}
