/*
 * Logs the JSON reply to an app-event request through the owner's log method. A failure is logged
 * only when the server sent a JSON error body, so a failure without one passes silently and the
 * throwable is ignored.
 */
package com.belvavex.sdk;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class AppEventHandler extends JsonHttpResponseHandler {

	final ClpConfig owner;

	AppEventHandler(ClpConfig owner) {
		this.owner = owner;
	}
	@Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    	owner.log("sendAppEvent SUCCESS", "Response + "+response);
    }
    
	@Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
		// No error response may be sent
        if(errorResponse != null) {
            owner.log("onFailure(int, Header[], Throwable, JSONObject) was not overriden, but callback was received", errorResponse.toString());
        }
    }
}
