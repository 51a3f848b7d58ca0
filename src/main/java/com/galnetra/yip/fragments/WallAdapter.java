/*
 * Binds a list of wall entries to list rows, drawing each row from the WallDao copy when one
 * exists. getView either inflates a new row and caches its child views in an ItemViewHolder stored
 * as the row's tag, or reuses a recycled row and resets its per-item state. It then chooses an
 * image source or a text description by the parsed content type, sets the author, time, subject,
 * link and photo, and reads the download state from DownloadStore. Every row and its buttons share
 * one click listener set from outside. The add methods skip entries whose row id was already added
 * through them.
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
import com.galnetra.yip.ResponseObserver;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.data.wall.DownloadStore;
import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.utils.ServerConfig;
import com.galnetra.yip.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for wall rows. Each row is drawn from the WallDao copy looked up by the item's key, or
 * from the list entry itself when the DAO has none.
 */
public class WallAdapter extends BaseAdapter {

	/**
	 * Replaced by the caller's list in the constructor, so this initial list is never used.
	 */
	private List<WallItem> items = new ArrayList<WallItem>();	
	private View.OnClickListener clickListener;	
	/**
	 * Used as a set of row ids passed to addItem; the values are always null. Ids of the entries
	 * given to the constructor are not recorded here.
	 */
	Map<Long, String> addedIds =new HashMap<Long, String>();   
	/**
	 * May be null at construction; getView fetches it again before drawing if so.
	 */
	ImageLoader imageLoader;
	Context context;	
	/**
	 * Keeps the caller's list itself, so the add and remove methods below change that same list.
	 */
	public WallAdapter(Context _context, List<WallItem> _items) {
		super();	
		this.context=_context;
		this.items = _items;		
		imageLoader=YipApp.getInstance().getImageLoader();
	}
	/**
	 * getView attaches this listener on every draw, so rows already on screen keep the old one
	 * until they are drawn again.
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
		if(imageLoader==null)
			imageLoader=YipApp.getInstance().getImageLoader();
			
		View wallItemView=null;
		final WallItem item = items.get(position);
		// An entry the DAO does not hold is drawn from the entry itself.
		final WallItem stored = WallDao.getInstance().getItem(item.getWallItemId());
		final WallItem wallItem = stored != null ? stored : item;
		
		// display type of the item, 3 when it cannot be parsed
		int type = 3;
		// Any exception, including a null content type, leaves type at 3. For example, "4" gives
		// 4, while "video" stays 3 and falls to the text-description branch below.
		try {
			type = Integer.parseInt(wallItem.getContentType());	
		} catch (Exception e) {			
		}
		
		ItemViewHolder holder;
		// A null view means nothing can be recycled, so a new row is inflated and its child
		// lookups are cached once.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ItemViewHolder();			
			
				wallItemView = inflater.inflate(R.layout.new_wall_item, null);
				holder.progressBar = (ProgressBar) wallItemView.findViewById(R.id.wallitem_pb);
				holder.nameText = (TextView) wallItemView.findViewById(R.id.name);
				holder.timestampText = (TextView) wallItemView.findViewById(R.id.timestamp);
				holder.statusText = (TextView) wallItemView.findViewById(R.id.txtStatusMsg);
				holder.urlText = (TextView) wallItemView.findViewById(R.id.txtUrl);
				holder.profileImage = (NetworkImageView) wallItemView.findViewById(R.id.profilewallPic);
				holder.feedImage = (FeedImageView) wallItemView.findViewById(R.id.feedImage1);					
				holder.detailMsg = (TextView) wallItemView.findViewById(R.id.detailMsg);		
				holder.downloadedPb = (TextView) wallItemView.findViewById(R.id.downloaded_pb);
				holder.upCount=(TextView)wallItemView.findViewById(R.id.upcount);
				holder.downCount=(TextView)wallItemView.findViewById(R.id.downcount);
				holder.commentsCount=(TextView)wallItemView.findViewById(R.id.commentscount);
				holder.sizeText=(TextView)wallItemView.findViewById(R.id.txtSize);
				// Attached only once per inflated row. It reads the text at click time, so it
				// opens whatever link the reused row shows now.
				holder.urlText.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						String url=holder.urlText.getText().toString();
						if(url!=null) {							
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW,uri);
							// Needed because the context is not known to be an Activity, and
							// starting an activity from any other context requires a new task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							WallAdapter.this.context.startActivity(intent);
						
						}
						
					}
				});
				// The reuse branch below gets the holder back from this tag.
				wallItemView.setTag(holder);
				
		} else {
			wallItemView = view;
			holder = (ItemViewHolder) view.getTag();
			// A recycled row may still show the progress or downloaded marker of its previous
			// item.
			holder.progressBar.setProgress(0);
			holder.downloadedPb.setVisibility(View.GONE);
		}		
			// The download status lookup near the end reads the content id, local uri and type
			// from this field.
			holder.item = wallItem;
			holder.position = position;
			holder.sizeText.setText("");
			holder.commentsCount.setText("0");
		// default profile image
		Bitmap bm = null;		
		// Fallback bitmap, shown near the end when the entry has no usable user photo.
		bm = YipApp.getInstance().getImageCache().getResourceBitmap(R.drawable.no_contact_image);
		holder.profileImage.setDefaultImageResId(R.drawable.no_contact_image);
		holder.feedImage.setVisibility(View.VISIBLE);	
		bindClickListener(wallItemView);				
		holder.sizeText.setVisibility(View.GONE);
		// Size is shown only when it is set and is not the text "null" or "0".
		if(wallItem.getSizeOfMessage() != null && !wallItem.getSizeOfMessage().equals("null") && !wallItem.getSizeOfMessage().equals("0")){
			holder.sizeText.setText(wallItem.getSizeOfMessage());
			holder.sizeText.setVisibility(View.VISIBLE);
		}
		String imagePath = wallItem.getThumbnailUri();			
		// Falls back to the content id when there is no thumbnail or the size is in KB. For
		// example, a size of "512 KB" uses getContentId() and hides the size.
		if(imagePath == null || imagePath.equals("null") || (wallItem.getSizeOfMessage() != null && wallItem.getSizeOfMessage().contains("KB"))){
			imagePath = wallItem.getContentId();
			holder.sizeText.setVisibility(View.GONE);
		}
		ImageView iv = (ImageView)wallItemView.findViewById(R.id.displaytype_icon);
		YipApp.getInstance().getImageCache().getResourceBitmap(R.drawable.capturephoto);
		// Only type 4 shows the type icon; every other type hides it.
		if(type != 4 && type != 2 && type != 1){
			iv.setVisibility(View.GONE);		
		}
		else if(type == 1){
			iv.setVisibility(View.GONE);	
		}else if(type == 4){
			iv.setImageBitmap(YipApp.getInstance().getImageCache().getResourceBitmap(R.drawable.y));
			iv.setVisibility(View.VISIBLE);
		}else{		
			iv.setVisibility(View.GONE);	
		}
		// Image branches by type: type 2 uses imagePath under resourceUrl, type 1 uses the
		// thumbnail under resourceUrl, and type 4 treats the thumbnail as a video id. If an image
		// load fails, the drawn item is saved back to WallDao.
		if(type == 2 && imagePath != null && !imagePath.equals("null"))			
		{	
			holder.detailMsg.setVisibility(View.GONE);
			holder.feedImage.setImageUrl(ServerConfig.resourceUrl+imagePath, imageLoader);
			holder.feedImage.setResponseObserver(new ResponseObserver() {					
				@Override
				public void onSuccess() {
				}					
				@Override
				public void onFailure() {
					WallDao.getInstance().saveItem(wallItem);									
				}
			});
		}
		else if( type == 1 && wallItem.getThumbnailUri()!= null && !wallItem.getThumbnailUri().equals("null"))			
		{
			holder.detailMsg.setVisibility(View.GONE);
			holder.feedImage.setImageUrl(ServerConfig.resourceUrl+wallItem.getThumbnailUri(), imageLoader);
			holder.feedImage.setResponseObserver(new ResponseObserver() {					
				@Override
				public void onSuccess() {
				}					
				@Override
				public void onFailure() {
					WallDao.getInstance().saveItem(wallItem);									
				}
			});
		}
		else if( type == 4 && wallItem.getThumbnailUri()!= null && !wallItem.getThumbnailUri().equals("null"))			
		{
			holder.detailMsg.setVisibility(View.GONE);
			// The thumbnail field holds the video id here, not a path.
			holder.feedImage.setImageUrl("http://img.youtube.com/vi/"+wallItem.getThumbnailUri()+"/mqdefault.jpg", imageLoader);
			holder.feedImage.setResponseObserver(new ResponseObserver() {					
				@Override
				public void onSuccess() {
				}					
				@Override
				public void onFailure() {
					WallDao.getInstance().saveItem(wallItem);									
				}
			});
		}
		else
		{
			// Reached for type 3 and for types 1, 2 and 4 when their image source is missing or
			// the text "null".
			holder.feedImage.setVisibility(View.GONE);
			holder.detailMsg.setVisibility(View.VISIBLE);
			holder.detailMsg.setText(wallItem.getDescription());
			holder.progressBar.setVisibility(View.GONE);				
		}
		System.out.println("Size of the file is....." + wallItem.getSizeOfMessage());
		final UserProfile session = YipApp.getInstance().getSession();
		
		// Every button shares one listener, so that listener has to tell the sources apart by the
		// clicked view.
		ImageButton deleteWallBtn = (ImageButton) wallItemView.findViewById(R.id.deleteWallButton);
		deleteWallBtn.setOnClickListener(clickListener);	
		((ImageButton) wallItemView.findViewById(R.id.Comment)).setOnClickListener(clickListener);
		((ImageButton) wallItemView.findViewById(R.id.downimg)).setOnClickListener(clickListener);
		((ImageButton) wallItemView.findViewById(R.id.likeimg)).setOnClickListener(clickListener);
		holder.feedImage.setOnClickListener(clickListener);
		ImageView thumbNailImage=(ImageView) wallItemView.findViewById(R.id.uploader_thumbnail_image);
		ImageButton startChat=(ImageButton) wallItemView.findViewById(R.id.startchat);

		// Hides chat on the user's own posts.
		if(wallItem.getItemFrom().equals(session.getOyeUserId())){
				startChat.setVisibility(View.GONE);
		}else{
				startChat.setVisibility(View.VISIBLE);
				startChat.setOnClickListener(clickListener);
		}
		// The texts "null" and "null null" count as no name. Such rows show Anonymous and hide
		// chat even for other users.
		if(wallItem.getUsername() != null && !wallItem.getUsername().equals("null") && !wallItem.getUsername().equals("null null"))
		{			
			holder.nameText.setText(wallItem.getUsername());
			holder.nameText.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.nameText.setText("Anonymous");
			startChat.setVisibility(View.GONE);
		}
		if(wallItem.getUploadedOn() != null)
		{
			// Gives text relative to now with abbreviated units; a minimum resolution of 0 lets it
			// go down to seconds.
			CharSequence dateString = DateUtils.getRelativeTimeSpanString(
					wallItem.getUploadedOn().getTime(),	new Date().getTime(), 0L,
					DateUtils.FORMAT_ABBREV_ALL);
			holder.timestampText.setText(dateString);
		}			
		else
			holder.timestampText.setVisibility(View.GONE);
		//this is status message
		
		if(wallItem.getSubject() != null && !wallItem.getSubject().equals("null") && !TextUtils.isEmpty(wallItem.getSubject())){
			holder.statusText.setText(wallItem.getSubject());
			holder.statusText.setVisibility(View.VISIBLE);
			
		}
		else{

			holder.statusText.setVisibility(View.GONE);
		}
		// A link is shown only for a non-empty value that URLUtil accepts. It is wrapped in an
		// anchor so the text renders as a link.
		if(wallItem.getUrl() != null && StringUtils.isNotEmpty(wallItem.getUrl())&&(wallItem.getUrl()!=null&&URLUtil.isValidUrl(wallItem.getUrl()))){
			holder.urlText.setText(Html.fromHtml("<a href=\""+wallItem.getUrl()+"\">"+wallItem.getUrl()+"</a> "));
			holder.urlText.setVisibility(View.VISIBLE);

		}
		else{
			holder.urlText.setVisibility(View.GONE);
		}
	
			
		// content: and file: photos load locally into the thumbnail view. Any other value is a
		// path under resourceUrl loaded through the network view. An exception is printed and the
		// rest of the row is still drawn.
		try{
			if(wallItem.getUserPhoto()!= null && !wallItem.getUserPhoto().equals("null") && !wallItem.getUserPhoto().equals(""))			
			{	
				if(wallItem.getUserPhoto().startsWith("content") || wallItem.getUserPhoto().startsWith("file")){
					thumbNailImage.setVisibility(View.VISIBLE);
					thumbNailImage.setImageURI(Uri.parse(wallItem.getUserPhoto()));						
					holder.profileImage.setVisibility(View.GONE);
				}else{
					thumbNailImage.setVisibility(View.GONE);
					String profileUrl = ServerConfig.resourceUrl +Uri.parse(wallItem.getUserPhoto()).toString();			
					holder.profileImage.setImageUrl(ServerConfig.resourceUrl +Uri.parse(wallItem.getUserPhoto()).toString(),imageLoader);					
					holder.profileImage.setVisibility(View.VISIBLE);
				}
			}
			else if(bm!=null)
			{
					if(bm!= null && holder != null && holder.profileImage != null){
						thumbNailImage.setVisibility(View.VISIBLE);
						thumbNailImage.setImageBitmap(bm);						
						holder.profileImage.setVisibility(View.GONE);
					}					
			}
		}catch(Exception e){
			e.printStackTrace();
		}
				
		// The counts are concatenated with an empty string to get text for setText.
		holder.upCount.setText(wallItem.getUps()+"");
		holder.downCount.setText(wallItem.getDowns()+"");
		holder.commentsCount.setText(wallItem.getCommentsCount()+"");
		
		// Status 0 shows the progress bar for type 1, and status 1 shows the downloaded marker
		// instead. Any exception here leaves both as set earlier.
		int downloadStatus=0;
		try {
			downloadStatus = DownloadStore.getInstance().getDownloadStatus(holder.item.getContentId(), holder.item.getLocalUri(), ((WallItem)holder.item).getContentType());
		
		System.out.println(" item downloading status "+downloadStatus );
		if (type == 1 && downloadStatus == 0)
		{
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.downloadedPb.setVisibility(View.GONE);			
		}
		else if (type == 1 && downloadStatus == 1)
		{
			holder.progressBar.setVisibility(View.GONE);
			// Sets the bar to full, though it stays hidden while the downloaded marker shows.
			holder.progressBar.setMax(100);
			holder.progressBar.setProgress(100);
			holder.downloadedPb.setVisibility(View.VISIBLE);			
		}
		else 
		{
			holder.progressBar.setVisibility(View.GONE);
			holder.downloadedPb.setVisibility(View.GONE);			
		}		
		} catch (Exception e) {			
		}
		
		return wallItemView;

	}

	private void bindClickListener(View wallItemView) {
		wallItemView.setOnClickListener(clickListener);
	}
	
	/**
	 * Does not clear the row id from addedIds, so an entry removed here is still skipped by
	 * addItem.
	 */
	public void removeItem(int index){
		items.remove(index);
	}

	/**
	 * The entry is inserted before its id is recorded, so an out-of-range index throws and leaves
	 * addedIds unchanged. Neither add method calls notifyDataSetChanged, so the caller must do
	 * that for the list to redraw.
	 */
	public void addItem(WallItem _item, int index) {
		if(!addedIds.containsKey(_item.getRowId()))
		{	
			items.add(index, _item);
			addedIds.put(_item.getRowId(), null);
		}
	}

	/**
	 * Appends at the end with the same duplicate check by row id as the indexed add.
	 */
	public void addItem(WallItem _item){
		if(!addedIds.containsKey(_item.getRowId()))
		{
			items.add(_item);
			addedIds.put(_item.getRowId(), null);
		}
	}
}
