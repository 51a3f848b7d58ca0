/*
 * Shows one contact, looked up by the "contactID" argument: name, picture, a location button, a
 * share-location checkbox and a list of its non-email numbers. Its package-private fields are the
 * state shared by the listener classes in this package, which read contact, activity, numbers and
 * the dialog views from here. Each dialog view is stored just before its dialog shows and read
 * later by that dialog's button handler. The options menu sets a secret password or toggles
 * blocking, and both act on the contact's first number.
 */
package com.galnetra.yip.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.contacts.ContactNumber;
import com.galnetra.yip.persistence.BlockedUser;
import com.galnetra.yip.persistence.BlockedUserRepository;
import com.galnetra.yip.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailFragment extends Fragment {
	/* The next three fields are used by ContactCommsAdapter and its click listeners */
	Activity activity;
	// This fragment, hidden when a chat is opened from the contact's number list
    Fragment parentFragment;
	/**
	 * Holds the contact's numbers other than emails, in contact order after the reordering below;
	 * it is the backing list of commsAdapter.
	 */
	List<ContactNumber> numbers;

    Contact contact;
    CheckBox shareLocationCheck;
    private ContactCommsAdapter commsAdapter;
    ImageView contactImage;
    private ViewGroup container = null;

    @Override
    public View onCreateView(
            android.view.LayoutInflater inflater,
            android.view.ViewGroup container,
            android.os.Bundle savedInstanceState) {
        activity = getActivity();
        parentFragment = this;
        this.container = container;
        setHasOptionsMenu(true);

        View root = inflater.inflate(R.layout.fragment_contact_detail, container, false);
        long contactID = getArguments().getLong("contactID");
        contact = ContactManager.getInstance().getContactById(contactID);
        // The block, password and location commands act on the first number: Yip numbers go first.
        for (ContactNumber number : new ArrayList<ContactNumber>(contact.getNumbers())) {
            if (StringUtils2.isNotEmpty(number.getOyeUserId())) {
                contact.getNumbers().remove(number);
                contact.getNumbers().add(0, number);
            }
        }
        TextView txtView = (TextView) root.findViewById(R.id.contact_name);
        txtView.setText(contact.getFullName());
        String local = contact.getPhotoThumbnailUri();
        contactImage = ((ImageView) root.findViewById(R.id.contact_image));
        // Prefers the thumbnail, falls back to the full photo when the thumbnail is null or empty,
        // and uses the bundled placeholder image when neither exists.
        if (local == null || "".equals(local)){
            if (contact.getPhotoUri() != null) {
                contactImage.setImageURI(Uri.parse(contact
                        .getPhotoUri()));
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.no_contact_image);
                contactImage.setImageBitmap(bitmap);
            }
        }else{
            contactImage.setImageURI(Uri.parse(local));
        }
        contactImage.setOnClickListener(new ContactImageClickListener(this));
        Button getLocationBtn = (Button) root.findViewById(R.id.contact_getLocation_button);

        getLocationBtn.setOnClickListener(new LocationButtonListener(this));
        shareLocationCheck = ((CheckBox) root
                .findViewById(R.id.contact_sharelocation));
        if (contact.isShareLocation()) {
            shareLocationCheck.setChecked(true);
        }else{
            shareLocationCheck.setChecked(false);
        }

        shareLocationCheck
                .setOnCheckedChangeListener(new ShareLocationChangeListener(this));
        // Built after the reordering, so numbers with a user id also lead this list; the kind
        // "email" is excluded regardless of case.
        numbers = new ArrayList<ContactNumber>();
        for (ContactNumber number : contact.getNumbers()) {
            if (!"email".equalsIgnoreCase(number.getKind())) {
                this.numbers.add(number);
            }
        }
        ListView list = (ListView) root.findViewById(R.id.contact_comms_list);
        commsAdapter = new ContactCommsAdapter(
                this,
                getActivity(),
                R.id.contact_comms_list,
                numbers);
        list.setAdapter(commsAdapter);
        return root;
    }

    /**
     * Returns true if either the GPS or the network provider is on. A provider whose query throws
     * counts as off. When both are off it also shows a dialog whose Ok button opens the location
     * settings. ShareLocationChangeListener calls this before applying a change.
     */
    public boolean checkLocationEnabled() {

        LocationManager locationManager = null;
        boolean gps_enabled = false,
                network_enabled = false;
        if (locationManager == null)
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            // Could not query the GPS provider
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            // Could not query the network provider
        }



        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setMessage("GPS not enabled");
            dialog.setPositiveButton("Ok", new LocationSettingsListener(this));

            dialog.create().show();
        }
        // The dialog does not block, so the result reflects the providers as they were before the
        // user visits the settings screen.
        return network_enabled || gps_enabled;
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contactdetail, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.contactDetail_menu_secPass:
			showSecretPasswordDialog();

			break;
		case R.id.contactDetail_menu_blockUnblock:
			toggleBlocked();

			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Unblocks when the session's blocked-id set contains the first number's user id, and blocks
	 * otherwise, including when that set is null. Unblocking removes the id from both the
	 * repository and the session set. Blocking saves a BlockedUser with the session's id, the
	 * blocked id and the number's address. The contact needs at least one number, or get(0)
	 * throws.
	 */
	private void toggleBlocked() {
		YipApp app = (YipApp) activity.getApplicationContext();
		if (app.getSession().getBlockedUserIds() != null
				&& app.getSession().getBlockedUserIds()
						.contains(contact.getNumbers().get(0).getOyeUserId())) {
			// if user is already blocked unblock it.
			BlockedUserRepository.getInstance().unblockUser(
					contact.getNumbers().get(0).getOyeUserId());
			app.getSession().getBlockedUserIds()
					.remove(contact.getNumbers().get(0).getOyeUserId());
			Toast.makeText(activity.getApplicationContext(),
					R.string.contactUnblockedSuccess, Toast.LENGTH_SHORT)
					.show();
		} else {
			BlockedUser blockedUser = new BlockedUser();
			blockedUser.setBlockedOyeUserId(contact.getNumbers().get(0).getOyeUserId());
			blockedUser.setOyeUserId(app.getSession().getOyeUserId());
			blockedUser.setBlockedNumber(contact.getNumbers().get(0).getAddress());
			BlockedUserRepository.getInstance().save(blockedUser);
			Toast.makeText(activity.getApplicationContext(),
					R.string.contactBlockedSuccess, Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Set by LocationButtonListener to the view it inflates each time it opens its permission
     * dialog.
     */
    View locationDialogView = null;
    /**
     * Replaced on every call of showSecretPasswordDialog; SaveSecretPasswordListener reads the
     * password field from it.
     */
    View passwordDialogView = null;
	private void showSecretPasswordDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        LayoutInflater inflater = getActivity()
				.getLayoutInflater();

        // A fresh view is inflated each time, so the save handler always reads the field of the
        // dialog shown most recently.
        passwordDialogView = inflater.inflate(R.layout.contact_set_secret_password, null);
        alertDialogBuilder.setView(passwordDialogView)
                .setPositiveButton(R.string.done,
                        new SaveSecretPasswordListener(this))
                .setNegativeButton(R.string.cancel,
                        new CancelSecretPasswordListener(this));
        AlertDialog pwdDialog = alertDialogBuilder.show();
	}

}
