/*
 * Works as the share dialog's close button; it cancels the dialog held in the fragment's dialog
 * field.
 */
package com.galnetra.yip.fragments;

import android.view.View;

class DialogCloseListener implements android.view.View.OnClickListener{
	final WallFragment wall;
	DialogCloseListener(final WallFragment wall){
		this.wall=wall;
	}
	@Override
	public void onClick(View v) {
		wall.dialog.cancel();
	}

}
