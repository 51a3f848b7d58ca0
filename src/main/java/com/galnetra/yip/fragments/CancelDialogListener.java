/*
 * Serves as the No button of the recorded-video prompt. It cancels the dialog and starts no
 * upload.
 */
package com.galnetra.yip.fragments;

import android.content.DialogInterface;

class CancelDialogListener implements android.content.DialogInterface.OnClickListener{
	final WallFragment wall;
	CancelDialogListener(final WallFragment wall){
		this.wall=wall;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();		
	}

}
