/*
 * Pairs a progress bar with its content item through public fields.
 */
package com.syverio.holder;

import android.widget.ProgressBar;

public class ProgressHolder {
	
	public ProgressBar progressBar;
	public ContentItem item;

}
