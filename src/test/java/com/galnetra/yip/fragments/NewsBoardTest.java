/*
 * Exercises the news board tab of MainActivity against items written straight into NewsDao. The
 * news helper stores a WallItem and returns its id, and each test then starts the activity on tab
 * 2, finds that id's row and clicks its controls. The first test downloads a video through
 * DownloadStore, plays it from the WallFSView full screen and opens a local image in
 * FullNewScreen. The second test opens a YouTube item, deletes a text item and starts a chat with
 * the sender. Started intents are read back one at a time from the Robolectric shadow, so each
 * click's intent must be taken before the next click.
 */
package com.galnetra.yip.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.galnetra.yip.FullNewScreen;
import com.galnetra.yip.MainActivity;
import com.galnetra.yip.R;
import com.galnetra.yip.WallFSView;
import com.galnetra.yip.data.wall.DownloadStore;
import com.galnetra.yip.data.wall.NewsDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.utils.TouchImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;

public class NewsBoardTest extends WallTestCase {

	/**
	 * Stores a complete item and returns the same id so callers can pass it to row. The link
	 * serves as both content id and thumbnail, the title argument lands in the local URI, and the
	 * subject becomes "News " plus the id, which the first test checks as "News v1".
	 */
	static String news(String id, String type, String link, String title, String from) {
		WallItem item = new WallItem();
		item.setWallItemId(id);
		item.setContentType(type);
		item.setContentId(link);
		item.setThumbnailUri(link);
		item.setLocalUri(title);
		item.setItemFrom(from);
		item.setUsername("Bo Poster");
		item.setSubject("News " + id);
		item.setUploadedOn(new Date());
		NewsDao.getInstance().saveItem(item, false);
		return id;
	}

	@Test
	public void boardRowsDownloadAVideoAndOpenFullScreen() throws Exception {
		app.onCreate();
		// The nanoTime suffix keeps the upload name unique between runs, and the "NEWSVIDEO" bytes
		// are what the test later reads back from the downloaded file.
		String clip = upload("news" + System.nanoTime() + ".mp4", "NEWSVIDEO".getBytes());
		File picture = File.createTempFile("news", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Writes a real 4x4 PNG so FullNewScreen has something to decode into imgDisplay,
			// whose drawable is checked to be non-null.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The video item has its clip as the link and no local file, while the image item has no
		// link and only the local picture path.
		String video = news("v1", "1", clip, null, "42");
		String image = news("i1", "2", null, picture.getPath(), "42");
		MainActivity main = startMain(2);
		View row = row(main.newsWallFragment.newsList, video);
		assertEquals("News v1", ((TextView) row.findViewById(R.id.txtStatusMsg)).getText().toString());
		// The first click on a video that has no local copy starts its download; waitFor polls
		// DownloadStore until the status for this clip and its current local URI reaches 1.
		row.findViewById(R.id.feedImage1).performClick();
		waitFor(() -> DownloadStore.getInstance().getDownloadStatus(clip, NewsDao.getInstance().findItem(video).getLocalUri(), "1") == 1);
		String local = NewsDao.getInstance().findItem(video).getLocalUri();
		assertEquals("NEWSVIDEO", new String(Files.readAllBytes(new File(Uri.parse(local).getPath()).toPath())));
		// With the file now present, the same click opens WallFSView instead of downloading again.
		row.findViewById(R.id.feedImage1).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WallFSView.class.getName(), open.getComponent().getClassName());
		// Replays the recorded intent into a real WallFSView so its play button can be clicked;
		// the next started intent must carry the downloaded local URI.
		WallFSView full = Robolectric.buildActivity(WallFSView.class, open).setup().get();
		full.findViewById(R.id.play_button_fullscreen).performClick();
		assertEquals(local, shadowOf(main).getNextStartedActivity().getDataString());

		// The image is already local, so its click goes straight to FullNewScreen.
		row(main.newsWallFragment.newsList, image).findViewById(R.id.feedImage1).performClick();
		open = shadowOf(main).getNextStartedActivity();
		assertEquals(FullNewScreen.class.getName(), open.getComponent().getClassName());
		FullNewScreen screen = Robolectric.buildActivity(FullNewScreen.class, open).setup().get();
		assertNotNull(((TouchImageView) screen.findViewById(R.id.imgDisplay)).getDrawable());
		screen.findViewById(R.id.btnClose).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void boardRowsOpenYouTubeChatWithTheSenderAndDelete() throws Exception {
		app.onCreate();
		// An item of type "4" keeps its content id in the link; clicking it is expected to start a
		// "vnd.youtube:" intent carrying that id.
		String tube = news("y1", "4", "dQw4w9WgXcQ", null, "42");
		String text = news("t1", "3", null, null, "42");
		MainActivity main = startMain(2);
		row(main.newsWallFragment.newsList, tube).findViewById(R.id.feedImage1).performClick();
		assertEquals("vnd.youtube:dQw4w9WgXcQ", shadowOf(main).getNextStartedActivity().getDataString());

		// Deleting must remove the item from NewsDao and its row from the list, while the other
		// row stays.
		row(main.newsWallFragment.newsList, text).findViewById(R.id.deletenewButton).performClick();
		assertNull(NewsDao.getInstance().findItem(text));
		assertNull(row(main.newsWallFragment.newsList, text));
		assertNotNull(row(main.newsWallFragment.newsList, tube));

		row(main.newsWallFragment.newsList, tube).findViewById(R.id.startchat).performClick();
		// The chat fragment replaces the pager's fragment through a transaction, which has to be
		// executed before findFragmentById can see it. Its "userid" argument is the item's sender,
		// "42".
		main.getSupportFragmentManager().executePendingTransactions();
		Fragment chat = main.getSupportFragmentManager().findFragmentById(main.pager.getId());
		assertTrue(chat instanceof ChatFragment);
		assertEquals("42", chat.getArguments().getString("userid"));
	}
}
