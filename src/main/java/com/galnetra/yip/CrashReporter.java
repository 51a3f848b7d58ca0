/*
 * Builds a plain-text crash report when a thread dies with an uncaught exception and sends it off
 * the crashing thread. uncaughtException fills one StringBuilder with the current user (if any),
 * the time, the locale, the package version, build fields, data-partition sizes and the stack
 * trace. It logs the report and hands it to sendErrorReport, which starts an ErrorReportThread.
 * That thread calls back into postErrorReport to queue the upload and reads the static
 * currentActivity to decide whether to show a dialog.
 */
package com.galnetra.yip;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syverio.messaging.MConnManager;
import com.galnetra.yip.utils.ServerConfig;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    /**
     * Used here for the package lookup and read by ErrorReportThread to build the relaunch
     * PendingIntent and reach the AlarmManager.
     */
    final Context context;
    private static Context appContext;
    /**
     * Static and package-private so ErrorReportThread can read it; while it is null the thread
     * only posts the report and shows no dialog.
     */
    static Activity currentActivity;
    public CrashReporter(Context context) {
        this.context = context;
        this.appContext=context;
    }

    @SuppressWarnings("deprecation")
    private StatFs getStatFs() {
        // Measures the partition holding the app data directory, so the two sizes in the report
        // are storage bytes, not RAM.
        File path = Environment.getDataDirectory();
        return new StatFs(path.getPath());
    }

    @SuppressWarnings("deprecation")
    private long getAvailableMemory(StatFs stat) {
        // Both factors are widened to long before multiplying: 4096-byte blocks times 1,000,000
        // free blocks is 4,096,000,000, past the int maximum of 2,147,483,647, and would wrap as
        // an int product.
        return (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
    }

    @SuppressWarnings("deprecation")
    private long getTotalMemory(StatFs stat) {
        // Same long widening as getAvailableMemory, counting every block instead of only the free
        // ones.
        return (long) stat.getBlockSize() * (long) stat.getBlockCount();
    }

    /**
     * Appends one labelled line per item to the caller's builder; a failed package lookup is
     * logged and noted in the text instead of aborting the report.
     */
    private void appendDeviceInfo(final StringBuilder stringBuilder){

        stringBuilder.append("Locale: ").append(Locale.getDefault()).append('\n');
        try {
            PackageManager  pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            stringBuilder.append("Version: ").append(pi.versionName).append('\n');
            stringBuilder.append("Package: ").append(pi.packageName).append('\n');
        } catch (Exception e) {
            Log.e("CustomExceptionHandler", "Error", e);
            stringBuilder.append("Could not get Version information for ").append(context.getPackageName());
        }
        stringBuilder.append("Phone Model: ").append(android.os.Build.MODEL).append('\n');
        stringBuilder.append("Android Version: ").append(android.os.Build.VERSION.RELEASE).append('\n');
        stringBuilder.append("Board: ").append(android.os.Build.BOARD).append('\n');
        stringBuilder.append("Brand: ").append(android.os.Build.BRAND).append('\n');
        stringBuilder.append("Device: ").append(android.os.Build.DEVICE).append('\n');
        stringBuilder.append("Host: ").append(android.os.Build.HOST).append('\n');
        stringBuilder.append("ID: ").append(android.os.Build.ID).append('\n');
        stringBuilder.append("Model: ").append(android.os.Build.MODEL).append('\n');
        stringBuilder.append("Product: ").append(android.os.Build.PRODUCT).append('\n');
        stringBuilder.append("Type: ").append(android.os.Build.TYPE).append('\n');
        StatFs stat = getStatFs();
        stringBuilder.append("Total Internal memory: ").append(getTotalMemory(stat)).append('\n');
        stringBuilder.append("Available Internal memory: ").append(getAvailableMemory(stat)).append('\n');
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Everything sits inside a catch of Throwable, so a failure while building or handing off
        // the report is only logged and the handler itself never throws.
        try {

            final StringBuilder stringBuilder = new StringBuilder();
            if (MConnManager.currentUser!=null){
                stringBuilder.append("User:" +  MConnManager.currentUser.getOyeUserId()+
                        " "+  MConnManager.currentUser.getFullName());
            }
            final Date dt = new Date();
            stringBuilder.append("\nError Report collected on : ").append(dt.toString()).append('\n').append('\n');
            stringBuilder.append("Informations :").append('\n');
            appendDeviceInfo(stringBuilder);
            stringBuilder.append('\n').append('\n');
            stringBuilder.append("Stack:\n");
            // The trace is printed into a StringWriter so the full text, including any causes,
            // becomes part of the report.
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            stringBuilder.append(result.toString());
            printWriter.close();
            stringBuilder.append('\n');
            stringBuilder.append("**** End of current Report ***");
            Log.e(CrashReporter.class.getName(), "Error while sendErrorMail" + stringBuilder);
            sendErrorReport(stringBuilder);
        } catch (Throwable reportError) {
            Log.e(CrashReporter.class.getName(), "Error while sending error e-mail", reportError);
        }
    }




    /**
     * A new thread is started per call and receives this same builder, so the caller must not
     * change it afterwards.
     */
    public void sendErrorReport(StringBuilder stringBuilder){

        Thread sendThread = new ErrorReportThread(this,stringBuilder);
        sendThread.start();

    }

    /**
     * Sends {"data": {"OyeError-errorContent": report, "OyeError-client": 100}} as a POST on the
     * app's Volley queue and returns once it is queued; both listeners only print the outcome.
     */
    public void postErrorReport(final StringBuilder stringBuilder) {
        try {

            JSONObject data = new JSONObject();
            data.put("OyeError-errorContent",stringBuilder.toString());
            data.put("OyeError-client",100);
            JSONObject req = new JSONObject();
            req.put("data", data);
            YipApp.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.POST, ServerConfig.updateFieldsUrl, req, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println("success resposne of sendingf error "+response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error!=null) {
                        System.out.println("reportError failure response: " + error.toString());
                    }

                }

            }));
        } catch (Exception e) {
            // A JSONException while building the body ends here and the report is dropped, with no
            // retry.
            e.printStackTrace();
        }

    }



}
