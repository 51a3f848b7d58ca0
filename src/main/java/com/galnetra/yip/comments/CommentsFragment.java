/*
 * Shows a dialog that lists the comments on one wall or news item and lets the user post a new
 * one, with smileys. onCreateDialog reads the item id, row id and item type from the arguments,
 * wires the send and smiley buttons, and queues an asynchronous Volley query whose response fills
 * the list, newest first. A send puts the comment at the top of the list at once. postComment then
 * creates it on the server and, once the server returns its id, links it to the parent record and
 * raises the locally stored comment count. The field commentText is shared by the text watcher,
 * the smiley picker and the send button: it holds the message with smiley text codes, while the
 * field draws those codes as images.
 */
package com.galnetra.yip.comments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syverio.adapter.CommentAdapter;
import com.syverio.messaging.IconAdapter;
import com.syverio.messaging.MConnManager;
import com.syverio.messaging.SmileyParser;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.data.wall.WallComment;
import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.NewsDao;
import com.galnetra.yip.utils.ServerConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A DialogFragment whose arguments are read as the strings "itemId", "rowid" and "itemtype"; an
 * item type of "news" selects the news tables and any other value selects the wall tables.
 */
public class CommentsFragment extends DialogFragment {

	ListView commentsList;
	/**
	 * Message text with smiley codes; null until the first smiley is inserted or a send copies the
	 * field, and set back to null after each send.
	 */
	String commentText;
	// set while a smiley is inserted, so the text watcher does not copy the field into commentText meanwhile
	protected boolean inserting;
	/**
	 * Read from the arguments in onCreateDialog; itemId selects the comments to load and is the
	 * parent of new ones, and itemType decides where a new comment is linked.
	 */
	String itemId, rowId, itemType;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = getActivity()
				.getLayoutInflater();
		itemId = (String) getArguments().get("itemId");
		rowId = (String) getArguments().get("rowid");
		itemType = (String) getArguments().get("itemtype");
		// Inflated with a null parent because the AlertDialog builder takes this view and attaches
		// it itself.
		View layout = inflater.inflate(R.layout.comments_fragement, null);
		commentsList = (ListView) layout
				.findViewById(R.id.commentsListView);
		Button sendButton = (Button) layout
				.findViewById(R.id.chat_send_button);
		Button insertButton = (Button) layout
				.findViewById(R.id.chat_insert_button);
		final EditText text = (EditText) layout
				.findViewById(R.id.chat_message);
		text.setHint(R.string.write_comment);
		text.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Once a smiley is inserted the field holds the same text as commentText, smiley
				// codes included, so each edit, wherever it is, is copied whole. A send sets
				// commentText to null before setText(""), so that is not copied.
				if (commentText != null) {
					if (!inserting) {
						commentText = s.toString();
					}
				}

