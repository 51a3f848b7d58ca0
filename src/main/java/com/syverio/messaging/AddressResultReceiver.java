package com.syverio.messaging;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnetra.yip.R;

/**
 * Receiver for data sent from MFetchAddress.
 */
public class AddressResultReceiver extends ResultReceiver {

    /**
     * Create a new ResultReceive to receive results.  Your
     * {@link #onReceiveResult} method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     *
     * @param handler
     */
    public AddressResultReceiver(Handler handler) {
        // The handler decides which thread onReceiveResult runs on.
        super(handler);
    }

    /**
     *  Receives the address sent from MFetchAddress, shows it in the open location view, and
     *  puts it into the chat input or sends it for the pending location id.
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        String category = resultData.getString("category");
        String country = resultData.getString("country");
        String city = resultData.getString("city");
        String street = resultData.getString("street");
        String code = resultData.getString("code");
        String label = resultData.getString("label");
        double longitude = resultData.getDouble("longitude");
        double latitude = resultData.getDouble("latitude");
        String fetchedAddress;
        String fetchedHint;
        if (label != null) {
            fetchedAddress = label;
            fetchedHint = label;
        } else {
            fetchedAddress = category + "," + country + "," + city + ","
                    + street + "," + code;
            fetchedHint = fetchedAddress;
        }
        System.err.println("Add1 " + fetchedAddress);
        fetchedAddress = new StringBuilder().append(latitude).append(",")
                .append(longitude).append(" (").append(fetchedAddress)
                .append(")").toString();
        if (MConnManager.mainActivity != null) {
            final String maddr = fetchedAddress;
            final String mhint = fetchedHint;

            if (MConnManager.mainActivity.locationView != null
                    && MConnManager.mainActivity.locationView.getVisibility() == View.VISIBLE) {
                MConnManager.mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        TextView laddr = (TextView) MConnManager.mainActivity
                                .findViewById(R.id.locationaddress);
                        TextView hinth = (TextView) MConnManager.mainActivity
                                .findViewById(R.id.locationhint);
                        laddr.setText(maddr);
                        hinth.setText(mhint);

                    }
                });
            }
        }

        // The key must match the one MFetchAddress uses; a missing key gives null text.
        String mAddressOutput = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
        
        System.err.println("address is "+mAddressOutput);
        
    	// The flag picks the target: the chat input box, or a send for the pending location id.
    	if(MConnManager.addressForChatInput)
    	{
    		// chatFragment must be non-null here; only mainActivity is checked.
    		if(MConnManager.mainActivity!=null && MConnManager.mainActivity.chatFragment.isVisible()){
	    		
    			EditText addMessage= (EditText) MConnManager.mainActivity.chatFragment.getView().findViewById(R.id.chat_message);
	    		if(addMessage!=null){
	    				    				    			
	    			addMessage.setText(mAddressOutput);
	    		
	    		}
    		}
    	}
    	else
    	{
    		// A null or blank pending id means no send is waiting, so the address is dropped.
    		if(MConnManager.pendingLocationUser!=null && !MConnManager.pendingLocationUser.trim().equalsIgnoreCase("")){
	    		// we have a location id
	        	MConnManager.sendLocationUpdate(MConnManager.pendingLocationUser,mAddressOutput);
	        	// Cleared after sending, so a later result is not sent again for the same id.
	        	MConnManager.pendingLocationUser ="";
    		}
    	}

    }
}
