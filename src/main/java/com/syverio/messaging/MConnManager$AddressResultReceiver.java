package com.syverio.messaging;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.EditText;

import com.galnetra.yip.R;

/**
 * Receiver for data sent from MFetchAddress.
 */
public class MConnManager$AddressResultReceiver extends ResultReceiver {

    /**
     * Create a new ResultReceive to receive results.  Your
     * {@link #onReceiveResult} method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     *
     * @param handler
     */
    public MConnManager$AddressResultReceiver(Handler handler) {
        // The handler decides which thread onReceiveResult runs on.
        super(handler);
    }

    /**
     *  Receives the address sent from MFetchAddress and puts it into the chat input
     *  or sends it for the pending location id.
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        // The key must match the one MFetchAddress uses; a missing key gives null text.
        String mAddressOutput = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
        
        System.err.println("address is "+mAddressOutput);
        
    	// The flag picks the target: the chat input box, or a send for the pending location id.
    	if(MConnManager.addressForChatInput)
    	{
    		// chatFragment must be non-null here; only mainActivity is checked.
    		if(MConnManager.mainActivity!=null && MConnManager.mainActivity.chatFragment.isChatVisible()){
	    		
    			EditText addMessage= (EditText) MConnManager.mainActivity.chatFragment.getChatView().findViewById(R.id.chat_message);
	    		if(addMessage!=null){
	    				    				    			
	    			addMessage.setText(mAddressOutput);
	    		
	    		}
    		}
    	}
    	else
    	{
    		// A null or blank pending id means no send is waiting, so the address is dropped.
    		if(MConnManager.pendingLocationId!=null && !MConnManager.pendingLocationId.trim().equalsIgnoreCase("")){
	    		// we have a location id
	        	MConnManager.sendLocationAddress(MConnManager.pendingLocationId,mAddressOutput);
	        	// Cleared after sending, so a later result is not sent again for the same id.
	        	MConnManager.pendingLocationId ="";
    		}
    	}

    }
}
