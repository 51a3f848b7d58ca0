package com.syverio.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.syverio.messaging.MConnManager;
import com.galnetra.yip.YipApp;

/**
 * Sizes are counted in kilobytes, so the cache limit is in KB.
 */
public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache
{

	public static int defaultCacheSize(YipApp app)
	{
		// This returns 5120 KB (5 MB) and ignores the argument.
		return 5 * 1024;
	}

	/**
	 * @param app the application
	 * Creates the Cache with the default memory limit
	 */
	public BitmapCache(YipApp app)
	{
		this(defaultCacheSize(app));
	}

	public BitmapCache(int maxKb)
	{
		super(maxKb);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap)
	{
		int bitmapByteCount = bitmap.getRowBytes() * bitmap.getHeight();
		// For example, 400 rows of 1600 bytes is 625 KB. Bitmaps under 1 KB count as 0.
		return (bitmapByteCount / 1024);
	}

	@Override
	public Bitmap getBitmap(String url)
	{
		return super.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap)
	{
		super.put(url, bitmap);
	}

	public Bitmap getResourceBitmap(int id)
	{
		// Resource ids are keyed by their decimal text and share the key space with URLs.
		Bitmap bitmap = getBitmap("" + id);
		if (bitmap == null)
		{
			bitmap = BitmapFactory.decodeResource(MConnManager.getAppContext().getResources(), id);
			putResourceBitmap(id, bitmap);
		}
		return bitmap;
	}

	/**
	 * @param id the Int value of the resource to assign an Id to
	 * @param bitmap the Bitmap to store in the Cache
	 */
	public void putResourceBitmap(int id, Bitmap bitmap)
	{
		super.put("" + id, bitmap);
	}
}
