/*
 * Shows the wall feed as a paged list and drives its sync, reactions, comments, sharing and
 * deletion. The list starts from items already in WallDao. Scrolling to the top sends a count
 * request for changes since the last sync, and a positive count triggers a changed-since query.
 * Its rows are saved, put at the top of the adapter, and used to move the sync time forward.
 * Scrolling to the end posts LoadMoreRunnable for older stored pages. The loading flag is shared
 * by both paths, by the listener classes in this package and by onPause and onResume.
 */
package com.galnetra.yip.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syverio.holder.ItemViewHolder;
import com.syverio.holder.ContentItem;
import com.syverio.media.ContentDownloadListener;
import com.syverio.media.ImageDownloadTask;
import com.syverio.messaging.CategoryAdapter;
import com.syverio.messaging.MConnManager;
import com.galnetra.yip.R;
import com.galnetra.yip.WallFSView;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.comments.CommentsFragment;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.data.wall.WallComment;
import com.galnetra.yip.data.wall.DownloadStore;
import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.NewsDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.utils.ImageLoader;
import com.galnetra.yip.utils.MessageBuilder;
import com.galnetra.yip.utils.ServerConfig;
import com.galnetra.yip.utils.StringUtils2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallFragment extends Fragment implements View.OnClickListener,AbsListView.OnScrollListener, Observer {

	/**
	 * Captured in onCreateView and used to launch the full-screen view and other activities from
	 * onClick.
	 */
	Activity activity;

	/**
	 * Replaced by setupWallList, which runs on creation and again after each delete from a row.
	 * The upload threads and listeners reach the list through this field.
	 */
	public WallAdapter adapter=null;

	private View headerView;
	public ListView wallList;

	View wallView;
	/**
	 * The footer row with the loading text: onScroll adds it and LoadMoreRunnable removes it.
	 */
	View loadingView;
	/**
	 * The parent view group from onCreateView, handed to TextPostDialog as its container.
	 */
	ViewGroup container;
	/**
	 * Created in onCreateView on the main thread, so LoadMoreRunnable runs there and may touch the
	 * list and adapter.
	 */
	private Handler handler;
	/**
	 * Set to this fragment before setupWallList, so adapter rows report taps to onClick.
	 */
	View.OnClickListener itemClickListener=null;
	/**
	 * Written by CommentsResponseListener just before it calls bumpCommentCount, which reads it.
	 */
	List<WallComment> comments;
	LayoutInflater inflater;
	private WallItem currentItem;
	/**
	 * The share dialog, kept here so DialogCloseListener and ShareOptionsClickListener can close
	 * it.
	 */
	Dialog dialog=null;
	/**
	 * Set by the camera option to the image path with a file: prefix.
	 */
	String filePath = "";
	/**
	 * The output uri of the last camera capture. onActivityResult falls back to it and checks a
	 * recorded video's file size through it.
	 */
	Uri mediaUri = null;
	/**
	 * Set by getSyncTimestamp. When the reply has a first row, handleWallResponse starts its
	 * newest-date search from this value.
	 */
	Date lastSyncDate=new Date();
	private Animation fadeInAnimation;
	private boolean pendingRefresh=false;
	/**
	 * Size of the last page appended by LoadMoreRunnable, 0 before the first. -1 means the last
	 * one came back empty, and scroll paging stays off.
	 */
	int lastLoadCount=0;
	/**
	 * Guards against overlapping loads: onScroll does nothing while it is set. LoadMoreRunnable
	 * and WallCountResponseListener clear it.
	 */
	boolean loading=false;
	private boolean enabled=true;
	/**
	 * Remembers a page load that was pending when onPause() ran, so onResume() can post it again.
	 */
	private boolean resumeLoad=false;
	private int scrollState=SCROLL_STATE_IDLE;
	/**
	 * The last started video download, told of scroll states so it draws progress only while the
	 * list is idle.
	 */
	private AbsListView.OnScrollListener downloadScrollListener;

	/**
	 * Set by bumpCommentCount when the current user already has a disliked comment on the item; it
	 * decides whether the down count is raised.
	 */
	boolean alreadyLiked=false;

	/**
	 * One shared instance, so removeCallbacks in onPause() cancels the exact runnable posted by onScroll
	 * and onResume().
	 */
	private Runnable loadMoreTask = new LoadMoreRunnable(this);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstance) { 

		wallView = inflater.inflate(R.layout.new_wall,container,false);

		handler = new Handler();

		LayoutInflater li = LayoutInflater.from(getActivity().getApplicationContext());

		// The footer is inflated with no parent so it can be attached to the list later.
		loadingView = li.inflate(R.layout.loading_view, null);

		li = LayoutInflater.from(getActivity().getApplicationContext());
		headerView = li.inflate(R.layout.wallheader_view, null);

		this.container = container;
		this.inflater =inflater;

		this.activity = getActivity();

		// This must be set before setupWallList below, which hands it to the adapter.
		itemClickListener=this;

		// Lets onCreateOptionsMenu add the share item.
		setHasOptionsMenu(true);

		fadeInAnimation = AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(), R.anim.anim_fade_in);

		setupWallList(wallView);

		// NotificationTask refreshes this fragment's adapter through the main screen.
		MConnManager.mainActivity.wall = this;

		return wallView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.sharewallitem, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Asks the server how many wall items changed since the sync timestamp. The reply goes to
	 * WallCountResponseListener, which fetches them when the count is positive. An exception while
	 * building the request is printed and no request is sent.
	 */
	public void loadWall(){

		 try {
				RequestQueue queue = YipApp.getInstance().getRequestQueue();

				
				JSONObject payload=new JSONObject();
				
				// The same timestamp goes into the body and to the listener, which logs it.
				String lsd=getSyncTimestamp();
				payload.put("lsd",lsd);
				

				JSONObject jsonRequest = new JSONObject();
				jsonRequest.put("data", payload);
				
				 WallCountResponseListener responseListener=new WallCountResponseListener(this,lsd);
				 
				 FetchErrorListener errorListener=new FetchErrorListener(this);
				 JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST,ServerConfig.wallCountUrl, jsonRequest, responseListener, errorListener);
				 queue.add(jsObjRequest);

			}catch(Exception e){
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
	}

	/**
	 * Builds the changed-since timestamp as GMT text. With a stored sync time above 0, that time
	 * is used and copied into lastSyncDate. With none, the text is three days before now, while
	 * lastSyncDate is set 10 ms past now. So a first query covers three days, but
	 * handleWallResponse starts its search from the present.
	 */
	private String getSyncTimestamp() {
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		long lastvisit=WallDao.getInstance().getLastSync();
		
		String lsd=null;
		Calendar cal= Calendar.getInstance();
		if(lastvisit>0){
			cal.setTimeZone(TimeZone.getTimeZone("GMT"));
			cal.setTimeInMillis(lastvisit);
			lastSyncDate=cal.getTime();
			lsd=sdf.format(lastSyncDate);
			
		}else{
			Date now=new Date();
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			c.setTime(now);
			c.add(Calendar.DATE, -3);
			lastSyncDate=new Date(c.getTimeInMillis()); 
			lsd=sdf.format(lastSyncDate);
			cal.setTime(now);
			cal.setTimeInMillis(cal.getTimeInMillis()+10);
			lastSyncDate=cal.getTime();
		}
		return lsd;
	}

	/**
	 * Builds a new adapter holding up to ten items from WallDao.getLatestItems, then attaches it
	 * to the list with the loading footer and this fragment as scroll listener.
	 */
	public void setupWallList(View wallView){

		List<WallItem>   items=  new ArrayList<WallItem>();

		adapter = new WallAdapter(getActivity().getApplicationContext(), items);

		List<WallItem> latestItems=WallDao.getInstance().getLatestItems();

		if(items.size()<10){

			// count is 10 minus the list size. From an empty list it is 10, and after the tenth
			// add it reaches 0 and the loop breaks, so at most ten items go in.
			int count=(items.size()-10)*-1;

			for(WallItem item:latestItems){

				adapter.addItem(item);

				count--;

				if(count>0){
					continue;
				}else{
					break;
				}				
			}
		}

		adapter.setClickListener(itemClickListener);

		wallList = (ListView)wallView.findViewById(R.id.walllist); 
		// The footer is added before setAdapter, since older Android versions accept footers only
		// before an adapter is set. false makes the footer not selectable.
		wallList.addFooterView(loadingView,null, false);
		wallList.setOnScrollListener(this);
		wallList.setAdapter(adapter);
	}
	/**
	 * Runs the changed-since fetch. A JSON error while building the query is logged as a warning
	 * and the wall stays as it is.
	 */
	public void refreshWall(View wallView){
		try {
			fetchWall(this);	
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("Alden", e.toString());
		}
	}

	/**
	 * Dispatches taps on row controls by view id. Each branch climbs getParent() to the row layout
	 * whose tag is the ItemViewHolder. The number of hops differs per control and must match the
	 * row layout, or the cast fails.
	 */
	@Override
	public void onClick(View view) {
		System.out.println(view);

		switch(view.getId()) {
		case R.id.likeimg:
			RelativeLayout pviewLayoutUps = (RelativeLayout) view.getParent().getParent().getParent().getParent().getParent();
			final ItemViewHolder upsViewHolder=(ItemViewHolder) pviewLayoutUps.getTag();
			// The item is reloaded from WallDao by id, so the count starts from the saved value
			// rather than the row's copy.
			currentItem=WallDao.getInstance().getItem(((WallItem)upsViewHolder.item).getWallItemId());
			bumpLikeCount(currentItem, upsViewHolder);
			break;


		case R.id.downimg:
			final RelativeLayout pviewLayout = (RelativeLayout) view.getParent().getParent().getParent().getParent().getParent();
			final ItemViewHolder holder=(ItemViewHolder) pviewLayout.getTag();
			currentItem=WallDao.getInstance().getItem(((WallItem)holder.item).getWallItemId());
			// A down tap first loads the item's comments; bumpCommentCount then decides on the
			// down count once the reply arrives.
			fetchComments(currentItem.getWallItemId(),currentItem , holder);
			break;

		case R.id.feedImage1:

			RelativeLayout parent = (RelativeLayout) view.getParent().getParent().getParent().getParent();
			final ItemViewHolder pholder=(ItemViewHolder) parent.getTag();

			WallItem pitem=(WallItem)pholder.item;

			final ProgressBar progressBar=pholder.progressBar;

			int type;
			try{
				// A content type that doesn't parse is treated as type 2, which opens the
				// full-screen view below.
				type=Integer.parseInt(pitem.getContentType());
			}catch(Exception e){
				e.printStackTrace();
				type=2;
			}
			// Status 0 is treated as an already-queued download and 1 as a finished one; any other
			// status starts a download for type 1.
			int status=DownloadStore.getInstance().getDownloadStatus(pitem.getContentId(),pitem.getLocalUri(),pitem.getContentType());
			if(1==type&&status==0){
				// download already queued
			}else if(1==type&&status!=1&&status!=0){
				// Videos are saved under YiP/Videos on external storage.
				final File dir = new File(Environment.getExternalStorageDirectory() + "/YiP", "Videos");

				System.out.println("downloading URI------ "+pholder.item.getContentId());
				pitem.setItemType(0);
				progressBar.setVisibility(View.VISIBLE);

				long id=DownloadStore.getInstance().getDownloadId(pitem.getContentId());

				// -1 means no download is recorded for this content id. One is recorded with
				// status 0 before the task starts.
				if(id==-1){
					DownloadStore.getInstance().insertDownload(pitem.getContentId(), 0);
					ContentDownloadListener dlistener=new ContentDownloadListener(pitem	,"wall");

					AsyncTask<Object, Object, String> task=	new ImageDownloadTask(pitem.getContentId(),wallList,dlistener).execute(pitem, dir,progressBar,"wall");
					// The list keeps this fragment as its scroll listener, which passes scroll states on to the task.
					downloadScrollListener=(android.widget.AbsListView.OnScrollListener) task;	
				}

			}else if(1==type&&status==1){
				System.out.println("Already downloaded URI------ "+pholder.item.getContentId());

				Intent wallFSIntent=new Intent(activity,WallFSView.class);
				wallFSIntent.putExtra("position", pholder.position);
				wallFSIntent.putExtra("item", ((WallItem)pholder.item).getWallItemId());
				activity.startActivity(wallFSIntent);


			}else if(4==type){

				String videoId=((WallItem)pholder.item).getDescription();			
				// Type 4 items keep a video id in their description. They are opened through a
				// vnd.youtube: uri, with the id also passed as VIDEO_ID.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:"+videoId));
				intent.putExtra("VIDEO_ID",videoId);
				activity.startActivity(intent);
			}else{
				// Every other type, including a type that failed to parse, opens WallFSView at the
				// row's position.
				Intent wallFSIntent=new Intent(activity,WallFSView.class);
				wallFSIntent.putExtra("position", pholder.position);
				wallFSIntent.putExtra("item", ((WallItem)pholder.item).getWallItemId());
				activity.startActivity(wallFSIntent);
			}

			break;
		case R.id.startchat:

			ChatFragment chatFragment=new ChatFragment();

			Bundle bundle=new Bundle();

			// The chat button sits three levels below the row.
			RelativeLayout row=(RelativeLayout) view.getParent().getParent().getParent();
			ItemViewHolder chatHolder=(ItemViewHolder) row.getTag();

			bundle.putString("userid", ((WallItem)chatHolder.item).getItemFrom());					

			Contact contact = ContactManager.getInstance().findContactByOyeUserId(((WallItem)chatHolder.item).getItemFrom());
			bundle.putString("shownContactName",chatHolder.nameText.getText().toString());

			if(contact!=null){						
				// The thumbnail prefers the contact's photo uri and falls back to its OyePhotoId;
				// senders with no contact get null.
				String graphPhotoUrl = StringUtils2.isNotEmpty(contact.getPhotoUri())?contact.getPhotoUri():contact.getOyePhotoId();
				bundle.putString("shownContactThumbNail",graphPhotoUrl);
			}else{
				bundle.putString("shownContactThumbNail",null);
			}

			bundle.putString("status", MConnManager.getPresenceStatus(((WallItem)chatHolder.item).getItemFrom()));
			chatFragment.setArguments(bundle);

			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// This fragment is hidden and replaced in the content area; the back stack entry
			// returns to the wall when the user presses back.
			transaction.hide(this);		
			transaction.replace(android.R.id.content, chatFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);	
			transaction.addToBackStack(null);
			transaction.commit();

			break;
		case R.id.Comment:
			final RelativeLayout comlayout = (RelativeLayout) view.getParent().getParent().getParent().getParent().getParent();
			final ItemViewHolder viewHolder=(ItemViewHolder) comlayout.getTag();
			currentItem=WallDao.getInstance().getItem(((WallItem)viewHolder.item).getWallItemId());
			// NOTUSED fills the rowid argument of the comments dialog.
			showCommentsDialog(view,currentItem.getWallItemId(),"NOTUSED");
			break;
		case R.id.deleteWallButton:
			RelativeLayout layout = (RelativeLayout) view.getParent();
			final ItemViewHolder dholder=(ItemViewHolder) layout.getTag();

			// deleteItem removes the local copy and, for the user's own posts, sends the server
			// delete. The list is then rebuilt from WallDao.
			deleteItem(dholder.item, "wall");
			setupWallList(wallView);
			break;
		}


	}
	/**
	 * Builds the field query for comments whose parentId equals itemId, wrapped under query.
	 * JSONObject.quote escapes the id, so quotes or backslashes in it can't break the JSON text.
	 * Returns null if the text fails to parse.
	 */
	private JSONObject buildCommentsQuery(String itemId){
		String payload="{\"fields\":[\"WallComments-id\",\"WallComments-parentId\",\"WallComments-comment\",\"WallComments-createdOn\",\"WallComments-createdBy\",\"WallComments-isLike\",\"WallComments-isDisLike\"],\"where\":[{\"fieldName\":\"WallComments-parentId\",\"operator\":\"=\",\"value\":"+JSONObject.quote(itemId)+"}]}";
		JSONObject jsonRequest=null;
		try {
			JSONObject jsonPayload = new JSONObject(payload);
			jsonRequest = new JSONObject();
			jsonRequest.put("query", jsonPayload);
		} catch (JSONException e1) {
			e1.printStackTrace();
			jsonRequest=null;
		}
		return jsonRequest;
	}

	/**
	 * Posts the query on the app's shared request queue. CommentsResponseListener fills the local
	 * list and then calls bumpCommentCount.
	 */
	private void fetchComments(final String itemId, final WallItem item, final ItemViewHolder holder) {

		// A new list per request: CommentsResponseListener appends parsed comments to it, then
		// copies them into the comments field.
		final List<WallComment>comments=new ArrayList<WallComment>();
		JSONObject jsonRequest=buildCommentsQuery(itemId);
		try {
			RequestQueue queue =YipApp.getInstance().getRequestQueue();

			CommentsResponseListener responseListener=new CommentsResponseListener(this,itemId,comments,item,holder);

			CommentsErrorListener errorListener=new CommentsErrorListener(this);
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST, ServerConfig.queryFieldsUrl, jsonRequest, responseListener, errorListener);
			queue.add(jsObjRequest);
		}catch(Exception e){
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	 * Expects comments to hold the records for the item just loaded. It scans for a record whose
	 * creator field (createdBy) equals the session's getOyeUserId() value and whose disliked flag is
	 * set. CommentsResponseListener fills that flag from isDisLike.
	 */
	public void bumpCommentCount(WallItem item,ItemViewHolder holder){

		// The session's user id is what each comment's creator is compared against.
		UserProfile session = ((YipApp)activity.getApplicationContext()).getSession();

		// the flag only describes the item whose comments were just loaded
		alreadyLiked=false;

		// This iterates the comments field, so it must already be set; CommentsResponseListener
		// sets it just before calling.
		Iterator<WallComment> iter = comments.iterator();
		while (iter.hasNext()) {
			WallComment record = iter.next();
			if(record.getCreatedBy().contentEquals(session.getOyeUserId())){
				if(record.isDisliked()){			
					alreadyLiked=true;
				}
			}
		}

		// Example: stored downs is 4 and there is no disliked comment by this user, so 5 is
		// written through dislikeItem and shown on the row. With such a comment, the row just
		// shows 4.
		if(!alreadyLiked){
			WallDao dao=WallDao.getInstance();
			WallItem stored=dao.getItem(item.getWallItemId());

			long downs=stored.getDowns();
			++downs;
			System.out.println("==itemId"+stored+" curentc="+downs);
			dao.dislikeItem(stored.getWallItemId(), downs);

			holder.downCount.setText(Long.toString(downs));
			alreadyLiked=false;
		}else{
			WallDao dao=WallDao.getInstance();
			WallItem stored=dao.getItem(item.getWallItemId());
			long downs=stored.getDowns();
			holder.downCount.setText(Long.toString(downs));
		}
	}


	/**
	 * Adds one to the stored up count, writes it back and shows it: stored ups of 7 becomes 8 in
	 * WallDao and on the row. The count is read from WallDao, not from the item passed in.
	 */
	public void bumpLikeCount(WallItem item,ItemViewHolder holder){
		WallDao dao=WallDao.getInstance();
		WallItem stored=dao.getItem(item.getWallItemId());

		long likes=stored.getUps();
		++likes;
		System.out.println("==itemId"+stored+" curentc="+likes);

		dao.likeItem(stored.getWallItemId(), likes);

		holder.upCount.setText(Long.toString(likes));
	}
	/**
	 * Opens CommentsFragment as a dialog for the item. feedtype is passed as rowid, and itemtype
	 * is always wall.
	 */
	private void showCommentsDialog(View view, String itemId, String feedtype) {

		CommentsFragment newFragment=new CommentsFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable("itemId",itemId);
		bundle.putSerializable("rowid",feedtype);
		bundle.putSerializable("itemtype","wall");

		newFragment.setArguments(bundle);
		newFragment.show(getFragmentManager(), "NoticeDialogFragment");
	}
	/**
	 * Turns a changed-since reply into WallItems. Each row is saved to WallDao and collected while
	 * the newest change time is tracked. updateAdapter then shows the rows and stores that time as
	 * the next sync point. Replies come from the network listener or from the Volley cache in
	 * fetchWall. Any exception, such as a missing required field, ends the whole batch: rows saved
	 * before it stay in WallDao, but the adapter and sync time are left untouched.
	 */
	void handleWallResponse(JSONObject response, WallFragment target) {

		try {

			Date lastDateupdated=null;

			ContactManager contactManager=ContactManager.getInstance();

			List<WallItem> wallItems=new ArrayList<WallItem>();

			// Maps a user id to that user's JSON object from the userphotos array; a later entry
			// for the same id replaces an earlier one.
			Map<String, Object> userphotos=new HashMap<String, Object>();


			if(response.has("userphotos")){

				JSONArray filesArray = response.getJSONArray("userphotos");
				for(int i=0;i<filesArray.length();i++){

					JSONObject jInner=filesArray.getJSONObject(i);

					Iterator<String> iterator=jInner.keys();
					while(iterator.hasNext())
					{
						String uid=iterator.next();
						userphotos.put(uid, filesArray.getJSONObject(i).get(uid));
						System.out.println("######### USerPhotose from downloading wall......."+uid+" url "+ userphotos.get(uid));
					}
				}
			}

			System.out.println("Got the initial wall resposne....");

			if(response!=null && !response.isNull("data")){
				JSONArray jsonItems = response.getJSONArray("data");

				// isNull(0) is also true for an empty array. Then lastDateupdated stays null, and
				// updateAdapter falls back to the current time.
				if(!jsonItems.isNull(0)){
					lastDateupdated=lastSyncDate;
				}

				if(jsonItems!=null && jsonItems.length()>0){

					for(int i=0;i<jsonItems.length();i++){
						JSONObject jsonItem=jsonItems.getJSONObject(i);
						if(jsonItem!=null){

							WallItem witem=new WallItem();

							witem.setWallItemId(jsonItem.getString("WallMaster-id"));
							witem.setCategory(jsonItem.getString("WallMaster-category"));
							witem.setContentType(jsonItem.getString("WallMaster-contentType"));
							witem.setUrl(jsonItem.getString("WallMaster-url"));
							
							// The photo resource id is stored as the link.
							witem.setContentId(jsonItem.getString("WallMaster-photoResourceID"));
							if(jsonItem.has("WallMaster-thumbnailResourceID")&& jsonItem.getString("WallMaster-thumbnailResourceID")!=null){
							witem.setThumbnailUri(jsonItem.getString("WallMaster-thumbnailResourceID"));
							}
							witem.setDescription(jsonItem.getString("WallMaster-desc"));
							
							witem.setItemFrom(jsonItem.getString("WallMaster-uploadedBy"));
							witem.setSizeOfMessage(jsonItem.getString("WallMaster-size"));
							// The sender photo comes from the address book contact first, else
							// from the reply's photoid. The name is empty when absent.
							if(userphotos.containsKey(witem.getItemFrom())){
								
								JSONObject jInner=(JSONObject) userphotos.get(witem.getItemFrom());
								Contact contact=contactManager.findContactByOyeUserId(witem.getItemFrom());
								
								if(contact!=null){
									witem.setUserPhoto(contact.getPhotoUri());
								}else if(jInner.opt("photoid")!=null){
									witem.setUserPhoto(jInner.get("photoid").toString());
								}
								if(jInner.opt("name")==null){
									witem.setUsername("");
								}else{
									witem.setUsername(jInner.get("name").toString());
								}
							}							
							witem.setSubject(jsonItem.getString("WallMaster-subj"));
							// Missing ups, comments count and downs default to 0.
							if(jsonItem.has("WallMaster-ups"))
								witem.setUps(jsonItem.getLong("WallMaster-ups"));
							else{
							witem.setUps(0);
							}
							if(jsonItem.has("WallMaster-commentsCount")){
							witem.setCommentsCount(jsonItem.getLong("WallMaster-commentsCount"));
							}else{
								witem.setCommentsCount(0);
							}
							if(jsonItem.has("WallMaster-downs"))
							witem.setDowns(jsonItem.getLong("WallMaster-downs"));
							else{
								witem.setDowns(0);
								}
							// uploadedOn is skipped when it is the text null. changedOn is parsed
							// without a check, so a missing or non-numeric value aborts the batch.
							if(jsonItem.getString("WallMaster-uploadedOn")!=null && !jsonItem.getString("WallMaster-uploadedOn").equalsIgnoreCase("null")){
								
								witem.setUploadedOn(new Date(Long.parseLong(jsonItem.getString("WallMaster-uploadedOn"))));
							}
							witem.setChangedOn(new Date(Long.parseLong(jsonItem.getString("WallMaster-changedOn"))));					
							WallDao.getInstance().saveItem(witem);
							wallItems.add(witem);

							// Example: starting from lastSyncDate at time T, rows changed at T+2s
							// and T+5s move it to T+5s, and an older row leaves it alone. Without
							// a starting date, the first row's upload date is taken.
							if(lastDateupdated==null){
								lastDateupdated=witem.getUploadedOn();
							}else if(lastDateupdated.compareTo(witem.getChangedOn())<0){
								System.out.println("LSD ="+lastDateupdated+" item adddate ="+witem.getChangedOn());
								lastDateupdated=witem.getChangedOn();

							}

						}
					}
				}
			}


			updateAdapter(wallItems,target,lastDateupdated);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	/**
	 * Sends the changed-since query, unless the Volley cache holds an entry under the query text
	 * itself. In that case the cached bytes are decoded as UTF-8 and handled at once, with no
	 * network call. The timestamp is part of the text, so the key changes whenever the sync time
	 * does.
	 */
	private void fetchWall(final WallFragment target) throws JSONException{

		String payload=buildChangedSinceQuery();
		JSONObject jsonPayload= new JSONObject(payload);
		JSONObject jsonRequest = new JSONObject();
		jsonRequest.put("query", jsonPayload);


              String cacheKey=payload;

              Cache.Entry cachedEntry =YipApp.getInstance().getRequestQueue().getCache().get(cacheKey);

              if(cachedEntry!=null){
            	  try {
            		  String response = new String(cachedEntry.data, "UTF-8");
            		  try {
                    	  JSONObject jsonObject = new JSONObject(response);
                    	  handleWallResponse(jsonObject, target);
                      } catch (JSONException e) {
                          e.printStackTrace();
                      }
                  } catch (UnsupportedEncodingException e) {
                	  e.printStackTrace();
                  }



              }else{
              	WallResponseListener responseListener=new WallResponseListener(this,target);

  			    WallErrorListener errorListener=new WallErrorListener(this);
  				JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST, ServerConfig.queryFieldsUrl, jsonRequest, responseListener, errorListener);
  				YipApp.getInstance().getRequestQueue().add(jsObjRequest);
              }
	}

	/**
	 * Builds the field query for wall rows whose changedOn is later than the sync timestamp.
	 * Calling it also updates lastSyncDate through getSyncTimestamp.
	 */
	private String buildChangedSinceQuery() {
		String payload;
		String lsd=getSyncTimestamp();
		System.out.println("======Changed on > "+lsd);

		payload="{\"fields\":[\"WallMaster-id\",\"WallMaster-ups\",\"WallMaster-downs\",\"WallMaster-intStatus\",\"WallMaster-category\",\"WallMaster-contentType\",\"WallMaster-uploadedBy\",\"WallMaster-subj\",\"WallMaster-desc\",\"WallMaster-url\",\"WallMaster-changedOn\",\"WallMaster-uploadedOn\",\"WallMaster-thumbnailContentEncoded\",\"WallMaster-thumbnailResourceID\",\"WallMaster-contentType\",\"WallMaster-photoResourceID\",\"WallMaster-commentsCount\",\"WallMaster-size\",\"WallMaster-ups\",\"WallMaster-downs\"],\"where\":[{\"fieldName\":\"WallMaster-changedOn\",\"operator\":\">\",\"value\":\""+lsd+"\"}]}";
		return payload;
	}

	/**
	 * Puts the new rows at the top, holds the list at 20 rows, and stores the sync time in
	 * WallDao.
	 */
	private void updateAdapter(List<WallItem> wallItems, WallFragment target, Date lastDateOfSync){

		for(WallItem witem:wallItems){

			// Each row goes to index 0 in turn, so [A, B] ends up as B, A, followed by the old
			// rows.
			adapter.addItem(witem, 0);
		}
		// Example: 18 old rows plus 5 new make 23, so the last 3 are removed.
		if(adapter.getCount()>20){
			while(adapter.getCount()>20){
				adapter.removeItem(adapter.getCount()-1);
			}
		}else if(adapter.getCount()<20){


			List<WallItem> latestItems=WallDao.getInstance().getLatestItems();

			// Below 20, the list is topped up from getLatestItems: with 14 rows, count is 6 and at
			// most 6 items are appended.
			int count=(adapter.getCount()-20)*-1;

			for(WallItem item:latestItems){

				adapter.addItem(item);

				count--;

				if(count>0){
					continue;
				}else{
					break;
				}				
			}
		}

		Calendar cal=null;
		// When the reply gave no date, the sync point becomes now. The GMT calendar round trip
		// leaves the instant unchanged.
		if(lastDateOfSync==null){
			cal=Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTime(new Date());
			lastDateOfSync=cal.getTime();
		}else{
			cal=Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTime(lastDateOfSync);
			lastDateOfSync=cal.getTime();
		}

		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String lsd=sdf.format(lastDateOfSync); 
		System.out.println("############### lastDateOfSync updated to "+lsd);
		WallDao.getInstance().setLastSync(lastDateOfSync);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Handles results from the share grid's activities by request code: 1 is a picked photo, 4 a
	 * picked video, 2 a camera photo and 3 a recorded video. Cancelled results are ignored, and
	 * codes 1, 4 and 2 also need RESULT_OK. Each upload runs on its own thread.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = getActivity();
		
		if(resultCode != Activity.RESULT_CANCELED){

			// The camera writes to mediaUri and may return no data.
			Uri uri=data!=null&&data.getData()!=null?data.getData():mediaUri;

			// The item is built for every non-cancelled result, before the code is checked.
			WallItem witem=new MessageBuilder().createMessage(uri, (YipApp)this.getActivity().getApplicationContext());

			if (requestCode == 1) {
				if (activity.RESULT_OK == resultCode) {
					new PhotoPickUploadThread(this,uri,witem).start();			
				}


			}
			else if (requestCode == 4) {
				if (activity.RESULT_OK == resultCode) {

					// Content type 1 is set here and again by VideoPickUploadThread.
					witem.setContentType("1");
					new VideoPickUploadThread(this,uri,witem).start();
					
				}
			} else if (requestCode == 2) {
				if (activity.RESULT_OK == resultCode) {

					new CameraCaptureUploadThread(this,uri,witem).start();						
				} 
			} else if (requestCode == 3) {

				// A recording is offered only when mediaUri names a file longer than 0 bytes. A
				// missing uri or an empty file returns without a prompt.
				if(mediaUri!=null){
					File file = new File(mediaUri.getPath());
					long fileSize = file.length();

					if(fileSize == 0) { 
						return; 
					}
				}else{
					return;
				}
				// mediaUri gets a fresh video uri for the next recording. The prompt keeps uri
				// from above, which points at this recording when no data came back.
				mediaUri = ImageLoader.createVideoUri("MEDIA_TYPE_VIDEO");
				// The prompt is built on the main activity and cannot be cancelled by tapping
				// outside: Yes starts the upload, and No only cancels.
				AlertDialog.Builder builder = new AlertDialog.Builder(MConnManager.mainActivity);

				builder.setTitle("Share Recorded Video");
				builder
				.setMessage("Do you want to share recorded video")
				.setCancelable(false)
				.setPositiveButton("Yes",new ShareVideoConfirmListener(this,uri,witem))
				.setNegativeButton("No",new CancelDialogListener(this));

				AlertDialog alertDialog = builder.create();
				alertDialog.show();



			}		
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		boolean retVal;
		switch (item.getItemId()) {
		// The share menu item opens the share grid; other items go to the superclass.
		case R.id.sharewallitem:
			showShareDialog();
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}

	/**
	 * Shows the share grid in a title-less dialog kept in the dialog field. Grid taps go to
	 * ShareOptionsClickListener, which reads positions 0 to 5.
	 */
	public void showShareDialog() {
		View anchor = getView();
		dialog = new Dialog(anchor.getContext());

		LayoutInflater inflater = (LayoutInflater) anchor.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.chatoptionsinsertview, null, false);

		GridView mediaGrid = (GridView) layout
				.findViewById(R.id.insertchatoptions);
		ImageView closeButton = (ImageView) layout
				.findViewById(R.id.category_close);

		closeButton.setOnClickListener(new DialogCloseListener(this));
		CategoryAdapter adapter = new CategoryAdapter(anchor.getContext());
		mediaGrid.setAdapter(adapter);

		AdapterView.OnItemClickListener listener=new ShareOptionsClickListener(this);
		mediaGrid.setOnItemClickListener(listener);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // before setContentView
		dialog.setContentView(layout);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		dialog.show();
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	/**
	 * Drives paging: reaching the end posts LoadMoreRunnable after one second, and being at the
	 * top sends the count request through loadWall. Both set loading, and nothing new starts while
	 * it is set.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Example: first visible 15 with 5 visible gives 20, so with 20 rows in total the end is
		// reached.
		final int lastItem = firstVisibleItem + visibleItemCount;
		
		if(loading){
			return;
		}

		// lastLoadCount of -1 means the last page came back empty, so reaching the end no longer
		// loads.
		if(lastItem == totalItemCount && lastLoadCount!=-1) {

			loading=true;

			((TextView)loadingView.findViewById(R.id.loadStatus)).setText("Loading...");

			wallList.addFooterView(loadingView);
			handler.postDelayed(loadMoreTask, 1000);
		}
		else{
			// Otherwise the footer is taken off, and errors from removing it are ignored.
			if(wallList!=null && loadingView!=null && !loadingView.equals("null")){
				try{
				wallList.removeFooterView(loadingView);
				}catch(Exception e){

				}
			}
		}
		// This check follows the end check, so a list short enough to show both its top and its
		// end starts both loads in one call.
		if(firstVisibleItem<=0){
			loading=true;

			loadWall();
		}
	}

	@Override
	public void onResume() {
		// Re-posts a page load that onPause() cancelled, with the same one-second delay.
		super.onResume();
		if(resumeLoad){
			resumeLoad=false;
			loading=true;

			handler. postDelayed(loadMoreTask, 1000);
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		// Cancels a page load that was posted but hasn't run. loading is copied into resumeLoad
		// and cleared, so onResume can post the load again.
		handler.removeCallbacks(loadMoreTask);
		resumeLoad=loading;
		loading=false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Passes the state to the last video download and pauses the shared Volley queue during a
		// fling. stop() holds back dispatch of queued requests, and any other state starts the
		// queue again.
		this.scrollState=scrollState;		
		if(downloadScrollListener!=null){
			downloadScrollListener.onScrollStateChanged(view, scrollState);
		}
		if(scrollState==SCROLL_STATE_FLING){
			YipApp.getInstance().getRequestQueue().stop();	
		} else { 
			YipApp.getInstance().getRequestQueue().start();	
		}  
	}


	/**
	 * "news" items are looked up and removed in NewsDao by row id. Other items are looked
	 * up in WallDao by wall item id, returning early when not found. The local copy is removed
	 * first. The server delete goes out only for items posted by the logged-in user, as a GET to
	 * deleteUrl plus /WallMaster/ or /NewsMaster/ and the id.
	 */
	public void deleteItem(final ContentItem message,String itemType) {

		WallDao dao=null;
		ContentItem storedItem=null;
		
		String itemIdType="/WallMaster/";
		if(itemType.equals("news")){
			storedItem=NewsDao.getInstance().findItem(message.getRowId()+"");
			itemIdType="/NewsMaster/";
		}else{
			dao=WallDao.getInstance();
			storedItem=dao.getItem(((WallItem)message).getWallItemId()+"");
		}
		
		// For news, the stored item is deleted without a null check. For wall items, a missing
		// stored item returns before any server call.
		if(itemType.equals("news")){
			NewsDao.getInstance().deleteItem(storedItem.getRowId()+"");
		}else if(storedItem!=null){
			dao.deleteItem(((WallItem)storedItem).getWallItemId()+"");}
		else{
			return;
		}

		if((((WallItem)storedItem).getItemFrom().equals(MConnManager.getCurrentUser().getOyeUserId()))){

			try {
				RequestQueue queue=YipApp.getInstance().getRequestQueue();


				JSONObject payload=new JSONObject();

				// The body carries the row id, while the url carries the wall item id.
				payload.put("WallMaster-id",storedItem.getRowId());


				JSONObject jsonRequest = new JSONObject();
				jsonRequest.put("data", payload);



				Response.Listener<JSONObject> callbackDelete=new DeleteResponseListener(this);
				Response.ErrorListener errorDelete=new DeleteErrorListener(this);
				JsonObjectRequest jsonRequestDelete = new JsonObjectRequest(Method.GET, ServerConfig.deleteUrl+itemIdType+((WallItem)storedItem).getWallItemId(), jsonRequest, callbackDelete, errorDelete);
				queue.add(jsonRequestDelete);


			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