				// Any edit in the field clears the main screen's suppressWatch flag.
				MConnManager.mainActivity.suppressWatch = false;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});

		insertButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				insertSmileyOptions(v, text);
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				YipApp applicationContext = (YipApp) getActivity()
						.getApplicationContext();
				// Only messages of 1 to 120 characters are sent; an empty or longer field makes
				// the click do nothing, and no message is shown.
				if (text.getText().length() > 0
						&& text.getText().length() <= 120) {

					WallComment comment = new WallComment();
					// With no smiley inserted, commentText is still null, so the field's plain
					// text is used; after a smiley it already holds the full text with codes.
					if (commentText == null || commentText.equals("")) {
						commentText = text.getText().toString();
					}
					// The parsed result is turned back into a plain string for the stored text, so
					// only its characters, not any image spans, go into the comment.
					final CharSequence spannable = SmileyParser.getInstance()
							.replaceSmileys(commentText);
					if (commentText != null) {
						System.out.println("inserting.....");
						comment.setText(spannable.toString());
					} else {
						comment.setText(text.getText().toString());
					}
					// The same session id is sent as the author in postComment, so the local
					// record matches the server one.
					comment.setCreatedBy(applicationContext.getSession()
							.getOyeUserId());
					comment.setDate(new Date());
					comment.setPhoto("");
					// Before the load response arrives the list has no adapter, so the first send
					// creates one that holds only this comment, and the load response later
					// replaces it with a new adapter over the loaded comments. Otherwise the
					// comment is inserted at position 0, which matches the newest-first order the
					// load sorts into.
					if (commentsList.getAdapter() == null) {
						List<WallComment> commentList = new ArrayList<WallComment>();
						commentList.add(comment);
						CommentAdapter adapter = new CommentAdapter(getActivity(),
								R.layout.wi_comments_line_view,
								commentList);

						commentsList.setAdapter(adapter);
					} else {
						((CommentAdapter) commentsList.getAdapter()).insert(
								comment, 0);
						commentsList.invalidate();
					}
					// Posts comment.getText(), the parsed string set above, so the server gets the
					// same text that is shown.
					postComment(rowId, itemId, comment.getText(), v);
					commentText = null;
					text.setText("");
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(layout);
		builder.setTitle("Comments");
		// The listener does nothing; AlertDialog dismisses the dialog by itself when this button
		// is pressed.
		builder.setPositiveButton("Done",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		// The request is only queued here: the dialog is built and returned at once, and the list
		// fills when the response arrives.
		loadComments(commentsList, itemId, builder);

		return builder.create();
	}

	/**
	 * Queries the comments whose parentId equals itemId. On response it builds WallComment objects
	 * from the rows, adds author names and photos, sorts them and sets a new adapter on listView.
	 */
	private void loadComments(final ListView listView, final String itemId,
			AlertDialog.Builder builder) {
		final List<WallComment> loadedComments = new ArrayList<WallComment>();
		JSONObject jsonObj = buildCommentsQuery(itemId);
		try {
			

			Response.Listener<JSONObject> updateResponseListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						WallComment comment;
						// Maps each author id to its photo object from the response's userphotos
						// array; a later entry with the same id replaces an earlier one.
						Map<String, Object> contactIds = new HashMap<String, Object>();
						System.out
								.println("Got the wall comments from item...."
										+ itemId);
						JSONObject userPhotoObj;
						if (response.has("userphotos")) {
							JSONArray array = response
									.getJSONArray("userphotos");
							for (int i = 0; i < array.length(); i++) {
								Iterator<?> keys = array.getJSONObject(i)
										.keys();
								while (keys.hasNext()) {
									String contactFieldId = keys.next()
											.toString();
									contactIds.put(contactFieldId,
											array.getJSONObject(i)
													.get(contactFieldId));
									System.out
											.println("######### USerPhotose from downloading comments......."
													+ contactFieldId
													+ " url "
													+ contactIds
															.get(contactFieldId));
								}
							}
						}

						if (response != null) {
							if (!response.isNull("data")) {
								JSONArray array = response.getJSONArray("data");
								if (array != null && array.length() > 0) {
									ContactManager contactManager = ContactManager
											.getInstance();
									for (int i = 0; i < array.length(); i++) {
										JSONObject rowObject = array
												.getJSONObject(i);
										if (rowObject != null) {
											comment = new WallComment();
											comment.setText(rowObject
													.getString("WallComments-comment"));
											comment.setParentId(rowObject
													.getString("WallComments-parentId"));
											comment.setCreatedBy(rowObject
													.getString("WallComments-createdBy"));
											// Name and photo are set only for authors listed in
											// userphotos; a photo from a contact found in the
											// local ContactManager takes precedence over the
											// server's photoid.
											if (contactIds.containsKey(comment
													.getCreatedBy())) {
												userPhotoObj = (JSONObject) contactIds
														.get(comment
																.getCreatedBy());
												Contact contactFound = contactManager
														.findContactByOyeUserId(comment
																.getCreatedBy());
												if (contactFound != null) {
													comment.setPhoto(contactFound
															.getOyePhotoId());
												} else if (userPhotoObj
														.opt("photoid") != null) {
													comment.setPhoto(userPhotoObj
															.get("photoid")
															.toString());
												}

												// A name given as the string "null" is treated as no
												// name and stored as an empty string.
												if (userPhotoObj.opt("name") != null
														&& !userPhotoObj.get(
																"name").equals(
																"null")) {
													comment.setName(userPhotoObj
															.get("name")
															.toString());
												} else {
													comment.setName("");
												}

											}
											if (rowObject
													.has("WallComments-isLike")) {
												boolean isLiked = rowObject
														.getBoolean("WallComments-isLike");
												comment.setLiked(isLiked);
											}
											if (rowObject
													.has("WallComments-isDisLike")) {
												boolean isDisliked = rowObject
														.getBoolean("WallComments-isDisLike");
												comment.setDisliked(isDisliked);
											}
											// createdOn is read as milliseconds since the epoch,
											// as new Date(long) takes it. A missing key makes
											// getString throw, and a non-numeric value makes
											// parseLong throw; either one ends the whole response
											// in the catch below with no adapter set.
											if (rowObject
													.getString("WallComments-createdOn") != null) {
												comment.setDate(new Date(
														Long.parseLong(rowObject
																.getString("WallComments-createdOn"))));
											}
											loadedComments.add(comment);
										}

									}

									// Sorts newest first because compareDates compares r2 to r1:
									// for dates 10 and 20, compare(10, 20) is positive, so the
									// comment dated 20 comes first.
									Collections.sort(loadedComments,
											new Comparator<Object>() {
												public int compare(Object o1,
														Object o2) {
													return compareDates(
															(WallComment) o1,
															(WallComment) o2);
												}

												public int compareDates(
														WallComment r1,
														WallComment r2) {
													return r2.getDate()
															.compareTo(
																	r1.getDate());
												}
											});
								}
							}
						}
						// Also runs when data is null or empty, so the list then gets an empty
						// adapter.
						List<WallComment> commentList = new ArrayList<WallComment>();
						commentList.addAll(loadedComments);
						CommentAdapter adapter = new CommentAdapter(
								getActivity(),
								R.layout.wi_comments_line_view,
								commentList);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("updatefield response: "
								+ e.toString());
					}
				}
			};
			// Failures are only printed, and the list keeps whatever adapter it had.
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					if (error != null) {
						System.out.println("updatefield response: "
								+ error.getCause());
						error.printStackTrace(System.out);

						System.out.println("updatefield response: "
								+ error.toString());

					}

				}
			};

			JsonObjectRequest updateFieldRequest = new JsonObjectRequest(
					Request.Method.POST, ServerConfig.queryFieldsUrl, jsonObj,
					updateResponseListener, errorListener);
			YipApp.getInstance().getRequestQueue().add(
					updateFieldRequest);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Builds {"query": {"fields": [...], "where": [{"fieldName": "WallComments-parentId",
	 * "operator": "=", "value": itemUid}]}}. A null itemUid becomes the string "null" through
	 * String.valueOf, and a JSONException can make the method return null.
	 */
	private JSONObject buildCommentsQuery(String itemUid) {
		JSONObject jsonObj = null;
		JSONObject query = null;
		String s = "{\"fields\":[\"WallComments-id\",\"WallComments-parentId\",\"WallComments-comment\",\"WallComments-createdOn\",\"WallComments-createdBy\",\"WallComments-isLike\",\"WallComments-isDisLike\"]}";
		try {
			query = new JSONObject(s);
			// the item id goes in as a value, so it cannot change the query's structure
			JSONObject condition = new JSONObject();
			condition.put("fieldName", "WallComments-parentId");
			condition.put("operator", "=");
			condition.put("value", String.valueOf(itemUid));
			query.put("where", new JSONArray().put(condition));
			jsonObj = new JSONObject();
			jsonObj.put("query", query);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Creates the comment record with one POST to updateFieldsUrl. From the id in the response it
	 * sends a second POST that links the id to the parent item, and it raises the local comment
	 * count by one. A failure in either step is printed and stops the chain, but the comment
	 * already shown in the list stays.
	 */
	protected void postComment(String rowId, final String itemId,
			final String commentString, final View v) {
		try {
			final RequestQueue queue = YipApp.getInstance().getRequestQueue();
			List<String> tIds = new ArrayList<String>();
			tIds.add(commentString);

			final YipApp applicationContext = (YipApp) getActivity()
					.getApplicationContext();
			UserProfile session = applicationContext.getSession();

			JSONObject commentObj = new JSONObject();
			commentObj.put("WallComments-comment", commentString);
			commentObj.put("WallComments-parentId", itemId);
			// The author id is the same session value used as createdBy on the locally shown
			// record, so local and loaded comments match.
			commentObj.put("WallComments-createdBy", session.getOyeUserId());
			commentObj.put("WallComments-photoURI", session.getPhotoUri());
			commentObj.put("WallComments-isLike", false);
			commentObj.put("WallComments-isDisLike", false);

			JSONObject jsonObj = new JSONObject();
			// The body is {"data": {...}} with the comment fields; the link request below uses the
			// same envelope.
			jsonObj.put("data", commentObj);

			Response.Listener<JSONObject> updateResponseListener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						System.out
								.println("Got the wall comments update resposne....");
						final YipApp applicationContext = YipApp.getInstance();
						if (response != null) {
							if (!response.isNull("data")) {
								JSONObject dataObj = (JSONObject) response
										.get("data");
								// The new record's id is read from data.details[0].data.tIds[0].
								JSONArray nodeArray = dataObj
										.getJSONArray("details");
								if (nodeArray != null && nodeArray.length() > 0) {
									JSONObject jsonObj = new JSONObject();

									JSONObject responseObj = nodeArray
											.getJSONObject(0);
									JSONObject responseData = responseObj
											.getJSONObject("data");
									JSONArray responseTIds = responseData
											.getJSONArray("tIds");
									String uniqueId = responseTIds.get(0)
											.toString();
									// parseLong throws if the id is not numeric, and the catch
									// then skips the link request and the count update.
									long parseLong = Long.parseLong(uniqueId);
									// "news" links the comment to NewsMaster and raises NewsDao's
									// count; any other value uses WallMaster and WallDao. A null
									// itemType throws here, and the catch skips both.
									if (itemType.equals("news")) {
										jsonObj.put("NewsMaster-id", itemId);
										// The whole tIds array from the response is stored as the
										// parent's wallComments value.
										jsonObj.put(
												"NewsMaster-wallComments",
												nodeArray
														.getJSONObject(0)
														.getJSONObject("data")
														.getJSONArray("tIds"));

										// The new count is the stored item's current count plus
										// one, so 4 becomes 5.
										NewsDao.getInstance()
												.updateCommentsCount(itemId,
														NewsDao.getInstance().findItem(itemId).getCommentsCount() + 1);
									} else {
										jsonObj.put("WallMaster-id", itemId);
										jsonObj.put(
												"WallMaster-wallComments",
												nodeArray
														.getJSONObject(0)
														.getJSONObject("data")
														.getJSONArray("tIds"));
										WallDao.getInstance()
												.updateCommentsCount(itemId,
														WallDao.getInstance().getItem(itemId).getCommentsCount() + 1);
									}
									JSONObject postData = new JSONObject();
									postData.put("data", jsonObj);

									Response.Listener<JSONObject> commentsUpdateResponseListener = new Response.Listener<JSONObject>() {
										@Override
										public void onResponse(JSONObject response) {
											System.out
													.println("update comments reference: "
															+ response);
										}
									};
									Response.ErrorListener errorListener = new Response.ErrorListener() {

										@Override
										public void onErrorResponse(VolleyError error) {

											if (error != null) {
												System.out
														.println("updatefield response: "
																+ error
																		.getCause());
												error.printStackTrace(System.out);

												System.out
														.println("updatefield response: "
																+ error.toString());

											}

										}
									};

									JsonObjectRequest commentsUpdateFieldRequest = new JsonObjectRequest(
											Request.Method.POST,
											ServerConfig.updateFieldsUrl,
											postData,
											commentsUpdateResponseListener,
											errorListener);
									// The link request reuses the queue taken when the comment was
									// posted, and its response is only printed.
									queue.add(commentsUpdateFieldRequest);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("updatefield response: "
								+ e.toString());
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					if (error != null) {
						System.out.println("updatefield response: "
								+ error.getCause());
						error.printStackTrace(System.out);

						System.out.println("updatefield response: "
								+ error.toString());

					}

				}
			};

			JsonObjectRequest updateFieldRequest = new JsonObjectRequest(
					Request.Method.POST, ServerConfig.updateFieldsUrl, jsonObj,
					updateResponseListener, errorListener);
			queue.add(updateFieldRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Edit the message currently in the message window by inserting a new
	 * smiley.
	 */
	public void insertSmileyOptions(View v, final EditText text) {
		// Opens a separate Dialog with the smiley grid; picking a smiley inserts its text code and
		// dismisses this dialog, while the comments dialog stays open.
		final Dialog d = new Dialog(v.getContext());

		LayoutInflater inflater = (LayoutInflater) v.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		GridView layout = (GridView) inflater.inflate(
				R.layout.smiley_grid, null, false);

		final YipApp applicationContext = (YipApp) getActivity()
				.getApplicationContext();
		layout.setAdapter(new IconAdapter(v.getContext()));
		layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				int start = text.getSelectionStart();
				// getSelectionStart returns -1 when the field has no selection, so max turns that
				// into 0 and the code goes at the start.
				int offset = Math.max(start, 0);
				// The grid position indexes both this array and SmileyParser.smileyResIds, so the
				// IconAdapter order, the text array and the image array must line up.
				String[] smilies = applicationContext
						.getResources()
						.getStringArray(
								R.array.default_smiley_texts);

				// The first insertion seeds commentText from the field; after that it is kept in
				// step by the watcher and by this handler.
				if (commentText == null) {
					commentText = text.getText().toString();
				}
				StringBuilder commentTextBuilder = new StringBuilder(
						commentText);
				commentText = commentTextBuilder.insert(offset, smilies[pos] + "   ")
						.toString();

				// commentText and the field both get the smiley's text code at offset followed by
				// three spaces, so an offset in the field is the same offset in commentText. In
				// the field the code is drawn as the smiley image.

				// Keeps the watcher from copying the field into commentText meanwhile.
				inserting = true;
				// Editing the Editable in place keeps the image spans of earlier smileys, and the
				// builder below copies them.
				text.getText().replace(offset, offset, smilies[pos] + "   ");
				SpannableStringBuilder builder = new SpannableStringBuilder(
						text.getText());

				// For example, with "hi" in the field, the cursor at 2 and a two-character code,
				// both strings become "hi" plus the code plus three spaces, the image span covers
				// 2 to 4, and the cursor moves to 2 + 2 + 3 = 7.
				builder.setSpan(new ImageSpan(text.getContext(),
						SmileyParser.smileyResIds[pos]), offset, offset + smilies[pos].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				inserting = false;
				// The watcher runs again for this setText, now with inserting false, and copies
				// the field, which at this point matches commentText.
				text.setText(builder);
				// Puts the cursor after the inserted code and spaces.
				text.setSelection(offset + smilies[pos].length() + 3);
				d.dismiss();
			}
		});
		d.setContentView(layout);
		d.setTitle("Choose Smiley");
		d.show();
	}
}
