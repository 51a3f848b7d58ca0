/*
 * Drives the ads screen, opened from the main activity's drawer, against the back end and against
 * a loopback server. The first test stores an ad on the back end and an older ad locally. It then
 * checks that opening the screen drops the old ad, saves the new ad's thumbnail, downloads the
 * content from the row's button and opens it full screen. The second test serves an ad that has no
 * thumbnail data and checks that it is still stored and that a later fetch starts no new Volley
 * threads.
 */
package com.galnetra.yip.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galnetra.yip.AddsFullScreenView;
import com.galnetra.yip.MainActivity;
import com.galnetra.yip.R;
import com.galnetra.yip.Stub;
import com.galnetra.yip.YipTestCase;
import com.galnetra.yip.ads.AddItem;
import com.galnetra.yip.ads.AddsRepository;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.utils.ServerConfig;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

public class AddsListFragmentTest extends YipTestCase {

	@Test
	public void todaysAdsReplaceOlderOnesAndADownloadedOneOpensFullScreen() throws Exception {
		// Offline, only image ads download by themselves: this one waits for its button.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Different colours make the thumbnail bytes and the content bytes differ, so if the two
		// were swapped the array comparisons below would fail.
		byte[] thumbnail = Stub.png(Color.RED);
		byte[] content = Stub.png(Color.BLUE);
		// A time-based punchline keeps this run's ad apart from ads already on the back end, which
		// find would otherwise also match.
		final String punchline = "ad" + System.nanoTime();
		// Both images are uploaded first and their returned resource ids are placed in the record,
		// so the app has to fetch each one from the back end.
		Stub.call(ServerConfig.updateFieldsUrl, "{\"data\":{\"AddMaster-category\":\"food\",\"AddMaster-punchline\":\""
				+ punchline + "\",\"AddMaster-contentType\":\"2\",\"AddMaster-customerID\":\"7\",\"AddMaster-walletPoints\":5,"
				+ "\"AddMaster-contentResourceID\":\"" + Stub.upload(content, "ad.png") + "\","
				+ "\"AddMaster-thunmbNailResourceID\":\"" + Stub.upload(thumbnail, "thumb.png") + "\"}}");
		AddItem old = new AddItem();
		old.setPunchline("yesterday's ad");
		// Two days back is 2 × 24 × 3600 × 1000 = 172,800,000 ms before now, well before today, so
		// fetching today's ads must replace it.
		old.setAddDate(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
		AddsRepository.getInstance().save(old);
		final AddsListFragment fragment = openAds(punchline);
		MainActivity main = (MainActivity) fragment.getActivity();

		AddItem stored = null;
		// No stored ad may keep the old punchline, and the loop keeps the ad that matches this
		// run's punchline.
		for (AddItem item : AddsRepository.getInstance().getAll()) {
			assertFalse(item.getPunchline(), item.getPunchline().equals(old.getPunchline()));
			stored = punchline.equals(item.getPunchline()) ? item : stored;
		}
		assertArrayEquals(thumbnail, bytes(stored.getThumbnailUri()));
		final int position = find(fragment, punchline);
		final AddItem ad = fragment.adds.get(position);
		ListView list = fragment.listView;
		list.setSelection(position);
		ShadowLooper.idleMainLooper();
		// After setSelection and an idle, the row is laid out. getChildAt counts from the first
		// visible row, so the adapter position is shifted by that row.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		row.findViewById(R.id.adds_list_item_download_btn).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.adds_list_item_progress_bar).getVisibility());
		// waitFor idles the main looper, and the download's completion reaches the ad through that
		// looper.
		waitFor(() -> ad.getContentUri() != null);
		assertArrayEquals(content, bytes(ad.getContentUri()));
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.adds_list_item_progress_bar)).getProgress());

		// The click goes to the list with the row, its position and its id; the shadow records the
		// activity started instead of launching it.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AddsFullScreenView.class.getName(), intent.getComponent().getClassName());
		AddsFullScreenView full = Robolectric.buildActivity(AddsFullScreenView.class, intent).setup().get();
		ImageView image = (ImageView) full.findViewById(R.id.adds_full_screen_image);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		// A default of -1 means that a missing addId extra fails the check instead of matching.
		assertEquals(ad.getId(), intent.getLongExtra("addId", -1));
	}

	@Test
	public void anAdWithoutAThumbnailIsListedAndTheQueueIsShared() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		final String punchline = "ad" + System.nanoTime();
		final byte[] body = ("{\"adds\":[{\"category\":\"food\",\"punchline\":\"" + punchline + "\",\"contentType\":\"2\","
				+ "\"customerID\":\"7\",\"walletPoints\":5,\"contentResourceID\":\"c\",\"thunmbNailResourceID\":\"t\",\"id\":\"1\"}]}").getBytes("UTF-8");
		// A back end whose ad comes without the encoded thumbnail key.
		HttpServer server = serve(body, false);
		// ServerConfig's URL is a static field that the base class does not reset, so it is
		// restored in finally for the tests that follow.
		String url = ServerConfig.userAddsTodayUrl;
		ServerConfig.userAddsTodayUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			AddsListFragment fragment = openAds(punchline);
			// The screen fetched only from the loopback server, so the single stored ad is the one
			// that server sent.
			assertNull(AddsRepository.getInstance().getAll().get(0).getThumbnailUri());

			// A later fetch goes through the same request queue.
			AddsRepository.getInstance().deleteAll();
			long threads = volleyThreads();
			fragment.fetchAdds();
			// Each started request queue runs its own dispatcher threads, so an unchanged count
			// shows the fetch reused the app's existing queue.
			assertEquals(threads, volleyThreads());
		} finally {
			ServerConfig.userAddsTodayUrl = url;
			server.stop(0);
		}
	}

	/**
	 * Returns -1 when no row has the punchline, which openAds treats as not listed yet.
	 */
	private static int find(AddsListFragment fragment, String punchline) {
		for (int i = 0; i < fragment.adds.size(); i++) {
			if (punchline.equals(fragment.adds.get(i).getPunchline())) {
				return i;
			}
		}
		return -1;
	}

	private static byte[] bytes(String uri) throws Exception {
		return Stub.read(new FileInputStream(new File(Uri.parse(uri).getPath())));
	}

	/** Opens the ads screen from the drawer as a signed-in user, once it lists the ad. */
	private AddsListFragment openAds(String punchline) throws Exception {
		UserProfile user = new UserProfile();
		// A time-based id gives each opening of the screen its own signed-in user.
		user.setOyeUserId("88" + System.nanoTime());
		app.setSession(user);
		MainActivity main = Stub.startMain();
		// Drawer entry 3 shows the ads screen, and the cast below relies on that.
		main.onDrawerItemSelected(3);
		final AddsListFragment fragment = (AddsListFragment) main.currentFragment;
		waitFor(() -> fragment.adapter != null && find(fragment, punchline) >= 0);
		return fragment;
	}

}
