/*
 * Shows the current user's profile photo full screen and lets the user pick a new one from the
 * gallery. uploadImage starts the picker with request code 1, and onActivityResult shows the
 * chosen image right away and stores its URI in imageUri. A background thread then uploads that
 * URI, writes the photo URI and any returned file id onto the app session, saves the session and
 * sends a contact command to all contacts. userDetailActivity swaps the settings profile fragment
 * into the detail container.
 */
package com.galnetra.yip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.persistence.UserStore;
import com.galnetra.yip.fragments.SettingsProfileFragment;
import com.galnetra.yip.utils.MediaFileUtils;
import com.galnetra.yip.utils.StringUtils;

public class UserProfileFullScreen extends AppCompatActivity {

	private String nameToShowAsTitle =null;
	ImageView profileImage;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);//      Displays the corresponding users image in full screen

		setContentView(R.layout.activity_userprofile);
		getSupportActionBar().hide();

		// The session may be null, so the photo is set only when a session exists and its photo
		// URI is non-empty; otherwise the ImageView keeps what the layout gives it.
		UserProfile  session = 	MConnManager.currentUser;
		profileImage = (ImageView)findViewById(R.id.userid);
		if(session != null){

			if (StringUtils.isNotEmpty(session.getPhotoUri())) {
				profileImage.setImageURI(
						Uri.parse(session.getPhotoUri()));
			}
		}



	}

	/**
	 * Written on the UI thread before the upload thread starts, then read by that thread; each new
	 * pick overwrites it.
	 */
	String imageUri=null;
	@Override
	public void onActivityResult(int requestCode,
			int resultCode, 
			Intent imageReturnedIntent) {
		// Code 1 matches the request made in uploadImage; other codes and cancelled picks leave
		// the current image and imageUri unchanged.
		if(requestCode==1){
			if (resultCode == Activity.RESULT_OK) {  

				Uri localImageUri = imageReturnedIntent.getData();
				profileImage.setImageURI(localImageUri);

				imageUri = localImageUri.toString();
				// uploads the picked image in the background
				new ProfileImageUploadThread(this).start();



			} 
		}
	}

	/**
	 * The picker opens only when external storage is mounted; otherwise the click does nothing.
	 */
	public void uploadImage(View v){
		if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){
			Intent i = new Intent();
			i.setType("image/*");
			i.setAction(Intent.ACTION_PICK);
			startActivityForResult(Intent.createChooser(i, "Select Picture:"), 1); }
	}
	
	   public void userDetailActivity(View v){
		  
		   FragmentTransaction fragmentTransaction=  getSupportFragmentManager().beginTransaction();
		 
		   SettingsProfileFragment profileFrag=new SettingsProfileFragment();
		   // addToBackStack(null) lets Back undo this replace and return to the full-screen photo
		   // instead of leaving the activity.
		   fragmentTransaction.replace(R.id.expensedetail_container, profileFrag);
	 
		   fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		   fragmentTransaction.addToBackStack(null);
		   fragmentTransaction.commit();
		   

	   }
	   
	   
	   @Override
	   public boolean onCreateOptionsMenu(Menu theMenu) {
		   // Inflate the menu; this adds items to the action bar if it is present.
		   getMenuInflater().inflate(R.menu.contact_icon_full_view, theMenu);
		   return true;
	   }

	/**
	 * Static, so it holds the activity only through the explicit screen reference it reads
	 * imageUri and the content resolver from.
	 */
	private static class ProfileImageUploadThread extends Thread {
		final UserProfileFullScreen screen;

		ProfileImageUploadThread(UserProfileFullScreen screen)
		{
			super();
			this.screen = screen;
		}
		@Override
		public void run()
		{
			// The upload runs on this thread, so the UI thread is not blocked while the file is
			// sent.
			String fileId = MediaFileUtils.uploadFileForId(this.screen.imageUri, 
					this.screen.getContentResolver());
			YipApp localYipApp = (YipApp)ContactManager.getContext();
			// The photo URI is stored even when the upload gives no id; the stored photo id is
			// replaced only by a non-empty result, so an empty or null result keeps the previous
			// id.
			localYipApp.getSession().setPhotoUri(this.screen.imageUri);
			if ((fileId != null) && (fileId.length() > 0)) {
				localYipApp.getSession().setOyePhotoId(fileId);
			}
			// Saved after both fields are set, so the persisted profile holds the new URI together
			// with any new id.
			UserStore.getInstance().save(localYipApp.getSession());
			// The upload result is passed unchanged, so a null result still reaches
			// sendContactCommandToAll.
			MConnManager.sendContactCommandToAll(fileId, "3");
		}
	}
}
