/*
 * Click listener that hides the given MConnManager's alertView by making it INVISIBLE, which keeps
 * its layout space.
 */
package com.syverio.messaging;

import android.view.View;

class HideAlertClickListener implements android.view.View.OnClickListener {
	
		final MConnManager connManager;
		
		HideAlertClickListener(MConnManager manager) {
			
			connManager  = manager;
		}

		@Override
		public void onClick(View v) {
			connManager.alertView.setVisibility(View.INVISIBLE);
		}
	}
