/*
 * Downloads one server resource to local storage on a background thread and shows its percentage
 * in the list row whose item has the same content id. runDownload calls downloadFile, stores the
 * resulting local URI on the item, notifies the listener and marks the download done in
 * DownloadStore. Each chunk read publishes a percentage, which AsyncTask delivers on the UI thread
 * to updateVisibleProgress. The scrollState field, set by scroll callbacks, holds back row updates
 * while the list moves.
 */
package com.syverio.media;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.syverio.holder.ContentItem;
import com.syverio.holder.ProgressHolder;
import com.syverio.messaging.MConnManager;
import com.galnetra.yip.data.wall.DownloadStore;
import com.galnetra.yip.utils.ServerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * AsyncTask that downloads a file and reports its progress to the matching
 * visible row of the list while the list is not scrolling.
 */

public class ImageDownloadTask extends AsyncTask<Object, Object, String> implements OnScrollListener
{

	String fileId = null;
	ListView listView = null;
	/**
	 * Starts at 0, which is SCROLL_STATE_IDLE, so progress shows until a scroll callback says
	 * otherwise.
	 */
	private int scrollState = 0;
	private DownloadListener listener;

	@Override
	protected String doInBackground(Object... params)
	{
		return runDownload(params);
	}

	@Override
	protected void onProgressUpdate(Object... values)
	{
		// The cast works because publishProgress is given a String[], which Java passes on as the
		// varargs array itself.
		updateVisibleProgress((String[]) values);
	}

	public ImageDownloadTask(String fileId, ListView listV, DownloadListener downloadListen)
	{
		this.fileId = fileId;
		listView = listV;
		listener = downloadListen;
	}

	protected void updateVisibleProgress(String... text)
	{
		super.onProgressUpdate(text);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView != null)
		{
			View v;
			ProgressHolder holder = null;
			int firstVisible = listView.getFirstVisiblePosition();
			int lastVisible = listView.getLastVisiblePosition();
			// Child views are indexed from the first visible row, so position i maps to child i -
			// firstVisible, and the loop stops at the first match.
			for (int i = firstVisible; i <= lastVisible; i++)
			{
				v = listView.getChildAt(i - firstVisible);
				// Item rows carry a ProgressHolder tag with an item; the list's loading footer,
				// visible when the list is short, carries none and is passed over.
				holder = ((ProgressHolder) v.getTag());
				if (holder != null && holder.item.getContentId() != null && holder.item.getContentId().equals(fileId))
				{
					listener.onProgress(holder, text);
					break;
				}
			}
		}
	}

	protected String runDownload(Object... params)
	{
		String url = null;
		try
		{
			// params must be a ContentItem followed by a destination File, which may be null.
			ContentItem item = (ContentItem) params[0];

			url = downloadFile(item.getContentId(), (File) params[1]);
			System.out.println("URI------ " + url);
			// Both null and the literal string "null" count as no result, and the item's local URI
			// is then cleared.
			if (url != null && !url.equals("null") && url.length() > 0)
			{
				item.setLocalUri(url);
			} else
			{
				item.setLocalUri(null);
			}
			Log.v("callback", "" + listener);
			if (listener != null)
			{
				// Called on the background thread, before DownloadStore records status 1, and even
				// when the download failed and the URI was cleared.
				listener.onFinished();
			}
			DownloadStore.getInstance().updateStatus(item.getContentId(), 1);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return url;
	}

	public String downloadFile(String fileId, File destinationDir)
	{
		try
		{
			// Ids that are null, the text "null" or shorter than 24 characters skip the request,
			// and the method returns null.
			if (fileId != null && !fileId.equals("null") && fileId.length() >= 24)
			{
				String url = ServerConfig.resourceUrl + fileId;
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.connect();

				File dir = new File(Environment.getExternalStorageDirectory() + "/YiP");

				if (destinationDir != null)
				{
					dir = destinationDir;
					if (!(dir.exists() || dir.mkdirs()))
					{
						System.err.println("failed to create directory");
						return null;
					}
				}

				InputStream fis = c.getInputStream();

				String fileName = c.getHeaderField("filename");
				System.out.println("down fileName" + fileName);

				// getName keeps only the last path part of the server's name, so "x/y.jpg" becomes
				// "y.jpg".
				if (fileName != null)
					fileName = new File(fileName).getName();

				if (fileName == null || fileName.length() == 0)
					fileName = fileId;

				File rFile = new File(dir, fileName);
				// An existing file is not overwritten under this name: with id abc and a.jpg
				// already present, the new file becomes abc_a.jpg.
				if (rFile.exists())
				{
					rFile = new File(dir, fileId + "_" + fileName);
				}
				// Rejects names that resolve outside dir once both paths are made canonical.
				if (!isInsideDir(dir, rFile))
				{
					System.err.println("invalid file name");
					fis.close();
					return null;
				}
				FileOutputStream fos = new FileOutputStream(rFile);

				int filesize = c.getContentLength();
				System.out.println("down fileName" + fileName);

				long total = 0;
				int count = 0;
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];

				// Each read of up to 1024 bytes saves the percentage to DownloadStore and
				// publishes it for the UI.
				while ((count = fis.read(buffer)) > 0)
				{
					fos.write(buffer, 0, count);
					total += count;
					// The long arithmetic avoids int overflow on large files. For example, 512 of
					// 2048 bytes gives 25. A length the server does not give (-1) gives 0.
					int progress = filesize > 0 ? (int) ((total * 100) / (long) filesize) : 0;
					DownloadStore.getInstance().updateFilePath(fileId, "" + progress);
					publishProgress(new String[] { "" + progress });
				}
				fos.close();

				String uri = Uri.fromFile(rFile).toString();
				// Scan failures are only printed, so the URI is still returned.
				try
				{
					final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(rFile));
					if (MConnManager.appContext != null)
					{
						MConnManager.appContext.sendBroadcast(intent);
					}

					if (MConnManager.getAppContext() != null)
					{
						MediaScannerConnection.scanFile(MConnManager.getAppContext(), new String[] { rFile.getAbsolutePath() }, null, null);
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				}

				return uri;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as /sdcard/YiPx from matching the base
		// /sdcard/YiP.
		if (!base.endsWith(File.separator))
		{
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		this.scrollState = scrollState;
	}
}
