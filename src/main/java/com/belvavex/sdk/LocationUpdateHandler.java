package com.belvavex.sdk;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Only logs the server's reply; no SDK state changes.
 */
class LocationUpdateHandler extends JsonHttpResponseHandler {

	final ClpConfig owner;

	LocationUpdateHandler(ClpConfig owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		owner.log("locationUpdateDevice", "SUCC + " + response);
	}
	
	/**
	 * Only the JSONObject failure overload is handled here, and it logs only when a body is
	 * present.
	 */
	@Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
		// No error response may be sent
        if(errorResponse != null) {
            owner.log("onFailure(int, Header[], Throwable, JSONObject) was not overriden, but callback was received", errorResponse.toString());
        }
    }
}
