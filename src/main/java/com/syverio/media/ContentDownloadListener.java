/*
 * Reacts to the end of a content download by setting the wall item's type to 1 and saving it
 * through NewsDao or WallDao, depending on the category, and passes progress values on to a row's
 * progress bar.
 */
package com.syverio.media;

import android.util.Log;

import com.syverio.holder.ProgressHolder;
import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.NewsDao;
import com.galnetra.yip.data.wall.WallItem;

public class ContentDownloadListener implements DownloadListener
{

	private WallItem item;
	private String category;

	public ContentDownloadListener(WallItem item, String category)
	{
		this.item = item;
		this.category = category;
	}

	@Override
	public void onFinished()
	{
		item.setItemType(1);
		// category must be non-null. Only "news" items are updated through NewsDao.
		if (category.equals("news"))
		{
			NewsDao.getInstance().updateResourceStatus(item);
		} else
		{
			WallDao.getInstance().saveItem(item);
		}

	}

	@Override
	public void onProgress(ProgressHolder holder, String... values)
	{
		if (holder.progressBar != null)
		{
			// values[0] must hold a whole number, as ImageDownloadTask sends, or parseInt throws.
			holder.progressBar.setProgress(Integer.parseInt(values[0]));
		}
		Log.v("class", "Content is dirty" + values[0]);
	}

}
