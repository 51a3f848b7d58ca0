/*
 * Callbacks a download task uses to report progress and completion.
 */
package com.syverio.media;

import com.syverio.holder.ProgressHolder;

public interface DownloadListener
{
	public void onFinished();
	public void onProgress(ProgressHolder holder, String... values);
}
