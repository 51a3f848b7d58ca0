package com.galnetra.yip;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.persistence.UserStore;
import com.galnetra.yip.utils.MediaFileUtils;

/**
 * Runs the upload and the profile save off the UI thread.
 */
class UserProfileFullScreen$1 extends Thread {
	final UserProfileFullScreen this$0;

	UserProfileFullScreen$1(UserProfileFullScreen paramUserProfileFullScreen)
	{
		super();
		this.this$0 = paramUserProfileFullScreen;
	}
	@Override
	public void run()
	{
		String str = MediaFileUtils.uploadFileForId(this.this$0.imageUri, 
				this.this$0.getContentResolver());
		YipApp localYipApp = (YipApp)ContactManager.getContext();
		// The local URI is stored as bio even when the upload returns null or empty. Website is
		// set only on a non-empty result.
		localYipApp.getSession().setPhotoUri(this.this$0.imageUri);
		if ((str != null) && (str.length() > 0)) {
			localYipApp.getSession().setOyePhotoId(str);
		}
		UserStore.getInstance().save(localYipApp.getSession());
		// The upload result is passed unchanged, so a null result still reaches updateProfile.
		MConnManager.sendContactCommandToAll(str, "3");
	}
}
