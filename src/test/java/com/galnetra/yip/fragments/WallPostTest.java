/*
 * Posts one item of each kind from the insert grid of the wall tab and of the news board tab, then
 * checks what the stub back end holds. start mounts external storage and calls mediaScanner before
 * opening MainActivity. postAll then uses grid positions 5, 0, 1, 2 and 3 in turn, answering each
 * picker or camera request through the activity's shadow, and maps the five stored posts by their
 * text or resource content. The wall test then resyncs and clicks the posted video's thumbnail to
 * check that its progress bar shows.
 */
package com.galnetra.yip.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.galnetra.yip.MainActivity;
import com.galnetra.yip.R;
import com.galnetra.yip.data.wall.WallDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Posting a text, a picked photo and video, a camera photo and a recorded video from the insert grid. */
public class WallPostTest extends WallTestCase {

	@Test
	public void wallPostsTextPhotoVideoCameraAndRecording() throws Exception {
		MainActivity main = start(1);
		// Passing true makes postAll press the positive button of the alert shown after a
		// recording on the wall; the board passes false.
		String video = postAll(main, () -> main.wall.dialog, () -> main.wall.mediaUri, true).get("V").getString("WallMaster-id");
		// after a sync that reaches back before the posts, the video's row shows its thumbnail,
		// which opens it (downloads it first)
		WallDao.getInstance().setLastSync(new Date(System.currentTimeMillis() - 600000));
		// A second activity loads the wall again, this time after the earlier sync time set above.
		MainActivity again = startMain(1);
		waitFor(() -> WallDao.getInstance().getItem(video) != null);
		View row = row(again.wall.wallList, video);
		assertEquals(View.VISIBLE, row.findViewById(R.id.feedImage1).getVisibility());
		row.findViewById(R.id.feedImage1).performClick();
		// A visible progress bar shows the click started a download instead of opening the video.
		assertEquals(View.VISIBLE, row.findViewById(R.id.wallitem_pb).getVisibility());
	}

	@Test
	public void boardPostsTextPhotoVideoCameraAndRecording() throws Exception {
		MainActivity main = start(2);
		// The board test relies only on the assertions inside postAll and ignores the returned
		// map.
		postAll(main, () -> main.newsWallFragment.dialog, () -> main.newsWallFragment.mediaUri, false);
	}

	MainActivity start(int tab) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mediaScanner();
		return startMain(tab);
	}

	/**
	 * Each option of the tab's insert grid, opened from its menu, with the picker's or camera's
	 * answer; gives the posts the back end holds by their content.
	 */
	Map<String, JSONObject> postAll(MainActivity main, Supplier<Dialog> grid, Supplier<Uri> cameraFile, boolean confirmRecording) throws Exception {
		ShadowActivity screen = shadowOf(main);
		// Grid position 5 opens the article dialog fragment tagged "show"; the fragment
		// transaction is executed before the dialog is looked up.
		pick(screen, grid, 5);
		main.getSupportFragmentManager().executePendingTransactions();
		AlertDialog article = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("show")).getDialog();
		((EditText) article.findViewById(R.id.article_message)).setText("Just words");
		article.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		pick(screen, grid, 0);
		// The picker answers are temp files whose one-letter contents ("P", "V") identify the
		// resulting posts later.
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file("photo.jpg", "P")));
		pick(screen, grid, 1);
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file("clip.mp4", "V")));
		pick(screen, grid, 2);
		// For the camera, the test writes "C" into the file the tab prepared as mediaUri and
		// returns RESULT_OK with no data, so the tab must read its own file.
		Files.write(new File(cameraFile.get().getPath()).toPath(), "C".getBytes());
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		pick(screen, grid, 3);
		// mediaUri is read again after this pick because each pick can set a new one; the
		// recording is returned as the intent's data.
		Uri recorded = cameraFile.get();
		Files.write(new File(recorded.getPath()).toPath(), "R".getBytes());
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(recorded));
		if (confirmRecording) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}

		// Polls until all five posts by the signed-in user are stored, then reads them once.
		waitFor(() -> query("WallMaster", "uploadedBy", me.getOyeUserId()).length() == 5);
		JSONArray posts = query("WallMaster", "uploadedBy", me.getOyeUserId());
		Map<String, JSONObject> byContent = new HashMap<String, JSONObject>();
		for (int i = 0; i < posts.length(); i++) {
			JSONObject post = posts.getJSONObject(i);
			// Text posts have a null resource id and are keyed by their description; the others
			// are keyed by the resource body fetched from the stub.
			String content = post.isNull("WallMaster-photoResourceID") ? post.getString("WallMaster-desc")
					: http("GET", "/api/resource/" + post.getString("WallMaster-photoResourceID"), null, null);
			byContent.put(content, post);
		}
		// The expected content types are "3" for text, "2" for the photos and "1" for the videos,
		// whether picked or captured.
		assertEquals("3", byContent.get("Just words").getString("WallMaster-contentType"));
		assertEquals("2", byContent.get("P").getString("WallMaster-contentType"));
		assertEquals("1", byContent.get("V").getString("WallMaster-contentType"));
		assertEquals("2", byContent.get("C").getString("WallMaster-contentType"));
		assertEquals("1", byContent.get("R").getString("WallMaster-contentType"));
		return byContent;
	}

	/**
	 * Opens the share menu and clicks the grid item at the given position, passing the position as
	 * the item id as well.
	 */
	static void pick(ShadowActivity screen, Supplier<Dialog> dialog, int position) {
		screen.clickMenuItem(R.id.sharewallitem);
		((GridView) dialog.get().findViewById(R.id.insertchatoptions)).performItemClick(null, position, position);
	}

	static Uri file(String name, String content) throws Exception {
		// Each file gets its own new temp directory, so repeated names such as "photo.jpg" never
		// collide.
		File file = new File(Files.createTempDirectory("picked").toFile(), name);
		Files.write(file.toPath(), content.getBytes());
		return Uri.fromFile(file);
	}
}
