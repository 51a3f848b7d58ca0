/*
 * Posts a crash report in the background and, when a current activity is set, shows a dialog that
 * either quits or relaunches the app. The thread becomes a looper thread so the dialog can be
 * built and shown off the main thread, then blocks in Looper.loop until a button ends the process.
 */
package com.galnetra.yip;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

class ErrorReportThread extends Thread {
    private final StringBuilder report;
    final CrashReporter crashReporter;

    ErrorReportThread(CrashReporter crashReporter, final StringBuilder stringBuilder) {
        this.crashReporter = crashReporter;
        this.report = stringBuilder;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        crashReporter.postErrorReport(report);
        Activity srcActivity = crashReporter.currentActivity;
        // instanceof is false for null, so with no current activity the thread ends right after
        // queueing the upload.
        if (srcActivity instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(srcActivity);
            // Prepared before create() and show() because the dialog needs a Looper on this
            // thread; Looper.loop below keeps delivering the button clicks.
            Looper.prepare();
            builder.setTitle("Sorry...!");
            builder.create();
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    System.exit(0);
                }
            });
            builder.setPositiveButton("Re-launch", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    PendingIntent intent = PendingIntent.getActivity(crashReporter.context, 0,
                            new Intent(crashReporter.currentActivity.getIntent()), PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager mgr = (AlarmManager) crashReporter.context.getSystemService(Context.ALARM_SERVICE);
                    // Fires the copied launch intent one second from now, then exits with status 2
                    // so the alarm starts the activity in a fresh process.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, intent);
                    System.exit(2);
                }
            });
            builder.setMessage("Yip has crashed and error has been reported");
            try {
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Looper.loop();
        }
    }
}
