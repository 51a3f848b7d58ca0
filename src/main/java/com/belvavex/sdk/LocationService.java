/*
 * Background service that keeps its own copy of the saved store list. It reads the list from
 * Storage on creation and rereads it whenever a matching broadcast arrives. The receiver is
 * registered in onCreate and removed in onDestroy.
 */
package com.belvavex.sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.belvavex.model.Store;

import java.util.List;

/**
 * Started by StoresHandler once stores are downloaded; holds the saved stores and reloads them
 * when a ClpConfig.BROADCAST_ACTION broadcast says they changed.
 */
public class LocationService extends Service {

	List<Store> stores;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts whose extra under BROADCAST_ACTION equals "stores" trigger a reload;
			// a new Storage reads the current preferences.
			if (ClpConfig.EXTRA_STORES.equals(intent.getStringExtra(ClpConfig.BROADCAST_ACTION))) {
				stores = new Storage(context).stores;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		stores = new Storage(this).stores;
		IntentFilter filter = new IntentFilter(ClpConfig.BROADCAST_ACTION);
		// From API 33 on, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// Paired with the registration in onCreate, so the receiver is not left registered after
		// the service is destroyed.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
