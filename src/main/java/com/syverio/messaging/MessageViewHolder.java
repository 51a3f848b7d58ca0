/*
 * Holds one message row's text, download icon, progress bar and progress-text lookups.
 */
package com.syverio.messaging;

import android.widget.ImageView;
import android.widget.TextView;

import com.galnetra.yip.utils.TextProgressBar;

class MessageViewHolder {
	TextView messageText;
	ImageView downloadIcon;
	TextProgressBar progressBar;
	TextView progressText;
}
