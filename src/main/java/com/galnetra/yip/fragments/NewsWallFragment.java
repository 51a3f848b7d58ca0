/*
 * Shows a scrolling wall of news items read from NewsDao and lets the user open, download, chat
 * about, delete or share them. onCreateView inflates the layout, builds the list through setupList
 * and registers the fragment on MConnManager.mainActivity so other code can reach it. Row taps
 * arrive in onClick, which takes the row's ItemViewHolder from an ancestor view's tag and picks a
 * chat, download or viewer screen from the item's content type and DownloadStore status. The share
 * menu opens showInsertDialog, whose media choices come back through onActivityResult and are
 * uploaded on a background thread before NewsDao.publishToWall. onPause and onResume share the
 * loading and resumeLoading flags, so a pending loadRunnable is cancelled and later rescheduled.
 */
package com.galnetra.yip.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.syverio.holder.ItemViewHolder;
import com.syverio.holder.ContentItem;
import com.syverio.media.ContentDownloadListener;
import com.syverio.media.ImageDownloadTask;
import com.syverio.messaging.CategoryAdapter;
import com.syverio.messaging.MConnManager;
import com.galnetra.yip.FullNewScreen;
import com.galnetra.yip.R;
import com.galnetra.yip.WallFSView;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.data.wall.DownloadStore;
import com.galnetra.yip.data.wall.NewsDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.ui.ArticleDialog;
import com.galnetra.yip.utils.ImageLoader;
import com.galnetra.yip.utils.MediaFileUtils;
import com.galnetra.yip.utils.MessageBuilder;
import com.galnetra.yip.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NewsWallFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, Observer {
	private View				rootView;
	public ListView				newsList;
	public NewsAdapter			adapter	= null;
	View.OnClickListener		clickListener	= null;
	Dialog						dialog	= null;
	String						mediaPath		= "";
	/**
	 * Output location handed to the camera or video recorder; onActivityResult falls back to it
	 * when the result intent carries no data URI.
	 */
	Uri							mediaUri		= null;
	Date						createdAt		= new Date();
	ViewGroup					container;
	LayoutInflater				inflater;
	Activity					activity;
	private Handler				handler;
	private Animation			fadeInAnimation;
	private boolean				loaded			= false;
	/**
	 * Number of items the last loadRunnable run appended, or -1 when that run found none.
	 */
	int							newItemCount	= -1;
	/**
	 * True while a loadRunnable run is scheduled; onPause copies it into resumeLoading before
	 * clearing it.
	 */
	boolean						loading			= false;
	private boolean				autoRefresh		= true;
	private boolean				resumeLoading	= false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.newswall, container, false);
		handler = new Handler();

		this.container = container;
		this.inflater = inflater;
		this.activity = this.getActivity();
		clickListener = this;
		setHasOptionsMenu(true);
		fadeInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.anim_fade_in);
		setupList(rootView);

		// Publishes this instance through a field on the main activity, and each call of
		// onCreateView overwrites the previous reference.
		MConnManager.mainActivity.newsWallFragment = this;

		return rootView;
	}

	public void setupList(View root) {
		List<WallItem> mitemsList;
		if (true) {
			mitemsList = new ArrayList<WallItem>();
			// Each call builds a fresh adapter and sets it on the list below, which is how the
			// delete action resets the list.
			adapter = new NewsAdapter(getActivity().getApplicationContext(), mitemsList);
			List<WallItem> list = NewsDao.getInstance().getLatestItems();
			// mitemsList is still empty here, so the test passes and itemsLimit becomes (0 - 20) *
			// -1 = 20; the loop then adds at most 20 of the latest items.
			if (mitemsList.size() < 20) {
				int itemsLimit = (mitemsList.size() - 20) * -1;
				for (WallItem mitem : list) {
					adapter.addItem(mitem);
					itemsLimit--;
					if (itemsLimit <= 0) {
						break;
					}
				}
			}

			adapter.setClickListener(clickListener);
			newsList = (ListView) root.findViewById(R.id.newslist);
			newsList.setOnScrollListener(this);
			newsList.setAdapter(adapter);
		}

	}

	@Override
	public void onClick(View v) {
		System.out.println(v);
		WallItem item;
		RelativeLayout rllyt, mainlyt;
		switch (v.getId()) {
			case R.id.startchat:
				final Bundle args = new Bundle();
				// The row's ItemViewHolder is the tag of a fixed ancestor, two levels above the
				// chat button; changing the row layout's nesting breaks this cast, as it does the
				// four-level and five-level walks below.
				mainlyt = (RelativeLayout) v.getParent().getParent();
				ItemViewHolder rowHolder = (ItemViewHolder) mainlyt.getTag();
				Fragment chatviewFragment = new ChatFragment();
				args.putString("userid", ((WallItem) rowHolder.item).getItemFrom());
				args.putString("shownContactName", rowHolder.nameText.getText().toString());
				args.putString("status", "offline");
				chatviewFragment.setArguments(args);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				// Hiding rather than replacing keeps this fragment's view and list, and the back
				// stack entry brings it back when the chat is closed.
				transaction.hide(this);
				transaction.add(container.getId(), chatviewFragment);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.addToBackStack(null);
				transaction.commit();
				break;

			case R.id.feedImage1:
				rllyt = (RelativeLayout) v.getParent().getParent().getParent().getParent();
				ItemViewHolder vh = (ItemViewHolder) rllyt.getTag();
				item = (WallItem) vh.item;
				ProgressBar downloadLayoutFV = vh.progressBar;
				int contentType;
				// A content type that is not an integer is treated as 2, which reaches the
				// local-URI check: for example "abc" gives 2, and an item with an empty local URI
				// then opens WallFSView.
				try {
					contentType = Integer.parseInt(item.getContentType());
				} catch (Exception e) {
					e.printStackTrace();
					contentType = 2;
				}
				DownloadStore downloadStore = DownloadStore.getInstance();
				int status = downloadStore.getDownloadStatus(item.getContentId(), item.getLocalUri(), item.getContentType());
				// Type 1 with status 0 does nothing, type 1 with any status other than 0 or 1
				// starts a download, type 1 with status 1 opens WallFSView, type 4 plays on
				// YouTube, and every other type opens WallFSView or FullNewScreen depending on
				// whether a local URI is set.
				if (1 == contentType && 0 == status) {
					// nothing to do for this state
				} else if (1 == contentType && 1 != status && 0 != status) {
					File moviesFolder = new File(Environment.getExternalStorageDirectory() + "/YiP", "Videos");
					ImageDownloadTask downloadContent;
					System.out.println("downloading URI------ " + vh.item.getContentId());
					item.setItemType(0);
					downloadLayoutFV.setVisibility(View.VISIBLE);
					// A task starts only when getDownloadId returns -1; insertDownload records the
					// content id with the value 0 before the task is executed.
					if (DownloadStore.getInstance().getDownloadId(item.getContentId()) == -1) {
						DownloadStore.getInstance().insertDownload(item.getContentId(), 0);
						ContentDownloadListener listener = new ContentDownloadListener(item, "news");
						downloadContent = new ImageDownloadTask(item.getContentId(), newsList, listener);
						AsyncTask<Object, Object, String> task = downloadContent.execute(item, moviesFolder, downloadLayoutFV, "news");
						// execute returns the task itself, so ImageDownloadTask must implement
						// OnScrollListener for this cast to succeed; the task then replaces this
						// fragment as the list's scroll listener, and onScrollStateChanged here no
						// longer gets this list's events.
						newsList.setOnScrollListener((AbsListView.OnScrollListener) task);
					}

				} else if (1 == contentType && 1 == status) { // already downloaded
					System.out.println("Already downloaded URI------ " + vh.item.getContentId());
					Intent filterintent = new Intent(activity, WallFSView.class);
					filterintent.putExtra("position", vh.position);
					filterintent.putExtra("item", ((WallItem) vh.item).getWallItemId());
					filterintent.putExtra("itemtype", "news");
					activity.startActivity(filterintent);
				} else if (4 == contentType) { // open the video in the YouTube app
					String idVideo = vh.feedImage.getVideoID();
					// The vnd.youtube scheme is handled by an installed YouTube app; the extras
					// pass the video id and ask for full screen.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + idVideo));
					intent.putExtra("VIDEO_ID", idVideo);
					intent.putExtra("force_fullscreen", true);
					activity.startActivity(intent);
				} else if (!StringUtils.isNotEmpty(((WallItem) vh.item).getLocalUri())) { // no content resource
					Intent filterintent = new Intent(activity, WallFSView.class);
					filterintent.putExtra("position", vh.position);
					filterintent.putExtra("item", ((WallItem) vh.item).getWallItemId());
					filterintent.putExtra("itemtype", "news");
					activity.startActivity(filterintent);
				} else {
					Intent filterintent = new Intent(activity, FullNewScreen.class);
					filterintent.putExtra("position", vh.position);
					filterintent.putExtra("item", ((WallItem) vh.item).getWallItemId());
					filterintent.putExtra("itemtype", "news");
					activity.startActivity(filterintent);
				}

				break;
			case R.id.deletenewButton:
				mainlyt = (RelativeLayout) v.getParent().getParent().getParent().getParent().getParent();
				rowHolder = (ItemViewHolder) mainlyt.getTag();
				String section = "news";
				deleteNews(rowHolder.item, section);
				setupList(rootView); // clicking on Delete Button refreshes the whole list and thereby normalizing the
												// view
				break;
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.sharewallitem, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Request codes from showInsertDialog: 1 picked photo, 2 camera photo (written to mediaUri), 3
	 * recorded video, 4 picked video. The file is uploaded off the main thread and published like
	 * an article. A cancelled pick or a voice recording (5) posts nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || requestCode > 4) {
			return;
		}
		// The camera and recorder write to their EXTRA_OUTPUT location and may return no data URI,
		// so mediaUri from showInsertDialog is used when the intent or its data is null.
		final Uri uri = data != null && data.getData() != null ? data.getData() : mediaUri;
		final WallItem item = new MessageBuilder().createMessage(uri, (YipApp) getActivity().getApplicationContext());
		// Request codes 1 and 2 are tagged IMAGE, and 3 and 4 are tagged VIDEO.
		new MessageBuilder().setMessageType(item, requestCode < 3 ? "IMAGE" : "VIDEO");
		// The resolver is taken on the main thread so the worker never calls getActivity(), which
		// can return null once the fragment is detached.
		final ContentResolver resolver = getActivity().getContentResolver();
		new Thread() {
			@Override
			public void run() {
				String id = MediaFileUtils.uploadFileForId(uri.toString(), resolver);
				// When the upload yields no id, the item is still published, only without a
				// content id or size.
				if (id != null) {
					item.setContentId(id);
					item.setSizeOfMessage(MediaFileUtils.sizeByMongoId.get(id).toString());
				}
				NewsDao.getInstance().publishToWall(item, false, null);
			}
		}.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the share item to mark the event handled; every other id goes to the
		// superclass.
		boolean carryOn = false;
		switch (item.getItemId()) {
			case R.id.sharewallitem:
				this.showInsertDialog();
				carryOn = true;
				break;
			default:
				carryOn = super.onOptionsItemSelected(item);
		}
		return carryOn;
	}

	public void showInsertDialog() {
		View v = this.getView();
		// Needs the fragment's view, so it can only run after onCreateView has returned it.
		dialog = new Dialog(v.getContext());
		LayoutInflater li = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout dialogLayout = (LinearLayout) li.inflate(R.layout.chatoptionsinsertview, null, false);

		GridView insertGridView = (GridView) dialogLayout.findViewById(R.id.insertchatoptions);
		insertGridView.setAdapter(new CategoryAdapter(v.getContext()));
		insertGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Grid positions map to request codes: 0 photo pick is 1, 1 video pick is 4, 2
				// camera is 2, 3 video capture is 3, 4 voice is 5, and 5 opens the article editor
				// instead of starting an activity.
				if (position == 0) {
					// Each media option does nothing unless external storage is mounted, but the
					// dialog is still dismissed afterwards.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_PICK);
						Intent chooser = Intent.createChooser(intent, "Select Photo");
						startActivityForResult(chooser, 1);
					}
				} else if (position == 1) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Intent intent = new Intent();
						intent.setType("video/*");
						intent.setAction(Intent.ACTION_PICK);
						Intent chooser = Intent.createChooser(intent, "Select Video");
						startActivityForResult(chooser, 4);
					}
				} else if (position == 2) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File imageFile = null;
						try {
							// If the image file cannot be created, imageFile stays null and no
							// camera intent is started.
							imageFile = ImageLoader.createImageFile();
							mediaPath = "file:" + imageFile.getAbsolutePath();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (null != imageFile) {
							// mediaUri must be set before launching, because onActivityResult
							// reads it when the camera returns without data.
							mediaUri = Uri.fromFile(imageFile);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
							Intent chooser = Intent.createChooser(intent, "Click Picture");
							startActivityForResult(chooser, 2);
						}
					}
				} else if (position == 3) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						mediaUri = ImageLoader.createVideoUri("MEDIA_TYPE_VIDEO");
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri);
						// A quality value of 1 asks the recorder for high quality, per the
						// MediaStore contract.
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						intent.putExtra(MediaStore.EXTRA_SHOW_ACTION_ICONS, true);
						Intent chooser = Intent.createChooser(intent, "Record Video");
						startActivityForResult(chooser, 3);
					}
				} else if (position == 4) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
						Intent chooser = Intent.createChooser(intent, "Record Voice");
						startActivityForResult(chooser, 5);
					}
				} else if (position == 5) {
					// /WALLPOST

					ArticleDialog articleDialog = new ArticleDialog() {
						@Override
						public void onCancelled() {
							System.out.println(" no clicked ");
						}

						@Override
						public void onArticleSubmitted(EmojiconEditText input) {
							MessageBuilder builder = new MessageBuilder();

							// A null URI builds an item with no media, carrying only the typed
							// description, and setMessageType is given a null type.
							WallItem vmessage = builder.createMessage(null, (YipApp) getActivity().getApplicationContext());
							vmessage.setDescription(input.getText().toString());
							builder.setMessageType(vmessage, null);
							NewsDao.getInstance().publishToWall(vmessage, false, null);
						}
					};
					// The dialog is shown on the main activity's fragment manager, reached through
					// the same static field set in onCreateView.
					articleDialog.setActivity(MConnManager.mainActivity);
					articleDialog.setContainer(container);
					articleDialog.show(MConnManager.mainActivity.getSupportFragmentManager(), "show");

					// /WALLPOST END

				}
				// Runs for every position, so the insert dialog closes whether or not an activity
				// was started.
				dialog.dismiss();
			}
		});
		dialog.setContentView(dialogLayout);
		dialog.setTitle("Insert");
		dialog.show();
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// A load interrupted by onPause() is rescheduled here after 1000 ms.
		if (this.resumeLoading) {
			this.resumeLoading = false;
			// loading is set again before the delay, so a pause during the wait still carries the
			// load into resumeLoading.
			this.loading = true;
			this.handler.postDelayed(this.loadRunnable, 1000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels a pending load and remembers whether one was pending, so onResume can reschedule
		// it.
		this.handler.removeCallbacks(this.loadRunnable);
		this.resumeLoading = this.loading;
		this.loading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requests on the app-wide queue stop during a fling and restart once the list is idle or
		// being scrolled by touch.
		if (scrollState == SCROLL_STATE_FLING) {
			YipApp.getInstance().getRequestQueue().stop();
		} else {
			YipApp.getInstance().getRequestQueue().start();
		}
	}

	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			// The adapter's current count is the offset, so each run fetches the items after those
			// already shown and appends them in order.
			List<WallItem> itemsList = NewsDao.getInstance().getItemsFrom(adapter.getCount());
			if (itemsList != null && !itemsList.isEmpty()) {
				newItemCount = itemsList.size();
				for (int i = 0; i < itemsList.size(); i++) {
					adapter.addItem(itemsList.get(i));
				}
			} else {
				newItemCount = -1;
			}
			// Clearing loading here lets a later onPause record that no load is pending.
			loading = false;
		}
	};

	public void deleteNews(ContentItem vh, String section) {
		NewsDao db = NewsDao.getInstance();
		// The item is looked up again by its wall id as a string, and deleted only when the store
		// still returns it; a missing item is skipped.
		WallItem itemwall = db.findItem(((WallItem) vh).getWallItemId() + "");
		if ((itemwall != null)) {
			db.deleteItem(itemwall.getWallItemId() + "");
		}
	}

}
