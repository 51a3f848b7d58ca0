/*
 * Shows today's ads in a list and starts downloading their content. fetchAdds first uses the
 * repository's ads if the first stored one is dated today. Otherwise it posts to the server,
 * replaces the stored ads with the response, and writes any embedded thumbnails to the adds
 * directory. Either path ends in appendAdds, which fills the shared adds list, refreshes the
 * adapter and starts a background download thread. That thread's filter depends on whether the
 * network is reported available. Tapping an ad opens a full-screen view only once its content is
 * downloaded.
 */
package com.galnetra.yip.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galnetra.yip.AddsFullScreenView;
import com.galnetra.yip.CreateNewBroadcastList;
import com.galnetra.yip.CreateNewGroup;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.ads.AddItem;
import com.galnetra.yip.ads.AddsRepository;
import com.galnetra.yip.utils.MediaFileUtils;
import com.galnetra.yip.utils.ServerConfig;
import com.galnetra.yip.utils.StringUtils2;

import org.jivesoftware.smack.util.stringencoder.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.net.Uri;

public class AddsListFragment extends Fragment implements OnItemClickListener{

	/**
	 * Shared between the adapter, the main thread that appends items and the background threads
	 * that download content and set content URIs on these items.
	 */
	List<AddItem> adds;
	LayoutInflater inflater;
	private ViewGroup container = null;
	ListView listView;
	AddsListAdapter adapter;
	private boolean refreshing = false;
	Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View viewFragment = inflater.inflate(R.layout.fragment_adds_list, container, false);
		this.inflater = inflater;
		this.container = container;
		activity = getActivity();
		setHasOptionsMenu(true);
		return viewFragment;
	}

	

	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contacts, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		YipApp yipApp = ((YipApp) getActivity().getApplicationContext());
		// The list is created empty here, so the posted-runnable branch below is the one taken.
		adds = new ArrayList<AddItem>();
		listView = (ListView) getActivity().findViewById(R.id.fragment_adds_list_list);
		if(adds.isEmpty()){
			// The Handler is created on the main thread, so the adapter setup and fetch run there
			// later, after onActivityCreated returns.
			Handler handler = new Handler();
			handler.post(new Runnable(){
				@Override
				public void run() {
					adds.clear(); 
					if(listView == null){
						listView = (ListView) getActivity().findViewById(R.id.fragment_adds_list_list);
					}
					// The adapter gets this same adds list, so appending to adds plus
					// notifyDataSetChanged is enough to show new rows.
					adapter = new AddsListAdapter(AddsListFragment.this, getActivity(), R.id.fragment_adds_list_list, adds);
					listView.setAdapter(adapter);
					fetchAdds();
				}
			});		
		}else{
			if(listView == null){
				listView = (ListView) getActivity().findViewById(R.id.fragment_adds_list_list);
			}
			adapter = new AddsListAdapter(AddsListFragment.this, getActivity(), R.id.fragment_adds_list_list, adds);
			listView.setAdapter(adapter);
		}
		// The click listener is set right away, but adapter is only assigned when the posted
		// runnable runs.
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AddItem addItem = adapter.getItem(position);
		// Ads without downloaded content ignore taps; the row's download button is the way to
		// fetch them.
		if(addItem.getContentUri() == null || "".equals(addItem.getContentUri())){
			return;
		}
		Intent intent = new Intent(activity, AddsFullScreenView.class);
		// Both the list position and the ad id are passed to the full-screen view.
		intent.putExtra("position", position);
		intent.putExtra("addId", addItem.getId());
		activity.startActivity(intent);	
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.contacts_menu_new_group:
			Intent i = new Intent(getActivity(), CreateNewGroup.class);
			startActivity(i);
			break;
			
		case R.id.contacts_menu_new_broadcast_list:
			i = new Intent(getActivity(), CreateNewBroadcastList.class);
			startActivity(i);
			break;
		default:
			// Menu items other than the two creation screens are left to the Fragment default,
			// which reports them as unhandled.
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}
	
	
	/**
	 * Must run on the main thread, since it changes the adapter's backing list and calls
	 * notifyDataSetChanged.
	 */
	private void appendAdds(List<AddItem> newAdds) {
		for(AddItem item : newAdds){
			adds.add(item);
		}
		adapter.notifyDataSetChanged();
		boolean networkAvailable = startThumbnailDownloadIfOnline();
		// When the network check reports offline, a thread still tries the downloads but limits
		// them to undownloaded items whose content type is null, "null", image or photo. Video
		// items are skipped.
		if(!networkAvailable && adds.size() > 0){
			Thread thread = new Thread(){
				public void run() {
					for (AddItem addItem : adds) {
						//Anything which is being downloaded or already downloaded, skip it; only image content is fetched here
						if((addItem.getContentUri() == null || addItem.getContentUri().length() == 0)
								&& (addItem.getContentType() == null || "null".equalsIgnoreCase(addItem.getContentType())
										|| "image".equalsIgnoreCase(addItem.getContentType())
										|| "photo".equalsIgnoreCase(addItem.getContentType()))){
							String filePath = MediaFileUtils.downloadFile(addItem.getOyeContentResourceId(), null);
							addItem.setContentUri(filePath);
							AddsRepository.getInstance().save(addItem);
						}
					}

				}
			};
			thread.start();
		}
	}

	/**
	 * Despite the name, it downloads each item's content resource, not its thumbnail, for every
	 * item without a content URI. It returns the network flag so appendAdds can choose its offline
	 * path.
	 */
	private boolean startThumbnailDownloadIfOnline() {
		boolean networkAvailable = StringUtils2.isNetworkAvailable(activity);
		if(networkAvailable){
			Thread thread = new Thread(){
				public void run() {
					for (AddItem addItem : adds) {
						//Anything which is being downloaded or already downloaded, skip it
						if(addItem.getContentUri() == null || addItem.getContentUri().length() == 0){
							String filePath = MediaFileUtils.downloadFile(addItem.getOyeContentResourceId(), null);
							addItem.setContentUri(filePath);
							AddsRepository.getInstance().save(addItem);
						}
					}
				
				}
			};
			thread.start();
		}
		return networkAvailable;
	}

	final void fetchAdds() {
		try {
			//First get it from database, don't get it from server
			List<AddItem> addsFromDataBase = AddsRepository.getInstance().getAll();
			if(addsFromDataBase != null && addsFromDataBase.size() > 0){
				// The first stored ad serves as the date stamp for the whole cache. Ads saved
				// yesterday fail isSameDay and trigger a server request, while ads saved earlier
				// today are reused without one.
				AddItem lastItem = addsFromDataBase.get(0);
				Date lastUpdated = lastItem.getAddDate();
				if(lastUpdated != null && StringUtils2.isSameDay(lastUpdated, new Date())){
					appendAdds(addsFromDataBase);
					return;
				}
				
			}
			
			YipApp yipApp = (YipApp) activity.getApplicationContext();
			RequestQueue volleyQueue = yipApp.getRequestQueue();
			// A POST with no body, where the user id is appended directly to the today URL.
			JsonObjectRequest userAddsRequest = new JsonObjectRequest(
					Request.Method.POST, ServerConfig.userAddsTodayUrl+yipApp.getSession().getOyeUserId(), null, 
					new Response.Listener<JSONObject>(){
						@Override
						public void onResponse(JSONObject jsonObject) {
							try{
								
								// This local list shadows the fragment's adds field; only items
								// parsed from this response go into it.
								List<AddItem> adds = new ArrayList<AddItem>();
								((YipApp) activity.getApplicationContext()).getSession();
								if(jsonObject != null && !jsonObject.isNull("adds")){
									
									JSONArray addsArray = jsonObject.getJSONArray("adds");
									if(addsArray != null && addsArray.length() > 0){
										// Stored ads are wiped only when the response holds a
										// non-empty adds array. A missing or empty array keeps the
										// old rows and appends nothing.
										AddsRepository.getInstance().deleteAll();
										for(int i = 0; i < addsArray.length(); i++){
											JSONObject addJsonObject = addsArray.getJSONObject(i);
											if(addJsonObject != null){
												AddItem addItem = new AddItem();
												// The fetch time becomes each ad's date, which the
												// same-day check in fetchAdds later compares against
												// today.
												addItem.setAddDate(new Date());
												addItem.setCategory(addJsonObject.getString("category"));
												addItem.setPunchline(addJsonObject.getString("punchline"));
												addItem.setContentType(addJsonObject.getString("contentType"));
												addItem.setCustomerId(addJsonObject.getString("customerID"));
												addItem.setWalletPoints(addJsonObject.getInt("walletPoints"));
												addItem.setOyeContentResourceId(addJsonObject.getString("contentResourceID"));
												// Read from the key exactly as the server response
												// names it.
												addItem.setOyeThumbNailResourceId(addJsonObject.getString("thunmbNailResourceID"));
												addItem.setOyeAddId(addJsonObject.getString("id"));
												
												// The thumbnail arrives as Base64 text inside the
												// JSON, so no second request is needed for it.
												if(!addJsonObject.isNull("thumbnailContentEncoded")){
													String baseName = addItem.getOyeThumbNailResourceId();
													File path = MediaFileUtils.getAddsDir();
													// The thumbnail file goes in the adds directory and
													// is named by its thumbnail resource id. Its location is
													// stored as a file URI, which the adapter turns back
													// into a path.
													File targetFile = new File(path, baseName);
													FileOutputStream out = new FileOutputStream(targetFile);
													
													
													
													//get thumbnail encoded bytes and store it 
													byte[] bytes = Base64.decode(addJsonObject.getString("thumbnailContentEncoded"));
													// The decoded bytes are copied to the file through a
													// 1024-byte buffer until read returns -1.
													InputStream fileStream = new ByteArrayInputStream(bytes);
													int mFileSize = bytes.length;
													// We store the file
													byte[] buf = new byte[1024];
													int len;
													while((len = fileStream.read(buf)) > 0) {
														out.write(buf, 0, len);
													}
													out.close();
													// Only ads with an embedded thumbnail get a
													// thumbnail URI. For the others, the adapter falls
													// back to the generic image until their content is
													// downloaded.
													addItem.setThumbnailUri(Uri.fromFile(targetFile).toString());
												}
												//Save it in local database for next retrieval without need to hit the server
												AddsRepository.getInstance().save(addItem);
												adds.add(addItem);
											}
										}
									}
								}
								// Volley delivers responses on the main thread, which appendAdds
								// requires.
								appendAdds(adds);
							}catch (Exception e) {
								// Any failure, such as a missing key making getString throw, ends
								// parsing with nothing appended. Ads already saved before the
								// failure stay in the repository.
								System.out.println("updatefield response: " + e.toString());
							}
						}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(error != null){
							System.out.println("updatefield response: " + error.toString());
						}
					}
				});
			volleyQueue.add(userAddsRequest);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

	}
}
