package com.galnetra.yip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syverio.messaging.MConnManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The app's host (start.sh): a device under Robolectric with the phone number yip.number, talking to
 * the servers of servers/start.sh. It launches YipApp and MainActivity, creates and starts the
 * service MainActivity asks for, lets it connect, then writes the main screen to
 * target/main-screen.png and its visible texts to target/main-screen.txt. Not a test: surefire's
 * default includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AppHost {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setLine1Number(System.getProperty("yip.number", "+15555550100"));
		ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class)
				.create().start().postCreate(null).resume();
		// then the system creates the service MainActivity.onCreate started and hands it the intent,
		// before the first answer of a server or the first layout of the screen
		Intent intent = shadowOf((Application) app).getNextStartedService();
		MConnManager service = Robolectric.buildService(MConnManager.class, intent).get();
		service.onCreate();
		service.onStartCommand(intent, 0, 1);
		MainActivity activity = launch.visible().topActivityResumed(true).get();
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end
				&& (MConnManager.connection == null || !MConnManager.connection.isAuthenticated())) {
			idle(100);
		}
		// the servers' first answers (wall, contacts) land on the main looper
		for (int i = 0; i < 30; i++) {
			idle(100);
		}
		System.out.println("Connected: " + (MConnManager.connection != null && MConnManager.connection.isAuthenticated())
				+ " as " + MConnManager.currentUser.getOyeUserId());

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter out = new PrintWriter("target/main-screen.txt", "UTF-8")) {
			writeTexts(screen, out);
		}
		System.out.println("Main screen: target/main-screen.png, its texts: target/main-screen.txt");
	}

	private static void idle(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(millis);
	}

	private static void writeTexts(View view, PrintWriter out) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				writeTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
