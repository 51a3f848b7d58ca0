/*
 * Handles a tap on an ad row's download button. It hides the row's button and shows its progress
 * bar. A new thread then downloads the ad content into the adds directory, passing the progress
 * bar along, but only if the item has no content URI yet. The returned path is stored on the item,
 * and the item is saved through the repository.
 */
package com.galnetra.yip.fragments;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;

import com.galnetra.yip.R;
import com.galnetra.yip.ads.AddItem;
import com.galnetra.yip.ads.AddsRepository;
import com.galnetra.yip.utils.MediaFileUtils;

/**
 * This is the click listener for download button
 *
 */
class AddsDownloadClickListener implements OnClickListener {
	final AddsListFragment fragment;
	AddItem item = null;
	/**
	 * Row view that holds the button and progress bar; onClick works on it rather than on the
	 * clicked view v.
	 */
	View itemView = null;

	AddsDownloadClickListener(AddsListFragment fragment, AddItem item, View view) {
		this.fragment = fragment;
		this.item = item;
		itemView = view;
	}

	@Override
	public void onClick(View v) {
		Button downloadBtn = (Button) itemView.findViewById(R.id.adds_list_item_download_btn);
		downloadBtn.setVisibility(View.INVISIBLE);
		ProgressBar pb = (ProgressBar) itemView.findViewById(R.id.adds_list_item_progress_bar);
		pb.setVisibility(View.VISIBLE);
		Thread th = new Thread(){
			public void run() {
				// Once an item holds a non-empty content URI, later taps start the thread but skip
				// the download.
				if(item.getContentUri() == null || item.getContentUri().length() == 0){
					ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.adds_list_item_progress_bar);
					String filePath = MediaFileUtils.downloadFile(item.getOyeContentResourceId(), MediaFileUtils.getAddsDir(), progressBar, null);
					item.setContentUri(filePath);
					AddsRepository.getInstance().save(item);
				}
			};
		};
		
		th.start();
	}

}
