/*
 * Supplies a grid with six attach choices, each a TextView showing a label with its icon above it.
 * The icons and labels arrays are parallel, so getCount, getItem and getView all read one shared
 * position. Views the grid passes back are reused, not rebuilt.
 */
package com.syverio.messaging;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnetra.yip.R;

/**
 * The attach grid. The click listeners act on the grid position, so the order here is fixed:
 * 0 photo, 1 video, 2 camera, 3 record video, 4 voice, 5 text article.
 */
public class CategoryAdapter extends BaseAdapter {
	/**
	 * Must match labels in length and order. getCount uses only labels.length, so a shorter icons
	 * array makes getView throw ArrayIndexOutOfBoundsException.
	 */
	private static final int[] icons = { R.drawable.selectphoto,
			R.drawable.selectvideo, R.drawable.capturephoto,
			R.drawable.capturevideo, R.drawable.microphone,
			R.drawable.textarticle };

	private static final String[] labels = { "Photo", "Video", "Camera",
			"Record Video", "Voice", "Text Article" };

	private Context context;

	public CategoryAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView item;
		if (convertView == null) {
			item = new TextView(context);
			// Gravity is set only on new views, since a recycled view keeps it.
			item.setGravity(Gravity.CENTER);
		} else {
			item = (TextView) convertView;
		}
		item.setText(labels[position]);
		// The second argument is the top slot, so the icon sits above the text. It is reset on
		// every bind so a recycled view drops its old icon.
		item.setCompoundDrawablesWithIntrinsicBounds(0, icons[position], 0, 0);
		return item;
	}
}
