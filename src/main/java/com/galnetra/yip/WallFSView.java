/*
 * Shows one wall or news item full screen and lets the user comment on it, like it, dislike it or
 * forward it. onCreate picks the store from the intent, loads the item, and shows text, a video
 * thumbnail with a play button, or an image according to its numeric content type, along with the
 * comment, like and dislike counts. The fields item and itemType set there are read later by the
 * menu handlers, the click listeners and the forward dialog. Like and dislike re-read the item
 * from the same store, write back the count plus one and relabel the button. Sharing opens a
 * contact picker that messages the first chosen contact.
 */
package com.galnetra.yip;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageItem;
import com.galnetra.yip.comments.CommentsFragment;
import com.galnetra.yip.comments.ContactPickerDialog;
import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.NewsDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.ui.contacts.ContactEntry;
import com.galnetra.yip.utils.ServerConfig;

import java.io.File;
import java.util.Date;
import java.util.List;

public class WallFSView extends AppCompatActivity {

	/**
	 * Taken from the "position" extra, 0 when the extra is absent.
	 */
	private int position;
	private Button commentsButton;
	private Button likesButton;
	private Button dislikesButton;
	/**
	 * Stays null when the id is not found in the chosen store; then no views are bound and no
	 * listeners are set.
	 */
	WallItem item;
	private String itemUrl;
	private FragmentManager fragmentManager;
	private EmojiconTextView textOnlyView;
	private ProgressBar progressBar;
	NetworkImageView wallImage;

	ImageView playButton ;

