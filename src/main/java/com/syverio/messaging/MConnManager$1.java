package com.syverio.messaging;

import android.view.View;

/**
 * Click handler that hides the shared overlay view; INVISIBLE keeps its layout space.
 */
class MConnManager$1 implements android.view.View.OnClickListener {
	
		final MConnManager connManager;
		
		MConnManager$1(MConnManager manager) {
			
			connManager  = manager;
		}

		@Override
		public void onClick(View v) {
			connManager.alertView.setVisibility(View.INVISIBLE);
		}
	}
