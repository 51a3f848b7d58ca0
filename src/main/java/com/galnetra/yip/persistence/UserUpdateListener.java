/*
 * Handles the server reply to a profile upload by updating the session user. It records a returned
 * verification code and client id, and adopts the first server-assigned id when the user has none.
 * In that case it also starts messaging registration. It then writes the user back through the
 * store without uploading again.
 */
package com.galnetra.yip.persistence;

import com.android.volley.Response;
import com.syverio.messaging.MConnManager;
import com.syverio.updatefields.response.UpdateApiResponse;
import com.syverio.updatefields.response.UpdateRequestEntryResponse;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.utils.JsonUtils;

import org.json.JSONObject;

class UserUpdateListener implements Response.Listener<JSONObject> {
	final UserStore store;
	UserUpdateListener(UserStore store) {
		this.store = store;
	}
	@Override
	public void onResponse(JSONObject response) {
		try {
			// Works on the session user from the shared context, not on the profile that was
			// uploaded.
			UserProfile user = ((YipApp) UserStore.context).getSession();
			System.out.println("registering  1 " + user.getOyeUserId());
			boolean verificationSuccess = false;
			if(response != null && !response.isNull("data")){
				System.out.println("registering  2 "  + response.getJSONObject("data"));
				UpdateApiResponse updateResponse = JsonUtils.mapTo(
						response.getJSONObject("data"),
						UpdateApiResponse.class);
				// Both keys are read from the top level, beside data. A missing "client" key
				// throws, and the outer catch then drops the rest of the reply.
				if (!response.isNull("verficationCode")
						&& response.getString("verficationCode") != null) {
					user.setVerificationCode(response.getString("verficationCode"));
					user.setClientId(response.getString("client"));
					verificationSuccess = true;
				}
				System.out.println("registering  3" + updateResponse.getDetails() + (updateResponse.getDetails() == null ? 0 : updateResponse.getDetails().size()));
				
				if (updateResponse.getDetails() != null && updateResponse.getDetails().size() > 0) {
					System.out.println("registering  4");
					UpdateRequestEntryResponse entry = updateResponse.getDetails().get(0);

					if (entry.getData() != null && entry.getData().getIds() != null && entry.getData().getIds().size() > 0) {
						System.out.println("registering  5" );
						// take the id assigned by the server when the user has none yet
						if(user.getOyeUserId() == null || user.getOyeUserId().trim().length() == 0){
							System.out.println("registering  6");
							user.setOyeUserId(entry.getData().getIds().get(0));
							try{
								MConnManager.startRegistration(user);
							}catch(Exception ex){
								ex.printStackTrace();
							}
							// Passing upload false keeps this save from queuing another request
							// that would re-enter this listener. Clearing the flag avoids a second
							// save below.
							store.save(user, false);
							verificationSuccess = false;
						}
					}
				}
				
				if(verificationSuccess){
					store.save(user, false);
				}

			}
		}catch(Exception ex){
			
		}
			
	}

}
