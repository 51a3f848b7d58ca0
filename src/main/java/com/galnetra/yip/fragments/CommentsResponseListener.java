/*
 * Handles the reply to the comment query sent by WallFragment.fetchComments. It reads the
 * userphotos array into a map keyed by user id, turns each data row into a WallComment and appends
 * it to the list it was given. It then replaces the fragment's comments field with a copy and
 * calls bumpCommentCount. Any exception stops the rest, and then neither the field nor the count
 * is updated.
 */
package com.galnetra.yip.fragments;

import com.android.volley.Response;
import com.syverio.holder.ItemViewHolder;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.data.wall.WallComment;
import com.galnetra.yip.data.wall.WallItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the comments of one item, sorts them newest first, hands them to the fragment and updates
 * the row's count. Fields map onto WallComment as text = text, parentId = parent id, createdBy =
 * creator, photo = photo, name = name, liked = isLike, disliked = isDisLike.
 */
class CommentsResponseListener implements Response.Listener<JSONObject>{
	final WallFragment wall;
	private final String itemId;
	/**
	 * This is the list fetchComments created for this one request; parsed rows are appended to it.
	 */
	private final List comments;
	private final WallItem item;
	private final ItemViewHolder holder;

	CommentsResponseListener(final WallFragment wall,final String itemId, final List comments,final WallItem item,final ItemViewHolder holder){
		this.wall=wall;
		this.itemId=itemId;
		this.comments=comments;
		this.item=item;
		this.holder=holder;
	}
	
	@Override
	public void onResponse(JSONObject response) {
		try {

			// Maps a user id to that user's JSON object; a later entry for the same id replaces an
			// earlier one.
			Map<String, Object> userphotos=new HashMap<String, Object>();
			System.out.println("Got the wall comments from item...."+itemId);

			if(response.has("userphotos")){
				JSONArray filesArray = response.getJSONArray("userphotos");
				for(int i=0;i<filesArray.length();i++){

					JSONObject jInner=filesArray.getJSONObject(i);
					Iterator<String> iterator=jInner.keys();
					while(iterator.hasNext())
					{
						String uid=iterator.next();
						userphotos.put(uid, filesArray.getJSONObject(i).get(uid));
						System.out.println("######### USerPhotose from downloading comments......."+uid+" url "+ userphotos.get(uid));
					}
				}
			}
			if(response!=null && !response.isNull("data")){
				JSONArray jsonItems = response.getJSONArray("data");


				if(jsonItems!=null && jsonItems.length()>0){
					
					ContactManager contactManager=ContactManager.getInstance();

					for(int i=0;i<jsonItems.length();i++){
						JSONObject jsonItem=jsonItems.getJSONObject(i);
						if(jsonItem!=null){

							WallComment comment=new WallComment();


							comment.setText(jsonItem.getString("WallComments-comment"));
							comment.setParentId(jsonItem.getString("WallComments-parentId"));
							comment.setCreatedBy(jsonItem.getString("WallComments-createdBy"));
							
							
							
							// The photo comes from the address book contact first, else from
							// photoid. A missing name, or the text null, gives an empty name.
							if(userphotos.containsKey(comment.getCreatedBy())){
								
								JSONObject jInner=(JSONObject) userphotos.get(comment.getCreatedBy());
								Contact contact=contactManager.findContactByOyeUserId(comment.getCreatedBy());
								
								if(contact!=null){
									comment.setPhoto(contact.getPhotoUri());
								}else if(jInner.opt("photoid")!=null){
									comment.setPhoto(jInner.get("photoid").toString());
								}
								if(jInner.opt("name")==null||jInner.get("name").equals("null")){
									comment.setName("");
								}else{
									comment.setName(jInner.get("name").toString());
								}
							}
							if(jsonItem.has("WallComments-isLike")){
							comment.setLiked(jsonItem.getBoolean("WallComments-isLike"));
							}
							if(jsonItem.has("WallComments-isDisLike")){
								comment.setDisliked(jsonItem.getBoolean("WallComments-isDisLike"));
							}
							if(jsonItem.getString("WallComments-createdOn")!=null){
							// createdOn holds epoch milliseconds as text. A non-numeric value
							// throws, which ends the whole reply without updating the fragment.
							comment.setDate(new Date(Long.parseLong(jsonItem.getString("WallComments-createdOn"))));
							}

							comments.add(comment);



						}
					}
					// Sorting happens only when rows arrived; a null or empty data array leaves
					// the list empty.
					Collections.sort(comments, new CommentDateComparator(this));
				}
			}
			// bumpCommentCount reads this field, so it must be set first. The new ArrayList holds
			// the same comment objects.
			wall.comments=new ArrayList<WallComment>();
			wall.comments.addAll(comments);
			// This runs even when no comments came back. In that case no disliked comment by the
			// user is found, so the down count goes up by one.
			wall.bumpCommentCount(item,holder);
			

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("updatefield response: "+e.toString());
		}
	}
	
}
