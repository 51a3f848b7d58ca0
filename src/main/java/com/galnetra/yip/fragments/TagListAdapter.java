/*
 * Builds the picker dialog's rows, one per master tag in fragment.allTags, each showing the tag's
 * name and thumbnail with a check box. Each box shows whether its name is in fragment.chosenNames
 * and reports changes to the fragment's checkListener, which keeps that list current.
 */
package com.galnetra.yip.fragments;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetra.yip.R;
import com.galnetra.yip.persistence.TagMaster;
import com.galnetra.yip.persistence.UserTag;
import com.galnetra.yip.utils.StringUtils2;

import java.util.List;

class TagListAdapter extends ArrayAdapter {

	final UserTagsFragment fragment;

	public TagListAdapter(UserTagsFragment fragment, Context context, int resourceId, List items) {
		super(context, resourceId, items);
		this.fragment = fragment;
	}

	@Override
	public Object getItem(int pos) {
		return getTag(pos);
	}

	/**
	 * The count and items come from fragment.allTags rather than from the list passed to super;
	 * both creation sites pass allTags itself.
	 */
	public int getCount() {
		return fragment.allTags.size();
	}

	public TagMaster getTag(int pos) {
		return fragment.allTags.get(pos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = fragment.inflater.inflate(R.layout.fragment_user_tags_item, parent, false);
		}
		CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.user_tags_Checkbox);
		// Detached first so that the setChecked calls below do not fire the listener on a recycled
		// row and edit chosenNames for the wrong tag.
		checkBox.setOnCheckedChangeListener(null);

		TagMaster tag = fragment.allTags.get(position);
		// Every branch sets the name, the view tag and the thumbnail. Any checked state set in
		// these branches is overwritten by the final setChecked, which uses chosenNames.
		if (fragment.selectedTags.size() != 0) {
			for (UserTag link : fragment.selectedTags) {
				if (StringUtils2.isNotEmpty(tag.getTagName()) && tag.getTagName().equals(link.getTagName())) {
					((CheckBox) rowView.findViewById(R.id.user_tags_Checkbox)).setChecked(true);
					TextView tagNameText = (TextView) rowView.findViewById(R.id.user_tags_tagname);
					tagNameText.setText(tag.getTagName());
					tagNameText.setTag(tag.getTagName());
					if (StringUtils2.isNotEmpty(tag.getPhotoThumbnailUri())) {
						((ImageView) rowView.findViewById(R.id.user_tags_image)).setImageURI(Uri.parse(tag.getPhotoThumbnailUri()));
					}
					break;
				}
				((CheckBox) rowView.findViewById(R.id.user_tags_Checkbox)).setChecked(false);
				TextView tagNameText = (TextView) rowView.findViewById(R.id.user_tags_tagname);
				tagNameText.setText(tag.getTagName());
				tagNameText.setTag(tag.getTagName());
				if (StringUtils2.isNotEmpty(tag.getPhotoThumbnailUri())) {
					((ImageView) rowView.findViewById(R.id.user_tags_image)).setImageURI(Uri.parse(tag.getPhotoThumbnailUri()));
				}

			}
		} else {
			TextView tagNameText = (TextView) rowView.findViewById(R.id.user_tags_tagname);
			tagNameText.setText(tag.getTagName());
			tagNameText.setTag(tag.getTagName());
			if (StringUtils2.isNotEmpty(tag.getPhotoThumbnailUri())) {
				((ImageView) rowView.findViewById(R.id.user_tags_image)).setImageURI(Uri.parse(tag.getPhotoThumbnailUri()));
			}
		}
		// The box shows the picker's choice (chosenNames, which starts from the saved links).
		checkBox.setTag(tag.getTagName());
		// checkListener adds or removes the tag name stored on the box (set on the line above) in
		// chosenNames.
		checkBox.setChecked(fragment.chosenNames.contains(tag.getTagName()));
		// Attached last so that only later user toggles reach the listener.
		checkBox.setOnCheckedChangeListener(fragment.checkListener);
		return rowView;

	}

}
