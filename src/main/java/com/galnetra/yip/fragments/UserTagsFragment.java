/*
 * Lists the user's saved tag links in the main list and lets the user replace them through a
 * picker dialog over all master tags. onActivityCreated loads allTags from TagMasterRepository and
 * selectedTags from UserTagStore. The add action opens the picker, whose ticks are kept in
 * chosenNames. Save deletes every stored link, saves one link per ticked tag, and rebuilds the
 * main list from the store. Both adapters read inflater, allTags and selectedTags from this
 * fragment, so onCreateView and onActivityCreated must run before either adapter is used.
 */
package com.galnetra.yip.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.persistence.TagMaster;
import com.galnetra.yip.persistence.TagMasterRepository;
import com.galnetra.yip.persistence.UserTag;
import com.galnetra.yip.persistence.UserTagStore;

import java.util.ArrayList;
import java.util.List;

public class UserTagsFragment extends Fragment {

	Activity activity;
	/**
	 * Set in onCreateView; both adapters inflate their rows with it.
	 */
	LayoutInflater inflater;
	ListView tagsListView;
	int selectedIndex;
	/**
	 * Kept so that the add action does not open a second picker while one is showing.
	 */
	Dialog tagDialog;
	private TagListAdapter tagListAdapter;
	private ViewGroup container = null;
	private boolean pendingRefresh = false;
	View dialogView;
	ListView dialogListView;

	List<TagMaster> allTags = null;
	/**
	 * After each save this is replaced by a fresh list from UserTagStore, and a new
	 * SelectedTagsAdapter is built over that same list.
	 */
	List<UserTag> selectedTags = null;
	SelectedTagsAdapter selectedTagsAdapter;
	ArrayList<String> selectedNames = new ArrayList<String>();
	String cancelLabel = "Cancel";

	@Override
	public void onPause() {
		MConnManager.currentChatId = "";
		super.onPause();
	}

	private void showTagPicker() {

		TagListAdapter adapter1 = new TagListAdapter(this, getActivity(), R.id.fragment_user_tags_list, allTags);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		dialogView = inflater.inflate(R.layout.custom_dialoglistview, null, false); // custom_dialoglistview
																					// is
																					// your
																					// custom
																					// dialog
																					// layout
		dialogListView = (ListView) dialogView.findViewById(R.id.customdialoglistview);
		// Rebuilt from the saved links each time the picker opens, so ticks left in a cancelled
		// picker are discarded.
		chosenNames.clear();
		for (UserTag link : selectedTags) {
			chosenNames.add(link.getTagName());
		}
		tagListAdapter = new TagListAdapter(this, getActivity(), R.id.customdialoglistview, allTags);
		dialogListView.setAdapter(tagListAdapter);

		// A new dialog is built only when none exists yet or the previous one is closed.
		if (tagDialog == null || !tagDialog.isShowing()) {
			tagDialog = new AlertDialog.Builder(getActivity()).setTitle("Choose Tags").setView(dialogView).setPositiveButton(saveLabel, saveClickListener).setNegativeButton(cancelLabel, cancelClickListener).create();
			tagDialog.show();
		}

	}

	String saveLabel = "Save";

	ArrayList<String> chosenNames = new ArrayList<String>();

	/** Keeps chosenNames as the picker's boxes (tagged with their tag name) are ticked. */
	final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton box, boolean checked) {
			// Removing first keeps at most one copy of a name when checked events repeat; two
			// checked events for "A" leave a single "A".
			chosenNames.remove(box.getTag());
			if (checked) {
				chosenNames.add((String) box.getTag());
			}
		}
	};

	final OnClickListener itemClickListener = new OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			selectedIndex = which;
		}
	};

	final OnClickListener saveClickListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			saveSelections();
			dialog.dismiss();
		}

		// Each tag ticked in the picker (chosenNames, kept as the boxes change) becomes a
		// UserTag whose tagName is the tag name.
		private void saveSelections() {
			// Walking allTags makes the saved links follow the master order and drops chosen names
			// that have no master tag. For example, chosen ["B","A"] over allTags [A,B,C] saves
			// links A then B.
			List<UserTag> userLinks = new ArrayList<UserTag>();
			List<TagMaster> chosenTags = new ArrayList<TagMaster>();
			for (TagMaster tag : allTags) {
				if (chosenNames.contains(tag.getTagName())) {
					UserTag link = new UserTag();
					link.setTagName(tag.getTagName());
					link.setOyeUserId(YipApp.getInstance().getSession().getOyeUserId());
					userLinks.add(link);
					chosenTags.add(tag);
				}

			}
			// All stored links are deleted before the chosen ones are saved, so a tag left
			// unticked loses its link.
			UserTagStore.getInstance().deleteAllTags(); // delete
			// all tags
			// first
			UserTagStore.getInstance().saveTags(userLinks, false);
			UserTagStore.getInstance().registerUsers(chosenTags);

			// Uses the activity field captured in onCreateView.
			Toast.makeText(activity.getApplicationContext(), R.string.tagSaveSuccess, Toast.LENGTH_SHORT).show();

			// The main list is rebuilt only when master tags exist.
			if (allTags.isEmpty() == false) {
				if (tagsListView == null) {
					tagsListView = (ListView) getActivity().findViewById(R.id.fragment_user_tags_list);
				}
				// Reread from the store rather than built from userLinks. The adapter gets this
				// same list, matching SelectedTagsAdapter's rule that its list and selectedTags
				// are one list.
				selectedTags = UserTagStore.getInstance().getAllTags();
				selectedTagsAdapter = new SelectedTagsAdapter(UserTagsFragment.this, getActivity(), R.id.fragment_user_tags_list, selectedTags);
				tagsListView.setAdapter(selectedTagsAdapter);
			}

		}

	};

	final OnClickListener cancelClickListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_tags, container, false);
		this.inflater = inflater;
		view.setTag("USER_TAGS_TAB");
		this.container = container;
		activity = getActivity();
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears any items already in the menu before adding this fragment's own.
		menu.clear();
		inflater.inflate(R.menu.usertag_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_add:
			showTagPicker();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		YipApp application = (YipApp) getActivity().getApplicationContext();

		allTags = TagMasterRepository.getInstance().getAll();
		selectedTags = UserTagStore.getInstance().getAllTags();
		tagsListView = (ListView) getActivity().findViewById(R.id.fragment_user_tags_list);

		View emptyView = getActivity().findViewById(R.id.fragment_user_tags_emptyContainer);
		// The empty view shows while the list has no adapter or an empty one.
		tagsListView.setEmptyView(emptyView);

		// With no saved links, no adapter is set, so the empty view appears.
		if (selectedTags.isEmpty() == false) {
			if (tagsListView == null) {
				tagsListView = (ListView) getActivity().findViewById(R.id.fragment_user_tags_list);
			}
			selectedTagsAdapter = new SelectedTagsAdapter(UserTagsFragment.this, getActivity(), R.id.fragment_user_tags_list, selectedTags);
			tagsListView.setAdapter(selectedTagsAdapter);
		}
	}
}
