/*
 * Renders the user's saved tag links as rows, each showing the matching master tag's name and
 * thumbnail and a delete button. A delete asks for confirmation, then removes the link from
 * UserTagStore and from this adapter's list, and redraws the rows. Each getView call looks up the
 * row's data by tag name in the fragment's allTags.
 */
package com.galnetra.yip.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetra.yip.R;
import com.galnetra.yip.persistence.TagMaster;
import com.galnetra.yip.persistence.UserTag;
import com.galnetra.yip.persistence.UserTagStore;
import com.galnetra.yip.utils.StringUtils2;

import java.util.List;

/**
 * One row per UserTag in fragment.selectedTags. The count and items come from the fragment's list
 * rather than the list passed to super, so both must be the same list, as they are at both
 * creation sites.
 */
class SelectedTagsAdapter extends ArrayAdapter {

	/**
	 * Supplies the inflater, the selectedTags and allTags lists, the host activity for dialogs,
	 * and the selectedTagsAdapter used when a row is deleted.
	 */
	final UserTagsFragment fragment;

	public int getCount() {
		return fragment.selectedTags.size();
	}

	public UserTag getSelectedTag(int pos) {
		return fragment.selectedTags.get(pos);
	}

	public SelectedTagsAdapter(UserTagsFragment fragment, Context context, int resourceId, List items) {
		super(context, resourceId, items);
		this.fragment = fragment;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int pos) {
		return getSelectedTag(pos);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = fragment.inflater.inflate(R.layout.fragment_user_listview_mainitem, parent, false);
		}
		UserTag selectedTag = fragment.selectedTags.get(position);
		// Only a master tag with the same non-empty name fills the row, so this loop sets no text,
		// tag or listener for a link whose name is empty or missing from allTags.
		for (TagMaster tag : fragment.allTags) {
			if (StringUtils2.isNotEmpty(selectedTag.getTagName()) && selectedTag.getTagName().equals(tag.getTagName())) {
				Button btDelete = (Button) rowView.findViewById(R.id.delete_tags_image);
				TextView tagNameText = (TextView) rowView.findViewById(R.id.user_tags_tagname1);
				tagNameText.setText(tag.getTagName());
				tagNameText.setTag(tag.getTagName());
				if (StringUtils2.isNotEmpty(tag.getPhotoThumbnailUri())) {
					((ImageView) rowView.findViewById(R.id.user_tags_image1)).setImageURI(Uri.parse(tag.getPhotoThumbnailUri()));
				}
				// Set on every getView call, so a recycled button gets the listener for its
				// current position.
				btDelete.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
						builder.setMessage("Do you want to remove this Tag?");
						// Not cancelable, so the dialog closes only through Yes or No.
						builder.setCancelable(false);
						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Both lines read the item at position. The store delete must come
								// first, because removing the item from the shared list shifts the
								// later items down.
								UserTagStore.getInstance().deleteTag(fragment.selectedTags.get(position));
								fragment.selectedTagsAdapter.remove(fragment.selectedTags.get(position));
								SelectedTagsAdapter.this.notifyDataSetChanged();

							}
						});
						builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();

					}
				});
			}
		}
		return rowView;

	}

}
