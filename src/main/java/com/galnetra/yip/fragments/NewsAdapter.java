/*
 * Binds news rows into a list view. The adapter holds WallItems but uses each only for its wall
 * item id, drawing the row from the NewsDao entry with that id. It chooses an image, video preview
 * or description text by the parsed content type. Rows are recycled through an ItemViewHolder kept
 * in the view tag, so each bind sets every field again. One click listener, set through
 * setClickListener, is shared by the row and its buttons, and addItem appends items while skipping
 * row ids it has already added.
 */
package com.galnetra.yip.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.syverio.holder.ItemViewHolder;
import com.galnetra.yip.FeedImageView;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.data.wall.DownloadStore;
import com.galnetra.yip.data.wall.NewsDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.utils.ServerConfig;
import com.galnetra.yip.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for news rows, the counterpart of WallAdapter over the "news" table. Each row is drawn
 * from the NewsDao copy looked up by the item's wall item id.
 */
public class NewsAdapter extends BaseAdapter {

	/**
	 * Replaced by the caller's list in the constructor, so addItem appends to that same list
	 * object.
	 */
	private List<WallItem> items = new ArrayList<WallItem>();
	private View.OnClickListener clickListener;
	/**
	 * Ids added through addItem, so an item is listed once.
	 */
	Map<Long, String> addedIds = new HashMap<Long, String>();
	/**
	 * Volley loader for network images, fetched in the constructor and again in getView if it is
	 * still null.
	 */
	ImageLoader imageLoader;
	Context context;

	public NewsAdapter(Context _context, List<WallItem> _items) {
		super();
		this.context = _context;
		this.items = _items;
		imageLoader = YipApp.getInstance().getImageLoader();
	}

