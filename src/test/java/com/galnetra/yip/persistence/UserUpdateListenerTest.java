/*
 * Feeds UserUpdateListener an answer whose data has null details. It checks that the verification
 * code and client id at the top level still reach the stored user.
 */
package com.galnetra.yip.persistence;

import static org.junit.Assert.assertEquals;

import com.galnetra.yip.YipTestCase;

import org.json.JSONObject;
import org.junit.Test;

public class UserUpdateListenerTest extends YipTestCase {

	@Test
	public void aVerificationCodeIsKeptWhenTheAnswerHasNoDetails() throws Exception {
		UserProfile user = new UserProfile();
		user.setOyeUserId("77" + System.nanoTime());
		user.setMobile("+15550100");
		// The user is stored and made the session before the answer arrives.
		app.setSession(UserStore.getInstance().save(user, false));
		new UserUpdateListener(UserStore.getInstance()).onResponse(
				new JSONObject("{\"data\":{\"details\":null},\"verficationCode\":\"123456\",\"client\":\"c1\"}"));
		UserProfile stored = UserStore.getInstance().getAll().get(0);
		assertEquals("123456 c1", stored.getVerificationCode() + " " + stored.getClientId());
	}
}
