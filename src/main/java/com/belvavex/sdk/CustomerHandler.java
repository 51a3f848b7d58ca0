/*
 * Builds a fresh Customer from a registration reply, makes it the owner's current customer and
 * persists it through the owner's storage. Both failure overloads log only the throwable's
 * message.
 */
package com.belvavex.sdk;

import com.loopj.android.http.JsonHttpResponseHandler;

import com.belvavex.model.Customer;

import org.apache.http.Header;
import org.json.JSONObject;

class CustomerHandler extends JsonHttpResponseHandler {

	final ClpConfig owner;

	CustomerHandler(ClpConfig owner) {
		this.owner = owner;
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

		owner.log("CLPSdk", response.toString());
		try {
			// The new Customer replaces the previous one before any field is read, so if parsing
			// throws partway, storage.customer keeps a partly filled object and saveCustomer is
			// skipped.
			owner.storage.customer = new Customer();
			
			// Missing keys fall back to defaults
			owner.storage.customer.companyId = response.has("companyId") ? Integer.parseInt(response.getString("companyId")) : 0;
			// Like companyId, the ID arrives as a string and is parsed; a non-numeric value such
			// as "abc" throws NumberFormatException, which the catch below absorbs.
			owner.storage.customer.id = response.has("customerID") ? Integer.parseInt(response.getString("customerID")) : 0;
			owner.storage.customer.firstName = response.has("firstName") ? response.getString("firstName") : "";
			owner.storage.customer.lastName = response.has("lastName") ? response.getString("lastName") : "";
			owner.storage.customer.email = response.has("emailID") ? response.getString("emailID") : "";
			owner.storage.customer.loginId = response.has("loginID") ? response.getString("loginID") : "";
			owner.storage.customer.cellPhone = response.has("cellPhone") ? response.getString("cellPhone") : "";
			owner.storage.customer.pushToken = response.has("pushToken") ? response.getString("pushToken") : "";
			
			owner.log("clpsdk save cust persis :", owner.storage.customer.toString());

			// Saving happens only after every field parsed, so storage never receives the
			// half-built customer from a failed parse.
			owner.storage.saveCustomer(owner.storage.customer);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even when parsing failed, because the catch only prints the stack trace and does
		// not return.
		owner.log("Customer registration", "SUCCESS + " + response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)  {
        owner.log("onFailure(int, Header[], Throwable, JSONObject) was not overriden, but callback was received", throwable.getMessage());
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable)  {
    	owner.log("onFailure(int, Header[], Throwable, JSONObject) was not overriden, but callback was received", throwable.getMessage());
	}
}