	private Button deleteButton;
	/**
	 * Either "news" or "wall"; picks the store that like, dislike and the comments dialog work
	 * against.
	 */
	private String itemType;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		setContentView(R.layout.layout_wall_full_screen_1row);
		fragmentManager = getSupportFragmentManager();
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		String itemId = intent.getStringExtra("item");
		String itemTypeExtra = intent.getStringExtra("itemtype");
		// A non-empty "itemtype" extra selects a news item from NewsDao, and its value is not
		// read further. Otherwise the "item" id is looked up in WallDao.
		if(itemTypeExtra != null && !itemTypeExtra.equals(""))
		{
			NewsDao dao = NewsDao.getInstance();
			itemType = "news";
			item = dao.findItem(itemId);
		}
		else
		{
			WallDao dao = WallDao.getInstance();
			itemType = "wall";
			item = dao.getItem(itemId);
		}
		if(item!=null){
			com.android.volley.toolbox.ImageLoader imageLoader = YipApp.getInstance().getImageLoader();
			// itemUrl holds the item's URL, not its wall item id.
			itemUrl = item.getUrl();
			progressBar = (ProgressBar) findViewById(R.id.wallitem__progress_bar);
			textOnlyView = (EmojiconTextView) findViewById(R.id.textOnlyFullScreen);
			wallImage = (NetworkImageView) findViewById(R.id.wall_full_screen_view_imgDisplay);
			playButton = (ImageView)findViewById(R.id.play_button_fullscreen);			
			commentsButton = (Button)findViewById(R.id.commentscount);
			likesButton = (Button)findViewById(R.id.bottomupscount);
			dislikesButton = (Button)findViewById(R.id.bottomdowncount);
			deleteButton = (Button)findViewById(R.id.deleteWallItem);
			SpannableString deleteText = new SpannableString("Delete");
			deleteText.setSpan(new UnderlineSpan(), 0, deleteText.length(), 0);
			deleteButton.setText(deleteText);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			// The content id is the image path for image items; the local URI is what the play
			// button opens.
			String url = item.getContentId();
			String videoUrl = item.getLocalUri();
			item.getWallItemId();

			item.getRowId();

			long commentsCount =  item.getCommentsCount();
			long ups = item.getUps();
			long downs = item.getDowns();

			// The underline covers the whole label, e.g. a count of 5 gives "5 Comments"
			// underlined from 0 to 10.
			SpannableString commentsText = new SpannableString(commentsCount+" Comments");
			commentsText.setSpan(new UnderlineSpan(), 0, commentsText.length(), 0);

			commentsButton.setText(commentsText);

			likesButton.setText(ups+" likes");
			dislikesButton.setText(downs+" dislikes");
			commentsButton.setOnClickListener(new CommentsClickListener(this));

			playButton.setOnClickListener(new PlayVideoClickListener(this, url, videoUrl));

			// Integer.parseInt throws on a null or non-numeric type, and the catch keeps 2, so
			// such items take the image branch.
			int contentType = 2;

			try {

				contentType = Integer.parseInt(item.getContentType());

			} catch (Exception e) {
				e.printStackTrace();
			}
			// 3: text only, 1: video, anything else: image
			if(3==contentType)
			{

				// For text-only items the text is the description.
				String textOnly = item.getDescription();
				progressBar.setVisibility(View.INVISIBLE);
				textOnlyView.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);
				wallImage.setVisibility(View.GONE);
				textOnlyView.setText(textOnly);

			}else if(1==contentType){
				// Video items show their thumbnail, e.g. resourceUrl plus "t.jpg", and reveal the
				// play button.
				String pic = item.getThumbnailUri();

				wallImage.setImageUrl(ServerConfig.resourceUrl+pic ,imageLoader);
				playButton.setVisibility(View.VISIBLE);
			}
			else
			{
				// The content id is appended to the server resource URL to fetch the image.
				wallImage.setImageUrl(ServerConfig.resourceUrl+ url ,imageLoader);
			}
			// Installed for every content type; the listener itself decides whether to act.
			wallImage.setOnClickListener(new LocalVideoClickListener(this, this));

		}

}

 @Override
 public boolean onCreateOptionsMenu(Menu menu) {
	 // Inflate the menu; this adds items to the action bar if it is present.
	 getMenuInflater().inflate(R.menu.full_screen_content_view, menu);
	 return true;
 }

 /**
  * resource starts true so that the like, dislike and share cases report the selection as handled.
  */
 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
	 // Handle item selection
	 boolean resource = true; 

	 // With no item found in onCreate there is nothing to like, dislike or share.
	 if (this.item == null) {
		 return super.onOptionsItemSelected(item);
	 }
	 switch (item.getItemId()) {
	 case R.id.wall_full_screen_view_btnUp:

		 likeItem(this.item);
		 break;
	 case R.id.wall_full_screen_view_btnDown:

		 dislikeItem(this.item);
		 break;
	 case R.id.shareWallItem:      

		 shareItem(position);
		 break;
	 default:
		 resource = super.onOptionsItemSelected(item);
		 break;
	 }
	 return resource;
 }

 /**
  * The dialog gets the item id and this activity's item type as serializable arguments.
  */
 private void showNoticeDialog(View v,String itemId,String itemType) {
	 // Create an instance of the dialog fragment and show it
	 CommentsFragment dialog = new CommentsFragment();
	 Bundle args = new Bundle();   
	 args.putSerializable("itemId", itemId);   
	 // "rowid" receives the itemType argument, which CommentsClickListener passes as "NOTUSED". The real
	 // item type goes under "itemtype".
	 args.putSerializable("rowid",itemType);           
	 args.putSerializable("itemtype", this.itemType);           
	 dialog.setArguments(args);

	 dialog.show(getSupportFragmentManager(), "NoticeDialogFragment");
 }



 /**
  * The item is looked up again by its wall item id in the store chosen by itemType, so the new
  * count starts from the stored value, e.g. 4 stored downs become 5 and the label reads "5
  * dislikes". The item field loaded in onCreate keeps its old count.
  */
 public void dislikeItem(WallItem item)
 {


	 WallItem object = null;
	 if(itemType.equals("news"))
	 {
		 NewsDao daoUp = NewsDao.getInstance();
		 object = daoUp.findItem(item.getWallItemId());

	 }
	 else
	 {

		 WallDao daoUp = WallDao.getInstance();
		 object = daoUp.getItem(item.getWallItemId());
	 }

	 long currentRating = object.getDowns();

	 currentRating++;

	 System.out.println("==itemId" + object + " curentc=" + currentRating);
	 if(itemType.equals("news"))
	 {
		 NewsDao.getInstance().dislikeItem(object.getWallItemId(), currentRating);

	 }
	 else{
		 WallDao.getInstance().dislikeItem(object.getWallItemId(), currentRating);

	 }
	 dislikesButton.setText(currentRating+" dislikes");
 }

 /**
  * Mirrors dislikeItem for ups: the stored count is re-read, raised by one (e.g. 9 to 10), written
  * back and shown as "10 likes".
  */
 public void likeItem(WallItem item) {

	 WallItem object = null;
	 if(itemType.equals("news"))
	 {
		 NewsDao daoUp = NewsDao.getInstance();
		 object = daoUp.findItem(item.getWallItemId());

	 }
	 else
	 {


		 WallDao daoUp = WallDao.getInstance();
		 object = daoUp.getItem(item.getWallItemId());
	 }
	 long currentUpRating = object.getUps();
	 currentUpRating = currentUpRating + 1;
	 System.out.println("==itemId" + object + " curentc=" + currentUpRating);

	 if(itemType.equals("news"))
	 {    
		 NewsDao.getInstance().likeItem(object.getWallItemId(), currentUpRating);

	 }
	 else{

		 WallDao.getInstance().likeItem(object.getWallItemId(), currentUpRating);

	 }
	 likesButton.setText(currentUpRating+" likes");

 }
	 /**
	  * Sharing goes straight to the forward dialog without a view.
	  */
	 public void shareItem(int position)
	 {
		 showForwardDialog(null);
	 }

	 /**
	  * The content id is forwarded as itemId and the local URI as urlKey, together with the parsed
	  * media type.
	  */
	 private void showForwardDialog(View v)
	 {
		 WallDao.getInstance();
		 String itemId = item.getContentId();
		 String urlKey = item.getLocalUri();
		 // A missing or non-numeric content type is forwarded as an image (2), as onCreate shows it.
		 int mediaType  = 2;
		 try {
			 mediaType = Integer.parseInt(item.getContentType());
		 } catch (NumberFormatException e) {
		 }
		 ContactPickerDialog dlg = new ForwardDialog(this, urlKey, mediaType, itemId);
		 // The activity is handed to the dialog before it is shown.
		 dlg.setActivity(this);
		 dlg.show(getSupportFragmentManager(), "show");
	 }
	 @Override
	 protected void onStop() {
		 super.onStop();
		 System.out.println(" in onstop of Wallfsview"+itemUrl);
		 // itemUrl is cleared to an empty string each time the activity stops.
		 itemUrl = "";
	 }

	/**
	 * The item is read when the button is clicked, not when the listener is built.
	 */
	private static class CommentsClickListener implements View.OnClickListener {
		final WallFSView screen;

		CommentsClickListener(WallFSView screen)
		{
			this.screen = screen;
		}
		@Override
		public void onClick(View v)
		{
			String wallItemId = this.screen.item.getWallItemId();
	      
			this.screen.showNoticeDialog(v, wallItemId, "NOTUSED");
		}
	}

	/**
	 * Captures the content id and local video URI from onCreate.
	 */
	private static class PlayVideoClickListener implements View.OnClickListener {
		final WallFSView screen;
		private final String uri;
		private final String videoUri;

		PlayVideoClickListener(WallFSView screen, String uri, String videoUri)
		{
			this.screen = screen;
			this.uri = uri;
			this.videoUri = videoUri;
		}
		@Override
		public void onClick(View v)
		{
			// The play button is hidden first, so a null video URI makes it disappear without
			// opening anything.
			this.screen.playButton.setVisibility(View.GONE);
			new File(Environment.getExternalStorageDirectory() + "/YiP", "Videos");
			System.out.println("URI------ " + this.uri);
			if (this.videoUri != null)
			{
				Intent localIntent = new Intent("android.intent.action.VIEW");
				localIntent.setDataAndType(Uri.parse(this.videoUri), "video/*");
				// FLAG_ACTIVITY_NEW_TASK is needed because the viewer is started from an
				// application context rather than from an activity.
				localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MConnManager.getAppContext().startActivity(localIntent);
			}
		}
	}

	/**
	 * Acts only when the item's content type equals "video", ignoring case.
	 */
	private static class LocalVideoClickListener implements View.OnClickListener {
		final WallFSView screen;
		private final Activity activity;

		LocalVideoClickListener(WallFSView screen, Activity activity)
		{
			this.screen = screen;
		this.activity = activity;
		}
		@Override
		public void onClick(View v)
		{
			String url = this.screen.item.getUrl();
			if ("video".equalsIgnoreCase(this.screen.item.getContentType())) {
				try
				{
					// The item URL's path becomes a file URI for the viewer; any exception while
					// doing this is printed and the click is dropped.
					Uri localUri = Uri.parse(url);
					File localFile = new File(localUri.getPath());
					Intent localIntent = new Intent("android.intent.action.VIEW");
					localIntent.setDataAndType(Uri.fromFile(localFile), "video/*");
					this.activity.startActivity(localIntent);
				}
				catch (Exception localException)
				{
					System.out.println(localException);
				}
			}
		}
	}

	/**
	 * Contact picker that carries the forwarded item's local URI, media type and content id.
	 */
	private static class ForwardDialog extends ContactPickerDialog
	{
		final WallFSView screen;
		private final String urlKey;
		private final int mediaType;
		private final String itemId;

		ForwardDialog(WallFSView screen, String urlKey, int mediaType, String 
				itemId){
			super();
			this.screen = screen;
			this.urlKey = urlKey;
			this.mediaType = mediaType;
			this.itemId = itemId;
		}
		@Override
		public void onCancelled() {
			System.out.println(" no clicked ");
		}
		@Override
		public void onContactsSelected(List<ContactEntry> contacts) {
			// A null or empty selection does nothing, and only the first selected contact gets the
			// message.
			if ((contacts != null) && (!contacts.isEmpty())) {
				// The text is "lURL" plus urlKey, e.g. urlKey "/v.mp4" gives "lURL/v.mp4".
				MessageItem si = new MessageItem("lURL" + this.urlKey, true);
				// The first contact's address is kept as the receiverId and later read back as the
				// recipient.
				si.setReceiverId(contacts.get(0).getAddress());
				// Timestamp in milliseconds since the epoch.
				si.setMessageTime(new Date().getTime());
				if (this.mediaType == 1) {
					si.setMessageType("VIDEO");
				} else if (this.mediaType == 2) {
					si.setMessageType("IMAGE") ;
				}
				// Type 1 sends "rURLV" plus itemId, and type 2 sends "rURL" plus itemId, e.g.
				// "rURLa.jpg". Other types send nothing and show no toast.
				if (this.mediaType == 1) {
					MConnManager.sendMessage(si.getReceiverId(), "rURLV" + this.itemId, -1L);
				} else if (this.mediaType == 2) {
					MConnManager.sendMessage(si.getReceiverId(), "rURL" + this.itemId, -1L);
				} else {
					return;
				}
				// The toast uses the application context of the activity that hosts the dialog.
				Toast.makeText(getActivity().getApplicationContext(), "message has been forwarded", Toast.LENGTH_LONG).show();
			}
		}
	}
}
