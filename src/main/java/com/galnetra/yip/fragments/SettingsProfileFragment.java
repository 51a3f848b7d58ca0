/*
 * Shows the session user's profile read-only: name, status, gender, sun sign, relationship status
 * and photo. The edit menu item flips five ViewSwitchers to their other child and prefills the
 * editors from the shown text or the session. The done item flips them back, copies the edits into
 * the views and the session, sends the status to all contacts, and saves the session through
 * UserStore. Both actions use optionsMenu and rootView, so onCreateOptionsMenu and onCreateView
 * must have run first.
 */
package com.galnetra.yip.fragments;

import android.support.v7.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.persistence.UserStore;
import com.galnetra.yip.utils.StringUtils2;

public class SettingsProfileFragment extends Fragment {
	private ViewGroup container = null;
	View rootView = null;
	/**
	 * Set in onCreateOptionsMenu; enterEditMode and saveProfile use it to swap which of the edit
	 * and done items is visible.
	 */
	Menu optionsMenu = null;
	String savedText = null;
	ImageView userImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_settings_profile, container, false);
		// Stored in the field because enterEditMode and saveProfile look up the switchers and
		// views through it.
		this.rootView = rootView;
		// Assumes the host activity is an AppCompatActivity; with any other activity the cast
		// fails.
		ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionbar.show();

		YipApp application = (YipApp) getActivity().getApplicationContext();

		TextView userName = (TextView) rootView.findViewById(R.id.fsp_user_name);
		userName.setText(application.getSession().getFullName());
		this.container = container;

		// Without this call, onCreateOptionsMenu is not called and the edit and done items never
		// appear.
		setHasOptionsMenu(true);
		userImage = (ImageView) rootView.findViewById(R.id.fsp_user_image);

		// The photo is set only when the session has a URI; otherwise the image from the layout
		// stays.
		if (application.getSession().getPhotoUri() != null) {
			userImage.setImageURI(Uri.parse(application.getSession().getPhotoUri()));
		}
		TextView userGender = null;
		TextView userStatus = null;
		userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		userGender = (TextView) rootView.findViewById(R.id.fsp_user_gender);
		String[] genderArray = getResources().getStringArray(R.array.gender_arrays);
		userGender.setText(application.getSession().getGender());

		userStatus = (TextView) rootView.findViewById(R.id.fsp_status_name);
		userStatus.setText(application.getSession().getStatus());

		// userGender is reused here for the sun-sign view and below for the relationship-status
		// view.
		userGender = (TextView) rootView.findViewById(R.id.fsp_user_sunsign);
		String[] sunSignArray = getResources().getStringArray(R.array.sunsign_arrays);

		userGender.setText(application.getSession().getSunSign());

		userGender = (TextView) rootView.findViewById(R.id.fsp_user_rel_status);
		String[] relationStatusArray = getResources().getStringArray(R.array.relationship_status_arrays);

		userGender.setText(application.getSession().getRelationshipStatus());
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.settings_profile, menu);
		optionsMenu = menu;
		super.onCreateOptionsMenu(menu, inflater);

		// Starts in view mode, with only the edit item showing.
		optionsMenu.findItem(R.id.settings_profile_edit_btn).setVisible(true);
		optionsMenu.findItem(R.id.settings_profile_done_btn).setVisible(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings_profile_edit_btn:
			enterEditMode();
			return true;

		case R.id.settings_profile_done_btn:
			// There is no return here, so after saving, control falls through to default and the
			// method returns the superclass result.
			saveProfile();

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// switches the profile fields into edit mode
	private void enterEditMode() {

		optionsMenu.findItem(R.id.settings_profile_edit_btn).setVisible(false);
		optionsMenu.findItem(R.id.settings_profile_done_btn).setVisible(true);

		ViewSwitcher nameSwitcher = (ViewSwitcher) rootView.findViewById(R.id.fsp_user_name_switcher);
		// A ViewSwitcher holds two children, so showNext toggles between them. saveProfile makes
		// the same five calls, so edit and done must alternate to keep all five switchers in step.
		nameSwitcher.showNext();

		ViewSwitcher statusSwitcher = (ViewSwitcher) rootView.findViewById(R.id.fsp_status_switcher);
		statusSwitcher.showNext();

		ViewSwitcher genderSwitcher = (ViewSwitcher) rootView.findViewById(R.id.fsp_user_gender_switcher);
		genderSwitcher.showNext();

		ViewSwitcher sunSignSwitcher = (ViewSwitcher) rootView.findViewById(R.id.fsp_user_sunsign_switcher);
		sunSignSwitcher.showNext();

		ViewSwitcher relationshipSwitcher = (ViewSwitcher) rootView.findViewById(R.id.fsp_user_rel_status_switcher);
		relationshipSwitcher.showNext();

		YipApp application = YipApp.getInstance();

		// The name editor is prefilled from the displayed text rather than from the session. The
		// same variable is then reused for the status editor.
		EditText userStatusEdit = (EditText) nameSwitcher.findViewById(R.id.fsp_user_name_edittext);
		TextView userStatusText = (TextView) rootView.findViewById(R.id.fsp_user_name);
		userStatusEdit.setText(userStatusText.getText().toString());

		userStatusEdit = (EditText) statusSwitcher.findViewById(R.id.fsp_status_edittext);
		userStatusText = (TextView) rootView.findViewById(R.id.fsp_status_name);
		userStatusEdit.setText(userStatusText.getText().toString());

		Spinner genderSpinner = (Spinner) genderSwitcher.findViewById(R.id.fsp_user_gender_edittext);
		userStatusText = (TextView) rootView.findViewById(R.id.fsp_user_gender);

		String[] genderArray = getResources().getStringArray(R.array.gender_arrays);
		// A value of -1 means no match, which leaves the spinner's selection as it was. Matching
		// trims each entry and ignores case, so an entry " Female" matches a session value
		// "female"; a null session value never matches.
		int index = -1;
		for (int i = 0; i < genderArray.length; i++) {
			if (genderArray[i].trim().equalsIgnoreCase(application.getSession().getGender())) {
				index = i;
				break;
			}
		}

		if (index >= 0) {
			genderSpinner.setSelection(index);
		}

		Spinner sunSignSpinner = (Spinner) sunSignSwitcher.findViewById(R.id.fsp_user_sunsign_edittext);
		userStatusText = (TextView) rootView.findViewById(R.id.fsp_user_sunsign);

		String[] sunsignArray = getResources().getStringArray(R.array.sunsign_arrays);

		// Reset so that a gender match cannot carry over into the sun-sign search.
		index = -1;
		for (int i = 0; i < sunsignArray.length; i++) {
			if (sunsignArray[i].trim().equalsIgnoreCase(application.getSession().getSunSign())) {
				index = i;
				break;
			}
		}

		if (index >= 0) {
			sunSignSpinner.setSelection(index);
		}

		Spinner relationshipSpinner = (Spinner) relationshipSwitcher.findViewById(R.id.fsp_user_rel_status_edittext);
		userStatusText = (TextView) rootView.findViewById(R.id.fsp_user_rel_status);

		String[] relationship_statusarray = getResources().getStringArray(R.array.relationship_status_arrays);
		index = -1;
		for (int i = 0; i < relationship_statusarray.length; i++) {
			if (relationship_statusarray[i].trim().equalsIgnoreCase(application.getSession().getRelationshipStatus())) {
				index = i;
				break;
			}
		}

		if (index >= 0) {
			relationshipSpinner.setSelection(index);
		}
	}

	// leaves edit mode and stores the edited profile
	private void saveProfile() {
		optionsMenu.findItem(R.id.settings_profile_edit_btn).setVisible(true);
		optionsMenu.findItem(R.id.settings_profile_done_btn).setVisible(false);

		ViewSwitcher nameSwitcher = (ViewSwitcher) rootView.findViewById(R.id.fsp_user_name_switcher);
		// Each showNext toggles back to the child that was showing before enterEditMode.
		nameSwitcher.showNext();

		ViewSwitcher statusSwitcher = (ViewSwitcher) rootView.findViewById(R.id.fsp_status_switcher);
		statusSwitcher.showNext();

		ViewSwitcher genderSwitcher = (ViewSwitcher) rootView.findViewById(R.id.fsp_user_gender_switcher);
		genderSwitcher.showNext();

		ViewSwitcher sunSignSwitcher = (ViewSwitcher) rootView.findViewById(R.id.fsp_user_sunsign_switcher);
		sunSignSwitcher.showNext();

		ViewSwitcher relationshipSwitcher = (ViewSwitcher) rootView.findViewById(R.id.fsp_user_rel_status_switcher);
		relationshipSwitcher.showNext();

		YipApp application = YipApp.getInstance();

		String oldStatus = null;
		EditText statusEdit = (EditText) statusSwitcher.findViewById(R.id.fsp_status_edittext);
		TextView status = (TextView) rootView.findViewById(R.id.fsp_status_name);
		String statusName = statusEdit.getText().toString();
		status.setText(statusName);
		// Read before setStatus below so the condition can compare against the previous value.
		oldStatus = application.getSession().getStatus();

		// Skipped only when both the new and the old status are empty. Clearing a status ("busy"
		// to "") still stores and sends the empty text, and an unchanged non-empty status is sent
		// again.
		if (!StringUtils2.isEmpty(statusName) || !StringUtils2.isEmpty(oldStatus)) {
			application.getSession().setStatus(statusName);
			MConnManager.sendContactCommandToAll(statusName, "4");
		}

		EditText userStatusEdit = (EditText) nameSwitcher.findViewById(R.id.fsp_user_name_edittext);
		TextView userStatusText = (TextView) rootView.findViewById(R.id.fsp_user_name);
		userStatusText.setText(userStatusEdit.getText().toString());
		// The name is stored exactly as typed, with no empty check.
		application.getSession().setFullName(userStatusEdit.getText().toString());

		Spinner genderSpinner = (Spinner) genderSwitcher.findViewById(R.id.fsp_user_gender_edittext);
		TextView userGender = (TextView) rootView.findViewById(R.id.fsp_user_gender);

		String[] genderArray = getResources().getStringArray(R.array.gender_arrays);
		// The spinner position is used as an index into the same resource array, so the spinner's
		// entries must be listed in that array's order.
		String genderName = genderArray[genderSpinner.getSelectedItemPosition()];
		// If the placeholder entry is chosen (matched ignoring case), both the view and the
		// session's gender stay unchanged.
		if (genderName != null && !"Select Gender".equalsIgnoreCase(genderName)) {
			userGender.setText(genderName);
			application.getSession().setGender(genderName);
		}

		Spinner sunSignSpinner = (Spinner) sunSignSwitcher.findViewById(R.id.fsp_user_sunsign_edittext);
		TextView sunSignText = (TextView) rootView.findViewById(R.id.fsp_user_sunsign);

		String[] sunSignArray = getResources().getStringArray(R.array.sunsign_arrays);
		String sunSign = sunSignArray[sunSignSpinner.getSelectedItemPosition()];
		// Same rule as for gender, with its own placeholder text.
		if (sunSign != null && !"Select Sun-sign".equalsIgnoreCase(sunSign)) {
			sunSignText.setText(sunSign);
			application.getSession().setSunSign(sunSign);
		}

		Spinner relationshipSpinner = (Spinner) relationshipSwitcher.findViewById(R.id.fsp_user_rel_status_edittext);
		TextView relationshipText = (TextView) rootView.findViewById(R.id.fsp_user_rel_status);

		String[] relationshipArray = getResources().getStringArray(R.array.relationship_status_arrays);
		String relationshipStatus = relationshipArray[relationshipSpinner.getSelectedItemPosition()];
		if (relationshipStatus != null && !"Select Status".equalsIgnoreCase(relationshipStatus)) {
			relationshipText.setText(relationshipStatus);
			application.getSession().setRelationshipStatus(relationshipStatus);
		}

		// Persists the session only after every field, including the status and name set above,
		// has been copied into it.
		UserStore.getInstance().save(application.getSession(), true);
	}
}
