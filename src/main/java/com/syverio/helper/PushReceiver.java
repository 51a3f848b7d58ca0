package com.syverio.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnetra.yip.MainActivity;
import com.galnetra.yip.persistence.UserTagStore;

/**
 * Receives the push service's broadcasts. A registration keeps its id where UserTagStore reads it
 * (the main screen's preferences, with the app version it was issued to); a pushed message is
 * handed to NotificationTask.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			UserTagStore store = UserTagStore.getInstance();
			store.getPrefs(context, MainActivity.class.getSimpleName()).edit()
					.putString("registration_id", intent.getStringExtra("registration_id"))
					.putInt("appVersion", store.getAppVersion(context)).apply();
		} else {
			new NotificationTask().execute(intent);
		}
	}
}
