package com.syverio.holder;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.galnetra.yip.FeedImageView;

/**
 * Views of one wall or news row, kept as the row's tag. The row's item is in the inherited field item.
 */
public class ItemViewHolder extends ProgressHolder {

	public TextView nameText;
	public TextView timestampText;
	public TextView statusText;
	public TextView urlText;
	public NetworkImageView profileImage;
	public FeedImageView feedImage;
	public TextView detailMsg;
	public TextView downloadedPb;
	public TextView upCount;
	public TextView downCount;
	public TextView commentsCount;
	public TextView sizeText;
	public int position;

}
