/*
 * Checks the crash handler end to end under Robolectric. Starting the messaging service installs
 * CrashReporter as the default uncaught-exception handler. Two crashing threads then each open a
 * dialog and post a report to the back-end stub. The dialog's buttons either schedule a relaunch
 * alarm and exit with status 2, or exit with status 0. A temporary SecurityManager turns
 * System.exit into a recorded status plus a thrown exception, so the test JVM keeps running. The
 * finally block removes that manager and puts back the earlier handler even when an assertion
 * fails.
 */
package com.galnetra.yip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.galnetra.yip.utils.ServerConfig;
import com.syverio.messaging.MConnManager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashReporterTest extends YipTestCase {

	@Test
	public void crashIsPostedAndTheDialogRelaunchesOrEndsTheApp() throws Exception {
		// Saved so the finally block can restore the JVM-wide handler; otherwise CrashReporter
		// would stay installed for whatever runs next in this JVM.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The dialog's buttons end the app with System.exit: the test JVM records the status instead.
		final List<Integer> exits = new CopyOnWriteArrayList<Integer>();
		System.setSecurityManager(new SecurityManager() {
			// An empty check grants every other permission, so installing this manager changes
			// nothing but exit.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				// The status is recorded before throwing, so waitFor sees it even though the
				// exiting thread dies with this exception, which is what stops the exit.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Opened as a notification opens it.
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup().get();
			// Starting the service is what installs CrashReporter, as the next assertion checks;
			// the arguments are flags 0 and start id 1.
			Robolectric.buildService(MConnManager.class).create().startCommand(0, 1);
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
			// Reports name the current user, so no crash is raised until that user has an id to
			// match on later.
			waitFor(() -> MConnManager.currentUser.getOyeUserId() != null);
			// A random marker ties the report rows to this run, because the stub's error table may
			// hold other rows.
			final String marker = UUID.randomUUID().toString();
			for (int i = 0; i < 2; i++) {
				Thread crashing = new Thread(() -> {
					throw new IllegalStateException(marker);
				});
				crashing.start();
				// join returns once the handler has run on the crashing thread, before the dialog
				// count is checked.
				crashing.join();
				// shown is 1, then 2: each crash must add exactly one dialog, and the newest one
				// must be showing.
				final int shown = i + 1;
				waitFor(() -> ShadowDialog.getShownDialogs().size() == shown
						&& ShadowDialog.getShownDialogs().get(shown - 1).isShowing());
			}
			Thread.setDefaultUncaughtExceptionHandler(before); // the report threads end by the exit's exception
			waitFor(() -> {
				JSONArray rows = Stub.call(ServerConfig.queryFieldsUrl,
						"{\"query\":{\"fields\":[\"OyeError-errorContent\",\"OyeError-client\"]}}").getJSONArray("data");
				int found = 0;
				for (int i = 0; i < rows.length(); i++) {
					String report = rows.getJSONObject(i).optString("OyeError-errorContent");
					if (report.contains("IllegalStateException: " + marker) && report.contains("User:" + MConnManager.currentUser.getOyeUserId())) {
						assertEquals(100, rows.getJSONObject(i).getInt("OyeError-client"));
						found++;
					}
				}
				// Exactly two matching rows, one per crash, end the wait; any other count keeps it
				// polling.
				return found == 2;
			});
			// The Volley thread count is unchanged after a direct report, so postErrorReport adds
			// no request queue of its own.
			long threads = volleyThreads();
			new CrashReporter(app).postErrorReport(new StringBuilder(marker)); // through the queue the reports used
			assertEquals(threads, volleyThreads());

			// The first crash's dialog; its window token equals the activity's, so it is attached
			// to the open activity's window.
			AlertDialog relaunch = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
			assertEquals("Sorry...!", shadowOf(relaunch).getTitle().toString());
			assertEquals(activity.getWindow().getAttributes().token, relaunch.getWindow().getAttributes().token);
			// The positive button exits with status 2 after setting an RTC alarm whose
			// PendingIntent targets MainActivity.
			click(relaunch, DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> exits.contains(2));
			ShadowAlarmManager alarms = shadowOf((AlarmManager) MConnManager.getAppContext().getSystemService(Context.ALARM_SERVICE));
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
			assertEquals(AlarmManager.RTC, alarm.type);
			assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

			// The second crash's dialog ends the app through its negative button, with status 0.
			click(ShadowDialog.getShownDialogs().get(1), DialogInterface.BUTTON_NEGATIVE);
			waitFor(() -> exits.contains(0));
		} finally {
			// The manager is removed first so exit works normally again for the rest of the JVM.
			System.setSecurityManager(null);
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** The dialog runs on the crash report's own looper: the click goes there. */
	private static void click(Dialog dialog, int which) {
		// performClick is posted through the button's own handler instead of being called here, so
		// it runs on the dialog's looper thread.
		Button button = ((AlertDialog) dialog).getButton(which);
		button.post(button::performClick);
	}
}