	/**
	 * The same listener is attached to the row, the feed image, the delete button and the
	 * start-chat button, so it receives all four kinds of click.
	 */
	public void setClickListener(View.OnClickListener _clickListener) {
		clickListener = _clickListener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (imageLoader == null)
			imageLoader = YipApp.getInstance().getImageLoader();

		View newsItemView = null;
		final WallItem item = items.get(position);
		// The row shows the NewsDao copy, not the listed item; when NewsDao has no entry for the
		// id, the method returns without building a view.
		final WallItem newsItem = NewsDao.getInstance().findItem(item.getWallItemId());
		if (newsItem == null) {
			return newsItemView;
		}

		// display type of the item, 3 (text only) when it cannot be parsed
		int type = 3;
		// Any parse failure keeps 3, including a null type; for example, "2" gives 2, while "img"
		// or null stay 3.
		try {
			type = Integer.parseInt(newsItem.getContentType());
		} catch (Exception e) {
		}

		final ItemViewHolder holder;
		// A new view inflates news_item and caches its children in the holder. A recycled view
		// reuses the holder and resets only the progress and the downloaded marker, so every other
		// field is set again below.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ItemViewHolder();
			newsItemView = inflater.inflate(R.layout.news_item, null);
			holder.progressBar = (ProgressBar) newsItemView.findViewById(R.id.wallitem_pb);
			holder.nameText = (TextView) newsItemView.findViewById(R.id.name);
			holder.timestampText = (TextView) newsItemView.findViewById(R.id.timestamp);
			holder.statusText = (TextView) newsItemView.findViewById(R.id.txtStatusMsg);
			holder.urlText = (TextView) newsItemView.findViewById(R.id.txtUrl);
			holder.profileImage = (NetworkImageView) newsItemView.findViewById(R.id.profilewallPic);
			holder.feedImage = (FeedImageView) newsItemView.findViewById(R.id.feedImage1);
			holder.detailMsg = (TextView) newsItemView.findViewById(R.id.detailMsg);
			holder.downloadedPb = (TextView) newsItemView.findViewById(R.id.downloaded_pb);
			holder.upCount = (TextView) newsItemView.findViewById(R.id.upcount);
			holder.downCount = (TextView) newsItemView.findViewById(R.id.downcount);
			holder.commentsCount = (TextView) newsItemView.findViewById(R.id.commentscount);
			holder.sizeText = (TextView) newsItemView.findViewById(R.id.txtSize);
			// Opens the link the view shows.
			holder.urlText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens whatever text the link view shows; FLAG_ACTIVITY_NEW_TASK is needed
					// when the adapter's context is not an Activity.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(holder.urlText.getText().toString()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					NewsAdapter.this.context.startActivity(intent);
				}
			});
			newsItemView.setTag(holder);
		} else {
			newsItemView = view;
			holder = (ItemViewHolder) view.getTag();
			holder.progressBar.setProgress(0);
			holder.downloadedPb.setVisibility(View.GONE);
		}
		// Refreshed on every bind, so a recycled holder points at the current row's item and
		// position.
		holder.item = newsItem;
		holder.position = position;

		// Default contact bitmap, used further down when the item has no usable user photo.
		Bitmap bm = YipApp.getInstance().getImageCache().getResourceBitmap(R.drawable.no_contact_image);
		holder.profileImage.setDefaultImageResId(R.drawable.no_contact_image);
		// Reset before the type branches, so a recycled row does not keep a hidden feed image or a
		// previous row's video id.
		holder.feedImage.setVisibility(View.VISIBLE);
		holder.feedImage.setVideoID(null);
		newsItemView.setOnClickListener(clickListener);

		holder.sizeText.setText("");
		holder.sizeText.setVisibility(View.GONE);
		// The size label is shown only for a value other than null, "null" or "0"; the small-file
		// check below may hide it again.
		if (newsItem.getSizeOfMessage() != null && !newsItem.getSizeOfMessage().equals("null") && !newsItem.getSizeOfMessage().equals("0")) {
			holder.sizeText.setText(newsItem.getSizeOfMessage());
			holder.sizeText.setVisibility(View.VISIBLE);
		}
		// The thumbnail is shown; with none, or a small ("KB") file, the content itself.
		String imagePath = newsItem.getThumbnailUri();
		if (imagePath == null || imagePath.equals("null") || (newsItem.getSizeOfMessage() != null && newsItem.getSizeOfMessage().contains("KB"))) {
			imagePath = newsItem.getContentId();
			holder.sizeText.setVisibility(View.GONE);
		}
		// Only type 4 gets the overlay icon; all other types hide it, so recycled rows lose it
		// too.
		ImageView iv = (ImageView) newsItemView.findViewById(R.id.displaytype_icon);
		if (type == 4) {
			iv.setImageBitmap(YipApp.getInstance().getImageCache().getResourceBitmap(R.drawable.y));
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
		String thumbnail = newsItem.getThumbnailUri();
		// Type 2 uses imagePath, which is the thumbnail or the content id, while types 1 and 4
		// need a real thumbnail. Anything else, such as type 1 with thumbnail "null", shows the
		// description text instead.
		if (type == 2 && imagePath != null && !imagePath.equals("null")) {
			holder.detailMsg.setVisibility(View.GONE);
			holder.feedImage.setImageUrl(ServerConfig.resourceUrl + imagePath, imageLoader);
		} else if (type == 1 && thumbnail != null && !thumbnail.equals("null")) {
			holder.detailMsg.setVisibility(View.GONE);
			holder.feedImage.setImageUrl(ServerConfig.resourceUrl + thumbnail, imageLoader);
		} else if (type == 4 && thumbnail != null && !thumbnail.equals("null")) {
			// The thumbnail holds the YouTube video id, which a tap on the image opens.
			holder.detailMsg.setVisibility(View.GONE);
			holder.feedImage.setVideoID(thumbnail);
			holder.feedImage.setImageUrl("http://img.youtube.com/vi/" + thumbnail + "/mqdefault.jpg", imageLoader);
		} else {
			holder.feedImage.setVisibility(View.GONE);
			holder.detailMsg.setVisibility(View.VISIBLE);
			holder.detailMsg.setText(newsItem.getDescription());
			holder.progressBar.setVisibility(View.GONE);
		}

		// Used to hide the chat button on the user's own items.
		final UserProfile session = YipApp.getInstance().getSession();
		((ImageButton) newsItemView.findViewById(R.id.deletenewButton)).setOnClickListener(clickListener);
		holder.feedImage.setOnClickListener(clickListener);
		ImageView thumbNailImage = (ImageView) newsItemView.findViewById(R.id.uploader_thumbnail_image);
		ImageButton startChat = (ImageButton) newsItemView.findViewById(R.id.startchat);

		// Chat is offered only with another user who sent the item.
		if (newsItem.getItemFrom() == null || newsItem.getItemFrom().equals(session.getOyeUserId())) {
			// Covers items with no sender and items sent by the signed-in user.
			startChat.setVisibility(View.GONE);
		} else {
			startChat.setVisibility(View.VISIBLE);
			startChat.setOnClickListener(clickListener);
		}
		// The strings "null" and "null null" count as no name; such rows show Anonymous and lose
		// the chat button even when another user sent them.
		if (newsItem.getUsername() != null && !newsItem.getUsername().equals("null") && !newsItem.getUsername().equals("null null")) {
			holder.nameText.setText(newsItem.getUsername());
			holder.nameText.setVisibility(View.VISIBLE);
		} else {
			holder.nameText.setText("Anonymous");
			startChat.setVisibility(View.GONE);
		}
		if (newsItem.getUploadedOn() != null) {
			// Relative to now with minimum resolution 0, so recent items can read in seconds
			// rather than minutes.
			holder.timestampText.setText(DateUtils.getRelativeTimeSpanString(newsItem.getUploadedOn().getTime(), new Date().getTime(), 0L,
					DateUtils.FORMAT_ABBREV_ALL));
			holder.timestampText.setVisibility(View.VISIBLE);
		} else {
			holder.timestampText.setVisibility(View.GONE);
		}
		// The subject line is shown only when it is non-null, not the string "null", and not
		// empty.
		if (newsItem.getSubject() != null && !newsItem.getSubject().equals("null") && !TextUtils.isEmpty(newsItem.getSubject())) {
			holder.statusText.setText(newsItem.getSubject());
			holder.statusText.setVisibility(View.VISIBLE);
		} else {
			holder.statusText.setVisibility(View.GONE);
		}
		// Shown as an HTML anchor only when the URL is non-empty and URLUtil accepts it; the click
		// handler above opens the displayed text.
		if (StringUtils.isNotEmpty(newsItem.getUrl()) && URLUtil.isValidUrl(newsItem.getUrl())) {
			holder.urlText.setText(Html.fromHtml("<a href=\"" + newsItem.getUrl() + "\">" + newsItem.getUrl() + "</a> "));
			holder.urlText.setVisibility(View.VISIBLE);
		} else {
			holder.urlText.setVisibility(View.GONE);
		}

		String photo = newsItem.getUserPhoto();
		if (photo != null && !photo.equals("null") && !photo.equals("")) {
			// content: and file: URIs are local; anything else is a path under the resource URL.
			if (photo.startsWith("content") || photo.startsWith("file")) {
				thumbNailImage.setVisibility(View.VISIBLE);
				thumbNailImage.setImageURI(Uri.parse(photo));
				holder.profileImage.setVisibility(View.GONE);
			} else {
				thumbNailImage.setVisibility(View.GONE);
				holder.profileImage.setImageUrl(ServerConfig.resourceUrl + photo, imageLoader);
				holder.profileImage.setVisibility(View.VISIBLE);
			}
		} else if (bm != null) {
			thumbNailImage.setVisibility(View.VISIBLE);
			thumbNailImage.setImageBitmap(bm);
			holder.profileImage.setVisibility(View.GONE);
		}

		// Appending "" hands setText a String, so a count is never taken as a string resource id.
		holder.upCount.setText(newsItem.getUps() + "");
		holder.downCount.setText(newsItem.getDowns() + "");
		holder.commentsCount.setText(newsItem.getCommentsCount() + "");

		// For videos, a queued download shows the progress bar and a finished one the marker. An
		// item without content or type cannot be looked up, and keeps both hidden.
		holder.progressBar.setVisibility(View.GONE);
		holder.downloadedPb.setVisibility(View.GONE);
		try {
			// The status lookup receives the raw content type string, while the checks below use
			// the parsed type; for example, type 1 with status 1 shows a full bar of 100 and the
			// marker.
			int downloadStatus = DownloadStore.getInstance().getDownloadStatus(newsItem.getContentId(), newsItem.getLocalUri(), newsItem.getContentType());
			if (type == 1 && downloadStatus == 0) {
				holder.progressBar.setVisibility(View.VISIBLE);
			} else if (type == 1 && downloadStatus == 1) {
				holder.progressBar.setMax(100);
				holder.progressBar.setProgress(100);
				holder.downloadedPb.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}

		return newsItemView;
	}

	/**
	 * Items whose id was already added are ignored.
	 */
	public void addItem(WallItem _item) {
		// Only ids that came through addItem are recorded, not those in the constructor's list.
		// The map's values are always null, and no redraw is triggered here.
		if (!addedIds.containsKey(_item.getRowId())) {
			items.add(_item);
			addedIds.put(_item.getRowId(), null);
		}
	}
}
