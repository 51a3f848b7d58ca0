package com.syverio.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.List;
import java.util.Locale;

/**
 * Turns the location in the intent into an address with the Geocoder and hands it to the
 * receiver in the intent (AddressResultReceiver): the whole address under
 * RESULT_DATA_KEY and its parts under the keys the receiver reads. Without an address the
 * coordinates stand in for it.
 */
public class MFetchAddress extends IntentService {
	static final String PACKAGE = "com.google.android.gms.location.sample.locationaddress";

	public MFetchAddress() {
		super("MFetchAddress");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ResultReceiver receiver = intent.getParcelableExtra(PACKAGE + ".RECEIVER");
		Location location = intent.getParcelableExtra(PACKAGE + ".LOCATION_DATA_EXTRA");
		Bundle result = new Bundle();
		result.putDouble("latitude", location.getLatitude());
		result.putDouble("longitude", location.getLongitude());
		String addressText = location.getLatitude() + "," + location.getLongitude();
		int resultCode = 1;
		try {
			List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				StringBuilder lines = new StringBuilder();
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					if (i > 0)
						lines.append(", ");
					lines.append(address.getAddressLine(i));
				}
				addressText = lines.toString();
				result.putString("category", address.getFeatureName());
				result.putString("country", address.getCountryName());
				result.putString("city", address.getLocality());
				result.putString("street", address.getThoroughfare());
				result.putString("code", address.getPostalCode());
				resultCode = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resultCode != 0)
			result.putString("label", addressText);
		result.putString(PACKAGE + ".RESULT_DATA_KEY", addressText);
		receiver.send(resultCode, result);
	}
}
