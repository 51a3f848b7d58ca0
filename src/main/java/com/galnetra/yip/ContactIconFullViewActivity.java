package com.galnetra.yip;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * Shows a contact's photo full screen. ContactImageClickListener passes the photo's uri as
 * "photoURI".
 */
public class ContactIconFullViewActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_icon_full_view);
		ImageView photo = (ImageView) findViewById(R.id.contact_icon_full_view_image);
		photo.setImageURI(Uri.parse(getIntent().getStringExtra("photoURI")));
	}
}
