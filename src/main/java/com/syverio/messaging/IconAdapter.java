/*
 * Supplies a grid with one ImageView per smiley drawable. Count, item and image all come from
 * SmileyParser.smileyResIds at the grid position, and views are reused when the grid passes one
 * back.
 */
package com.syverio.messaging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The smiley grid: one image per entry of SmileyParser.smileyResIds, so a grid position indexes
 * that array and R.array.default_smiley_texts alike.
 */
public class IconAdapter extends BaseAdapter {
	private Context context;

	public IconAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return SmileyParser.smileyResIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable resource id, boxed as an Integer.
		return SmileyParser.smileyResIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// CENTER draws the image at its own size without scaling. It is set only on new views,
			// which keep it when recycled.
			imageView.setScaleType(ImageView.ScaleType.CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(SmileyParser.smileyResIds[position]);
		return imageView;
	}
}
