/*
 * Shows either one conversation's messages or, when created with no arguments, the list of
 * scheduled future messages, and lets the user send or schedule media and act on single messages.
 * Its state is shared through static fields: MConnManager holds currentChatId, currentDisplayName
 * and editingId, and MConnManager.mainActivity holds chatFragment, chatList, messageAdapter and
 * messageCursor. onCreateView takes that state, onDestroyView closes the cursor and hands the
 * state back to a live schedule tab, and takeChatState moves it between instances. Media results
 * arrive in onActivityResult by request code and go through sendImage, sendVideo or
 * sendCapturedImage, which save or schedule a row and start an upload thread. Context-menu and
 * click handlers find their row by moving the shared cursor to the list position.
 */
package com.galnetra.yip.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.syverio.messaging.CategoryAdapter;
import com.syverio.messaging.ChatMessage;
import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageAdapter;
import com.syverio.messaging.MessageStore;
import com.syverio.messaging.MessageItem;
import com.galnetra.yip.CreateNewGroup;
import com.galnetra.yip.FullScreenContentView;
import com.galnetra.yip.MainActivity;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.animation.FadeAnimations;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.usergroup.UserGroupManager;
import com.galnetra.yip.persistence.BlockedUser;
import com.galnetra.yip.persistence.BlockedUserRepository;
import com.galnetra.yip.persistence.SecPassStore;
import com.galnetra.yip.persistence.UserSecPass;
import com.galnetra.yip.comments.ContactPickerDialog;
import com.galnetra.yip.utils.ContactLoader;
import com.galnetra.yip.utils.MediaFileUtils;
import com.galnetra.yip.utils.StringUtils2;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChatFragment extends Fragment implements SearchView.OnQueryTextListener,
	SearchView.OnCloseListener, AdapterView.OnItemClickListener{
	/**
	 * Conversation id from the "userid" argument; it stays null in schedule mode, is passed to
	 * FullScreenContentView on item clicks and is cleared in onDestroyView.
	 */
	String userId=null;
	/**
	 * Set to true in onCreateView only when the argument bundle is empty or missing; it switches
	 * the send button text, the cursor source, the adapter mode, the options menu and the
	 * context-menu actions.
	 */
	public boolean scheduleMode=false;
	/**
	 * Replaced with a new dialog every time showInsertOptions runs.
	 */
	Dialog insertDialog=null;
	AlertDialog.Builder alertBuilder = null;	

	String filePath="";
	Uri mediaUri=null;
	Fragment attachedFragment=null;
	/**
	 * Decides in onActivityResult whether a caption dialog is shown before sending; it is reset to
	 * false each time the insert options open.
	 */
	boolean addCaption=false;
    /**
     * Layout of the caption dialog inflated in onActivityResult; it is replaced on every result
     * that asks for a caption.
     */
    View captionView=null;
    ViewGroup container;
	private View inflatedView = null;
	/**
	 * Layout inflated by showSecretPasswordDialog, replaced each time that dialog opens.
	 */
	View secretPasswordView=null;

	public ChatFragment() {
		
	}
	@Override
	public void onDestroyView(){
		// Only the instance that currently holds the shared chat state releases it; any other
		// instance just finishes its own teardown.
		if(MConnManager.mainActivity.chatFragment!=this){
			// the shared chat state is an open conversation's (see takeChatState)
			super.onDestroyView();
			return;
		}
		// Drops any message id stored by editMessage or resendMessage for this conversation.
		MConnManager.editingId=null;
		try{
			MConnManager.mainActivity.getSupportActionBar().setTitle("");
			// The activity's current fragment is removed in its own transaction; a failure there
			// is printed and the remaining steps still run.
			if(MConnManager.mainActivity.currentFragment!=null){
				try {
					FragmentTransaction transaction= MConnManager.mainActivity.getSupportFragmentManager().beginTransaction();
					transaction.remove(MConnManager.mainActivity.currentFragment);
					transaction.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			// The store is marked read first; the in-memory chat history entry is then reset so
			// the chat list shows the same count.
			MessageStore.getInstance().markRead(MConnManager.currentChatId);
			
			// Linear scan of chatHistory for the entry whose other user id equals currentChatId,
			// ignoring case; found is needed because msg keeps the last entry checked even when
			// nothing matched.
			boolean found=false;
			ChatMessage msg=null;
			if(MainActivity.chatHistory!=null){
			for(int i=0;i<MainActivity.chatHistory.size();i++){
				msg=MainActivity.chatHistory.get(i);
				if(msg.getOtherUserId()!=null&&msg.getOtherUserId().equalsIgnoreCase(MConnManager.currentChatId)){
					found=true;
					break;
				}
			}
			}
			if(found){
				msg.setCount(0);
				if(MConnManager.mainActivity.chatAdapter!=null)
				MConnManager.mainActivity.chatAdapter.notifyDataSetChanged();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			// Runs even when the title or read-marking steps throw: the cursor is closed before
			// the shared references to it and its adapter are nulled, and the draft text is
			// discarded.
			if(MConnManager.mainActivity.messageCursor != null) {
	            MConnManager.mainActivity.messageCursor.close();
	        }
			MConnManager.mainActivity.messageAdapter = null;
			MConnManager.mainActivity.messageCursor = null;
			userId=null;
			MConnManager.mainActivity.draftText=null;
		}

        // Once this view is gone, a live schedule tab other than this one takes the shared state
        // back with an empty display name.
        super.onDestroyView();
		ChatFragment alarm=MConnManager.mainActivity.scheduleFragment;
		if(alarm!=null&&alarm!=this&&alarm.getView()!=null)
			alarm.takeChatState("");
	}

	/**
	 * Points the shared chat state (MainActivity's chatFragment, chatList, messageAdapter and
	 * messageCursor, MConnManager's currentChatId and currentDisplayName) at this fragment's list
	 * again. The ALARM tab and a conversation opened over the tabs can both be alive, and each
	 * onCreateView takes that state: the open conversation keeps it, the ALARM tab gets it back
	 * when the conversation closes.
	 */
	void takeChatState(String displayName){
		// Requires getView() to be non-null; both callers check that before calling.
		MConnManager.mainActivity.chatFragment=this;
		MConnManager.mainActivity.chatList=(ListView)getView().findViewById(R.id.chat_list);
		// The adapter is the one onCreateView set on this list, so its cursor is the one this list
		// shows; userId is null for the schedule tab, which sets currentChatId to null.
		MConnManager.mainActivity.messageAdapter=(MessageAdapter)MConnManager.mainActivity.chatList.getAdapter();
		MConnManager.mainActivity.messageCursor=MConnManager.mainActivity.messageAdapter.getCursor();
		MConnManager.currentChatId=userId;
		MConnManager.currentDisplayName=displayName;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		this.container=container;
		// The previous holder and its display name are saved before this instance takes over, so a
		// schedule tab created while a conversation is open can return the state to it.
		ChatFragment openChat=MConnManager.mainActivity.chatFragment;
		String openName=MConnManager.currentDisplayName;
		MConnManager.mainActivity.chatFragment=this;
		 View rootView = inflater.inflate(R.layout.fragment_chats,
				container, false);
		 
		YipApp app=(YipApp) rootView.getContext().getApplicationContext();
		
		// Missing arguments are treated as an empty bundle, which selects schedule mode.
		Bundle args = getArguments();
		if(args==null){
			args=new Bundle();
		}
		// A conversation id resets the display name; it is filled below from "shownContactName"
		// when present.
		if (args.get("userid") != null) {
			userId = args.get("userid").toString();
			MConnManager.currentChatId=userId;
			MConnManager.currentDisplayName="";
		} 
		// Only a completely empty bundle means schedule mode: with just "userid" the bundle is not
		// empty, so the conversation is shown. A bundle holding other keys but no "userid" is not
		// schedule mode, yet userId stays null, so the future-messages cursor is loaded below.
		if(args.isEmpty()){
			scheduleMode=true;
			MConnManager.currentChatId=null;
			MConnManager.currentDisplayName="";
			Button btn= (Button) rootView.findViewById(R.id.chat_send_button);
			btn.setText("Schedule");
			TextView txt= (TextView) rootView.findViewById(R.id.empty);
			txt.setText("This allows you to send messages and images/videos etc at later times");
		}else{
			TextView txt= (TextView) rootView.findViewById(R.id.empty);
			txt.setText(R.string.main_empty_list);
					
		}
		if(args.get("shownContactName") != null){
			String visibleContact=args.get("shownContactName").toString();
			// The display name is the text before the first "(", e.g. "Work (mobile)" gives "Work
			// " with the trailing space kept; ind must be above zero, so a name that starts with
			// "(" or has no "(" is used whole.
			int ind=visibleContact.indexOf("(");
			if(visibleContact!=null&&ind>0){
				MConnManager.currentDisplayName=visibleContact.substring(0,ind);
			}else{
				MConnManager.currentDisplayName=visibleContact;
			}
			
			
			String status=args.getString("status");

			// With a non-empty status the title becomes "name (status)", scaled to 0.8 and
			// coloured with onlinecolor over its whole length; otherwise the plain name is shown.
			if(status!=null && !status.equalsIgnoreCase("")){
				SpannableString title=  new SpannableString(visibleContact+" ("+status+")");
				title.setSpan(new RelativeSizeSpan(0.8f), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.onlinecolor)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				MConnManager.mainActivity.getSupportActionBar().setTitle(title);
			}else{
			MConnManager.mainActivity.getSupportActionBar().setTitle(visibleContact);
			}
		}else{
			MConnManager.mainActivity.getSupportActionBar().setTitle("");
		}
		// The thumbnail URI is turned into a string; only a non-null, non-empty value leads to the
		// avatar lookup below.
		Object visibleContactPhoto= args.get("shownContactThumbNail");
		if(visibleContactPhoto!=null){
			visibleContactPhoto=visibleContactPhoto.toString();
		}
		if(visibleContactPhoto != null && !(visibleContactPhoto!=null&&((String)visibleContactPhoto).equals(""))){
			Bitmap bm = null;
			try{
			 // The URI's path is the cache key: on a miss the file is decoded, cached and also
			 // stored as MConnManager.avatarBitmap, which is updated only on such a miss. Any
			 // failure is printed and the view is still built.
			 bm = app.getImageCache().getBitmap(Uri.parse(visibleContactPhoto.toString()).getPath());
			 if(bm == null){
				 bm = BitmapFactory.decodeFile(Uri.parse(visibleContactPhoto.toString()).getPath());
				 app.getImageCache().putBitmap(Uri.parse(visibleContactPhoto.toString()).getPath(), bm);
				 MConnManager.avatarBitmap=bm;
			 } 
			 @SuppressWarnings("unused")
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
			
			InputStream isd = MConnManager.mainActivity.getContentResolver().openInputStream(Uri.parse(visibleContactPhoto.toString()));
			isd.close();

			}catch(Exception e){
				e.printStackTrace();
			}
		}

		MessageStore store = MessageStore.getInstance();

		// A conversation with an id loads that conversation's rows; the schedule tab and an
		// argument bundle without an id load future messages instead.
		if (userId != null&&!scheduleMode) {
            MConnManager.mainActivity.messageCursor= store.getConversationCursor(userId);
            if(MConnManager.mainActivity.messageCursor.getCount()>=0){
				TextView txt= (TextView) rootView.findViewById(R.id.empty);
				txt.setText("");
            }

		}else{
			MConnManager.mainActivity.messageCursor = store.getFutureMessages();
			if(MConnManager.mainActivity.messageCursor.getCount()>=0){
			TextView txt= (TextView) rootView.findViewById(R.id.empty);
			txt.setText("");
			}

		}


		MConnManager.mainActivity.chatList =(ListView)rootView.findViewById(R.id.chat_list);
		
		// The list is registered for the context menu handled by onCreateContextMenu and
		// onContextItemSelected; the adapter gets the scheduleMode flag, and the selection is
		// moved to the last row so the newest message is in view.
		registerForContextMenu(MConnManager.mainActivity.chatList);
		MConnManager.mainActivity.messageAdapter = new MessageAdapter(
				MConnManager.mainActivity.chatList.getContext(), MConnManager.mainActivity.messageCursor, true,scheduleMode);
		MConnManager.mainActivity.chatList.setAdapter(MConnManager.mainActivity.messageAdapter);
		MConnManager.mainActivity.chatList.setSelection(MConnManager.mainActivity.messageAdapter.getCount()-1);
	
		MConnManager.mainActivity.chatList.setOnItemClickListener(this);

		// Asks the host to call onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		
		EditText et= (EditText) rootView.findViewById(R.id.chat_message);
		// Composer edits are reported to DraftTextWatcher, which receives this fragment.
		et.addTextChangedListener(new DraftTextWatcher(this));
		// The schedule tab registers itself as scheduleFragment and, when a conversation with a
		// live view was open, hands the shared state straight back to it under its saved name, so
		// opening the schedule tab does not leave the conversation without its cursor.
		if(scheduleMode){
			MConnManager.mainActivity.scheduleFragment=this;
			if(openChat!=null&&!openChat.scheduleMode&&openChat.getView()!=null)
				openChat.takeChatState(openName);
		}
		return rootView;
	}
		/**
		 * Builds a title-less dialog with a grid of CategoryAdapter options, a caption checkbox
		 * and a close icon, each wired to a listener that receives this fragment. It requires
		 * getView() to be non-null, and it resets addCaption so each opening starts without a
		 * caption.
		 */
		public void showInsertOptions(){
	    	final View parentView = getView();
	    	insertDialog = new Dialog(parentView.getContext());
		    LayoutInflater inflater = (LayoutInflater) parentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		     LinearLayout layout=  (LinearLayout) inflater.inflate(R.layout.chatoptionsinsertview, null, false);
		     GridView gridview = (GridView) layout.findViewById(R.id.insertchatoptions);
		     addCaption=false;
		     CheckBox cb= (CheckBox) layout.findViewById(R.id.addCaptionCheckbox);
		     cb.setOnClickListener(new AddCaptionCheckListener(this));
		     ImageView iv= (ImageView) layout.findViewById(R.id.category_close);
		     iv.setOnClickListener(new InsertOptionsCloseListener(this));
		     gridview.setAdapter(new CategoryAdapter(parentView.getContext()));
	        gridview.setOnItemClickListener(new InsertOptionClickListener(this));
	        
	        insertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        insertDialog.setContentView(layout);
	        insertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	        insertDialog.show();
		}
		
	
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // The mode is captured on entry, so the mode at result time decides whether recorded
		  // media is sent or scheduled.
		  boolean scheduled=scheduleMode;  
			// Request codes: 1 sends the image in the returned intent, 4 the video in it, 2 the
			// captured image at mediaUri, 3 asks about the recorded video at mediaUri, 5 asks
			// about the recorded audio in the returned intent, and 126 reloads a contact after
			// addToContacts.
			if (requestCode == 1) {
	    		Intent imageReturnedIntent = data;
	    		getActivity();
	    		if (resultCode == Activity.RESULT_OK) {
	    			
	    			// With a caption requested, a dialog carrying the result intent decides later;
	    			// without one, the image is sent at once with a null caption.
	    			if(addCaption){
	    				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	    				captionView = getActivity().getLayoutInflater().inflate(R.layout.add_caption_message, null);
	    				alertDialogBuilder.setView(captionView)
	    						.setPositiveButton(R.string.done, new PickedImageCaptionListener(this, imageReturnedIntent))
	    						.setNegativeButton(R.string.cancel, new CancelPickedImageCaptionListener(this));
	    				alertDialogBuilder.show();
	    						
	    			}else
	      			   sendImage(null, imageReturnedIntent);

	       		}
	           }else if (requestCode == 4) {
	        		Intent imageReturnedIntent = data;
	        		getActivity();
	        		if (resultCode == Activity.RESULT_OK) {
	        			// Same choice as for images: either a caption dialog holding the result
	        			// intent, or an immediate send with a null caption.
	        			if(addCaption){
    			    			 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    			    			 captionView = getActivity().getLayoutInflater().inflate(R.layout.add_caption_message, null);
    			    			 alertDialogBuilder.setView(captionView)
    			    							.setPositiveButton(R.string.done, new PickedVideoCaptionListener(this, imageReturnedIntent))
    			    							.setNegativeButton(R.string.cancel, new CancelPickedVideoCaptionListener(this));
    			    					 alertDialogBuilder.show();
    			    			 }else{
	        					sendVideo(null, imageReturnedIntent);}
	           		}
        }else if (requestCode == 2) {
        		Intent imageReturnedIntent = data;
        		getActivity();
        		if (resultCode == Activity.RESULT_OK) {
        			System.out.println("result image mCurrentPhotoUri "+mediaUri);
        			// A null mediaUri does nothing; an empty file, which File.length() also
        			// reports for a missing file, returns without sending.
        			if(mediaUri!=null){
        				File mediaFile = new File(mediaUri.getPath());

            			if(mediaFile.length()==0){
            				return;
            			}
        				if(mediaUri.toString().startsWith("file://")){
        					mediaUri=Uri.parse(mediaUri.toString().substring(7, mediaUri.toString().length()));
        				}
        				
        			if(addCaption){
    	    			 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    	    			 captionView = getActivity().getLayoutInflater().inflate(R.layout.add_caption_message, null);
    	    			 alertDialogBuilder.setView(captionView)
    	    							.setPositiveButton(R.string.done, new CapturedImageCaptionListener(this, imageReturnedIntent))
    	    							.setNegativeButton(R.string.cancel, new CancelCapturedImageCaptionListener(this));
    	    					 alertDialogBuilder.show();
    	    			 }else{
    	      					sendCapturedImage(null, imageReturnedIntent); 

        			}
        			}
           		}
       }else if (requestCode == 3) {
       		System.out.println("result video mCurrentPhotoUri "+mediaUri);
       		// The confirmation dialog is always shown and cannot be dismissed by back; the caption
       		// view is added only when addCaption is set, and the captured scheduled flag travels
       		// with the Yes listener.
       		if (mediaUri!=null) {
       			File  mediaFile = new File(mediaUri.getPath());
				if(mediaFile.length()==0){
					return;
					}
				if(mediaUri.toString().startsWith("file://")){
					mediaUri=Uri.parse(mediaUri.toString().substring(7, mediaUri.toString().length()));
				}
       		
       			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MConnManager.mainActivity);
    			alertDialogBuilder.setTitle("Send Recorded Video");
    			
				if(addCaption){
					 captionView = getActivity().getLayoutInflater().inflate(R.layout.add_caption_message, null);
    			    alertDialogBuilder.setView(captionView);
        				
    			}
				alertDialogBuilder.setMessage("Do you want to send recorded video").setCancelable(false)
    					.setPositiveButton("Yes", new SendRecordedVideoListener(this, scheduled))
    					.setNegativeButton("No", new CancelRecordedVideoListener(this)).create().show();
       			}
       		}else if(requestCode==5){
           	    	// A null intent does nothing; otherwise the returned URI becomes mediaUri, is
           	    	// resolved to a file path, and the confirmation dialog appears only when that
           	    	// file has a non-zero length.
           	    	if (data != null) {
           	    		mediaUri = data.getData();
             	    	System.out.println("mCurrentPhotoUri "+mediaUri.getPath());
             	    	String filePath=MediaFileUtils.getFilePathFromUri(getActivity().getContentResolver(),mediaUri);
             	    	System.out.println("filePath "+filePath);
      	    	
             	    	File  mediaFile = new File(filePath);
     					System.out.println("result file length "+mediaFile.length()+mediaFile.getAbsolutePath());

           			 if(mediaFile.length()!=0){
           				 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MConnManager.mainActivity);
	           				if(addCaption){
	           					 captionView = getActivity().getLayoutInflater().inflate(R.layout.add_caption_message, null);
	           				    alertDialogBuilder.setView(captionView);
	       				    }
                    			alertDialogBuilder.setTitle("Send Recorded Audio");
     				    	alertDialogBuilder.setMessage("Do you want to send recorded voice").setCancelable(false)
     					.setPositiveButton("Yes", new SendRecordedAudioListener(this, scheduled))
     					.setNegativeButton("No", new CancelRecordedAudioListener(this)).create().show();
           			 }}
       		}else if(requestCode==126){
       			// Runs for any result code of the contact insert screen and reloads the contact
       			// for currentDisplayName.
       			ContactLoader.loadContact(ContactManager.getInstance(), getActivity().getContentResolver(),
       					YipApp.getInstance(), MConnManager.currentDisplayName);
       		}
	}

		void sendImage(String caption,Intent data){
			boolean scheduled=scheduleMode; 
			   Uri uri = data.getData();
			   MessageItem mi = new MessageItem("lURL"+uri, true);
           	   long currTime = (new Date()).getTime();
            	
        		mi.setMessageTime(currTime);
        		mi.setMessageType("IMAGE");
        		mi.setCaption(caption);
        		long id;
        		if(!scheduled){
					 mi.setReceiverId(MConnManager.currentChatId);
				   id=MConnManager.saveMessage(mi,false);
        		}else{
        					MessageStore db = MessageStore.getInstance();
							   ChatMessage ms=new ChatMessage();
							   db.insertMessage(ms);
							   id=ms.getId();
        					   mi.setId(id);
        					    MConnManager.mainActivity.sendOrSchedule(null, true, mi);
        		           	    }
				
        		new ChatImageUploadThread(this, uri, scheduled, mi, id, caption).start();
		}

		/**
		 * Same steps as sendImage, with type VIDEO and ChatVideoUploadThread.
		 */
		void sendVideo(String caption,Intent data){
			boolean scheduled=scheduleMode; 
			   Uri uri = data.getData();
			   MessageItem mi = new MessageItem("lURL"+uri, true);
          	   long currTime = (new Date()).getTime();
           	
       		mi.setMessageTime(currTime);
       		mi.setMessageType("VIDEO");
       		mi.setCaption(caption);
       		long id;
       		if(!scheduled){
				 mi.setReceiverId(MConnManager.currentChatId);
			   id=MConnManager.saveMessage(mi,false);
       		}else{
       					MessageStore db = MessageStore.getInstance();
							   ChatMessage ms=new ChatMessage();
							   db.insertMessage(ms);
							   id=ms.getId();
       					   mi.setId(id);
       					    MConnManager.mainActivity.sendOrSchedule(null, true, mi);
       		           	    }
			
			  new ChatVideoUploadThread(this, uri, scheduled, mi, id, caption).start();
		}

		/**
		 * Takes the file from mediaUri rather than from data and otherwise saves or schedules like
		 * sendImage. A media scanner broadcast for mediaUri is sent before
		 * ChatCapturedImageUploadThread starts.
		 */
		final void sendCapturedImage(String caption,Intent data){
			boolean scheduled=scheduleMode; 
			   MessageItem mi = new MessageItem("lURL"+mediaUri, true);
          	   long currTime = (new Date()).getTime();
       		mi.setMessageTime(currTime);
       		mi.setMessageType("IMAGE");
       		mi.setCaption(caption);
       		long id;
       		if(!scheduled){
				 mi.setReceiverId(MConnManager.currentChatId);
			   id=MConnManager.saveMessage(mi,false);
       		}else{
       					MessageStore db = MessageStore.getInstance();
							   ChatMessage ms=new ChatMessage();
							   db.insertMessage(ms);
							   id=ms.getId();
       					   mi.setId(id);
       					    MConnManager.mainActivity.sendOrSchedule(null, true, mi);
       		           	    }
       		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
       		mediaScanIntent.setData(mediaUri);
       		MConnManager.mainActivity.sendBroadcast(mediaScanIntent);
			  new ChatCapturedImageUploadThread(this, scheduled, mi, id, caption).start();
		}

	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu id maps to one helper; unknown ids go to the superclass so other menu owners
		// still receive them.
		switch (item.getItemId()) {

		case R.id.menu_chat_insert_options:
			showInsertOptions();
			return true;
		case R.id.menu_show_contact_detail:
			showContactDetail();
			return true;
		case R.id.menu_chat_send_location:
			sendLocation();
			return true;
		case R.id.menu_contact_block:
			blockContact();
			return true;
		case R.id.menu_add_to_contact:
			addToContacts();
			return true;
		case R.id.menu_set_secret_password:
			showSecretPasswordDialog();
			return true;
		case R.id.menu_chat_sercet_message_options:
			showSecretMessageDialog();
			return true;
	
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * Keeps the inflated layout in secretPasswordView; Done and Cancel go to listeners that
	 * receive this fragment.
	 */
	public void showSecretPasswordDialog(){
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		secretPasswordView = inflater.inflate(
				R.layout.contact_set_secret_password, null);
		alertDialogBuilder.setView(secretPasswordView)
				.setPositiveButton(R.string.done, new SaveChatSecretPasswordListener(this))
				.setNegativeButton(R.string.cancel, new CancelChatSecretPasswordListener(this));
		alertDialogBuilder.show();
		
	}

	public void addToContacts(){
		
		// Opens the platform contact insert screen with currentDisplayName as the phone field;
		// request code 126 makes onActivityResult reload the contact afterwards.
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(android.provider.ContactsContract.Contacts.CONTENT_TYPE);
		intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE,
				MConnManager.currentDisplayName);
		startActivityForResult(intent, 126);

		
	}
	
	public void sendLocation(){
    			// A location request is made now only when apiClient exists and is not connecting;
    			// otherwise locationRequested is set instead. Either way addressForChatInput is
    			// set.
    			if(MConnManager.apiClient != null && !MConnManager.apiClient.isConnecting()){
    				MConnManager.requestLocation();
    			}else{
    				MConnManager.locationRequested=true;
    			}
			
	    	MConnManager.addressForChatInput=true;
	    	
	}
	public void blockContact(){
		// The blocked id is currentChatId and the owner is the session user. A known contact
		// supplies its first number, so the contact must have at least one; otherwise the display
		// name is stored as the number.
		BlockedUser blockedUser=new BlockedUser();
		//block oyeuserId to ouruserId;
		blockedUser.setBlockedOyeUserId(MConnManager.currentChatId);
		blockedUser.setOyeUserId(YipApp.getInstance().getSession().getOyeUserId());
		Contact mc=ContactManager.getInstance().findContactByOyeUserId(MConnManager.currentChatId);
		if(mc!=null){
			blockedUser.setBlockedNumber(mc.getNumbers().get(0).getAddress());
		}else{
			blockedUser.setBlockedNumber(MConnManager.currentDisplayName);
		}
		
		BlockedUserRepository repository=BlockedUserRepository.getInstance();
		repository.save(blockedUser);
		Toast.makeText(getActivity(), R.string.userBlockMgg, Toast.LENGTH_SHORT).show(); 
		
		
	}
	public void showContactDetail(){
		
		
		// The transaction that hides this fragment is committed only when a contact is found. A
		// group instead opens CreateNewGroup with isGroup true, and with neither the uncommitted
		// transaction leaves this fragment visible.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.hide(this);
		String uuid=MConnManager.currentChatId;
		
		Contact mc = ContactManager.getInstance().findContactByOyeUserId(uuid);
			if(mc!=null){
					Bundle data = new Bundle();
					  data.putLong("contactID", mc.getId());
					  data.putString("photoURI", mc.getPhotoUri());
					  ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
					  contactDetailFragment.setArguments(data);
			          // The detail screen replaces the activity content and is put on the back
			          // stack, so back returns to the hidden chat.
			          fragmentTransaction.replace(android.R.id.content, contactDetailFragment);
			          fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			          fragmentTransaction.addToBackStack(null);
			          fragmentTransaction.commit();
			}else{
				
				UserGroup group=UserGroupManager.getInstance().findGroupByOyeId(uuid);
				
				if(group!=null){
					Intent intent = new Intent(getActivity(), CreateNewGroup.class);
				    intent.putExtra("contactID", group.getId());
				    intent.putExtra("isGroup", true);
				    intent.putExtra("photoURI", group.getPhotoUri());
				    startActivity(intent);

				}
			}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 Intent intent = new Intent(MConnManager.mainActivity, FullScreenContentView.class);
       intent.putExtra("position", position);
       intent.putExtra("userID", userId);
       // The clicked row is read from the shared cursor using column indexes taken from
       // MessageStore.columnList.
       MConnManager.mainActivity.messageCursor.moveToPosition(position);
       
       MessageStore store = MessageStore.getInstance();
       String displayMessage=MConnManager.mainActivity.messageCursor.getString(store.columnList.indexOf(("message")));
       String messagetype=MConnManager.mainActivity.messageCursor.getString(store.columnList.indexOf(("messagetype")));

       intent.putExtra("message",displayMessage);
       System.out.println("video message "+displayMessage);

       // Text containing "DOWNLOAD", including the marker set by downloadMedia, is ignored.
       if(!displayMessage.contains("DOWNLOAD")){
           
       // A location-permission request text opens the permission dialog and then still falls
       // through to the type checks below.
       if(displayMessage.contains("requesting the permission to access your location")){
       		askLocationPermission();
       }

        if("video".equalsIgnoreCase(messagetype)){
        	   try{
               	if(displayMessage.startsWith("lURL")||displayMessage.startsWith("rURL")){
               		displayMessage=displayMessage.substring(4, displayMessage.length());
               		System.out.println("video message "+displayMessage+messagetype);

               	}

               	Uri myUri = Uri.parse(displayMessage);
       			Intent viewIntent=new Intent();
       			viewIntent.setAction(Intent.ACTION_VIEW);
       			viewIntent.setDataAndType(myUri,"video/*");
       			MConnManager.mainActivity.startActivity(viewIntent);
           }catch(Exception e){
        	   System.out.println(e);
        	   }
        }else if("audio".equalsIgnoreCase(messagetype)){
     	   try{
            	if(displayMessage.startsWith("lURL")||displayMessage.startsWith("rURL")){
            		displayMessage=displayMessage.substring(4, displayMessage.length());
            		System.out.println("video message "+displayMessage+messagetype);

            	}
            	Uri myUri = Uri.parse(displayMessage);
    			Intent viewIntent=new Intent();
    			viewIntent.setAction(Intent.ACTION_VIEW);
    			viewIntent.setDataAndType(myUri,"audio/*");
    			MConnManager.mainActivity.startActivity(viewIntent);
            }catch(Exception e){
         	   System.out.println(e);
         	   }
         
       }else if(displayMessage.startsWith("lURL")||displayMessage.startsWith("rURL")){
           	MConnManager.mainActivity.startActivity(intent);
           }
        
       } 
       
	}
	
	/**
	 * Builds a custom title-less dialog asking to share location with currentDisplayName. The view
	 * with id textOk is wired to granting, the one with id textCancel to revoking, and textNever
	 * is hidden. The last setCancelable call wins, so the dialog can be dismissed; any failure is
	 * printed.
	 */
	public void askLocationPermission(){
		try{
		final Dialog dialog=new Dialog(getActivity(),R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_new);
		dialog.setCancelable(false);


		final Button dialogButtonOk = (Button) dialog
				.findViewById(R.id.textCancel);
		final Button dialogButton = (Button) dialog.findViewById(R.id.textNever);
		final Button dialogButtonCancel = (Button) dialog
				.findViewById(R.id.textOk);
		
		final TextView txt= (TextView) dialog.findViewById(R.id.txt_dia);
		txt.setText(" Do you want to give acccess of yours Location to "+MConnManager.currentDisplayName+"?");


		dialogButtonCancel.setOnClickListener(new GrantLocationAccessListener(this, dialog));
		dialogButton.setVisibility(View.GONE);

		dialogButtonOk.setOnClickListener(new RevokeLocationAccessListener(this, dialog));
		dialog.setCancelable(true);
		dialog.show();
		
		}catch(Exception e){
			e.printStackTrace();
		}
	   
	}
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Search changes go to this fragment's query and close handlers, with the search field
		// collapsed by default.
		inflater.inflate(R.menu.chatinsertoptions, menu);
		
		MenuItem searchItem = menu.findItem(R.id.chat_detail_menu_search_btn);
		SearchView	sv = (SearchView) MenuItemCompat.getActionView(searchItem);
		if (sv != null) {
		sv.setOnQueryTextListener(this);
		sv.setOnCloseListener(this); 
		sv.setIconifiedByDefault(true);
		}
		
		MenuItem blockbtn= menu.findItem(R.id.menu_contact_block);
		MenuItem btnSecretMessage= menu.findItem(R.id.menu_chat_sercet_message_options);
		MenuItem contactDetail= menu.findItem(R.id.menu_show_contact_detail);
		
		// Conversation mode shows search, block, secret message and contact detail; schedule mode
		// hides the last three and leaves search as inflated.
		if(!scheduleMode){
			searchItem.setVisible(true);
			blockbtn.setVisible(true);
			btnSecretMessage.setVisible(true);
			contactDetail.setVisible(true);
		}else{
			blockbtn.setVisible(false);
			btnSecretMessage.setVisible(false);
			contactDetail.setVisible(false);
		}
		MenuItem secretPassword= menu.findItem(R.id.menu_set_secret_password);
		MenuItem addToContact= menu.findItem(R.id.menu_add_to_contact);
		
		
		// A non-empty currentChatId that matches a group hides the secret password item.
		boolean isGroup=false;
		 UserGroup group=null;
		 if(StringUtils2.isNotEmpty(MConnManager.currentChatId)){
			 group=UserGroupManager.getInstance().findGroupByOyeId(MConnManager.currentChatId);
			 if(group!=null){
				 isGroup=true;
			 }
		 }
		 if(isGroup){
			 secretPassword.setVisible(false);
		 }else{
			 secretPassword.setVisible(true);
		 }
		 // For a non-group with a name, the name is read as a phone number: spaces and dashes are
		 // removed, e.g. "555-123 4567" becomes "5551234567", which is parsed with the app country
		 // code and formatted as E.164.
		 if(!isGroup&&StringUtils2.isNotEmpty(MConnManager.currentDisplayName)){
			 PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			 
			 String numberAsString=MConnManager.currentDisplayName.replaceAll(" ", "");
			 numberAsString=numberAsString.replaceAll("-", "");
			 

			 String fmtPhone=null;
			 try{
			 	PhoneNumber phoneNumber = phoneUtil.parse(numberAsString,
			 		YipApp.getCountryCode());
			 	 fmtPhone = phoneUtil.format(phoneNumber, PhoneNumberFormat.E164);
			 
			 }catch(Exception e){
				 try{
					 PhoneNumber phoneNumber = new PhoneNumber()
							 .setCountryCode(phoneUtil.getCountryCodeForRegion(YipApp.getCountryCode()))
							 .setNationalNumber(Long.valueOf((String) null).longValue());
						
						 fmtPhone = phoneUtil.format(phoneNumber, PhoneNumberFormat.E164);
				 }catch(Throwable e1){
					 fmtPhone=null;
				 }
			 }
			 // With no number obtained, add-to-contact is hidden. With a number no contact has,
			 // add-to-contact is shown and secret password hidden; a known contact hides
			 // add-to-contact.
			 if(StringUtils2.isNotEmpty(fmtPhone)){
				 Contact mc = ContactManager.getInstance().findContactByAddress(fmtPhone);
				 if(mc==null){
					 addToContact.setVisible(true); 
					 secretPassword.setVisible(false);
				 }else{
					 addToContact.setVisible(false); 
				 }
			 }else{
				 addToContact.setVisible(false); 
			 }
			 
			 
		 }else{
			 addToContact.setVisible(false);
		 }
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onQueryTextChange(String newText) {
		// Filters the adapter's rows on each keystroke; clearing the text scrolls back to the last
		// row. Returning false lets SearchView keep its default handling.
		if(MConnManager.mainActivity.messageAdapter!=null){
		Filter filter = MConnManager.mainActivity.messageAdapter.getFilter();
		if(filter!=null)
		filter.filter(newText);
		 if(StringUtils2.isEmpty(newText)){
				// text has been cleared 
			 MConnManager.mainActivity.chatList.setSelection(MConnManager.mainActivity.messageAdapter.getCount()-1);
			} 
		}
		return false;
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Applies the submitted text as the filter; unlike onQueryTextChange it expects
		// messageAdapter and its filter to exist.
		Filter filter = MConnManager.mainActivity.messageAdapter.getFilter();
       filter.filter(query);
       return false;
	}
	@Override
	public boolean onClose() {

		// A null filter constraint clears the search, then the list scrolls to the last row.
		Filter filter = MConnManager.mainActivity.messageAdapter.getFilter();
		filter.filter(null);
        MConnManager.mainActivity.chatList.setSelection(MConnManager.mainActivity.messageAdapter.getCount()-1);

		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		System.out.println(" in creaete contex menu"+v.getId());
		 if (v.getId()==R.id.chat_list) {
			    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			    String[] menuItems = getResources().getStringArray(R.array.forward_menu);
			    if(scheduleMode){
			    	menuItems = getResources().getStringArray(R.array.schedule_menu);
			    }
			    
			    
			    // Item ids equal their index in the string array, so the array order must match
			    // the case numbers in onContextItemSelected: forward_menu in conversation mode,
			    // schedule_menu in schedule mode.
			    for (int i = 0; i<menuItems.length; i++) {
			      menu.add(Menu.NONE, i, i, menuItems[i]);
			    }
		 }else
			 return;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(MConnManager.mainActivity.chatFragment!=this)
			return false; // the item is the open conversation's; the ALARM tab stays added beside it
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		MessageStore store = MessageStore.getInstance();
		
		// The shared cursor is moved to the pressed row; its "_id" string goes to wall, download,
		// reveal and caption actions, while forward, delete, edit and resend use the adapter's row
		// id.
		MConnManager.mainActivity.messageCursor.moveToPosition(info.position);
       String mongoId=MConnManager.mainActivity.messageCursor.getString(store.columnList.indexOf(("_id")));

		 View v = info.targetView;
		 boolean handled=false;
		// Conversation ids 0 to 7 and schedule ids 0 to 2 are handled here; any other id goes to
		// the superclass.
		if(!scheduleMode){
		  switch (item.getItemId()) {
		      
		    case 0:
		    	forwardMessage(info.position,info.id,v);
		       handled = true;
		      break;
		    case 1:
		    	showDeleteDialog(info.position,info.id,v,false);
		    	handled = true;
		      break;
		    case 2:
		    	putOnWall(info.position,mongoId,v);
		    	handled = true;
		      break;
		    case 3:
		 		downloadMedia(info.position,mongoId,v);
		 		handled = true;
		      break;
		    case 4:
		 		revealSecretMessage(info.position,mongoId,v);
		 		handled = true;
		  	  break;
		    case 5:
		    	editCaption(info.position,mongoId,v);
		 		handled = true;
		  	  break;
		    case 6:
		 		showDeleteDialog(info.position,info.id,v,true);
		 		handled = true;
		  	  break;
		    case 7:
		    	editMessage(info.position,info.id,v);
		 		handled = true;
		  	  break;
		    default:
		    	return super.onContextItemSelected(item);
		  }
		}else{
			  switch (item.getItemId()) {
			      
			    case 0:
			    	resendMessage(info.position,info.id,v);
			       handled = true;
			      break;
			    case 1:
			    		showDeleteDialog(info.position,info.id,v,false);
			    		handled = true;
			      break;
			    case 2:
			    	editCaption(info.position,mongoId,v);
			    	handled = true;
			      break;
			  
			    default:
			    	return super.onContextItemSelected(item);
			  }

		}
		  return handled;
	}
	
	
	
	/**
	 * Media rows whose text starts with "lURL" are rescheduled directly with editingId set to the
	 * row id. Other rows go through editMessage first, and editingId is set afterwards so the row
	 * id replaces any message id editMessage stored.
	 */
	private void resendMessage(final int position,final long id,View v){
		//reset the cursor
		MConnManager.mainActivity.messageCursor.moveToPosition(position);
		MessageStore store = MessageStore.getInstance();
		MessageItem mi=store.toMessageItem(MConnManager.mainActivity.messageCursor);
		if(mi!=null &&(mi.getMessage().toString().startsWith("lURL"))){
			MConnManager.editingId=""+id;
			MConnManager.mainActivity.sendOrSchedule(null, true,mi);
			return;
		}else{
			editMessage(position,id,v);
			MConnManager.editingId=""+id;
		}
		
	}
	
	/**
	 * Shows the animated background on the row's text, then derives the download URL from the
	 * original message by skipping five characters and stopping before "rSize" when present, e.g.
	 * "12345/v.mp4rSize900" gives "/v.mp4".
	 */
	private void downloadMedia(final int position,final String id,View v){
		//reset the cursor
					MConnManager.mainActivity.messageCursor.moveToPosition(position);
					MessageStore store = MessageStore.getInstance();
					ChatMessage mi=store.fromCursor(MConnManager.mainActivity.messageCursor);
					String displayMessage=mi.getOriginalMessage();
					TextView tv=(TextView) v.findViewById(R.id.message_text);
					YipApp app = (YipApp)v.getContext().getApplicationContext();
					 tv.setBackgroundDrawable(new BitmapDrawable(app.getImageCache().getResourceBitmap(R.drawable.animated)));

					int index=displayMessage.indexOf("rSize");
					String fileURL="";
					if(index>-1){
					fileURL=displayMessage.substring(5, index);
					String fileSize=displayMessage.substring(0, index);
					}else
					fileURL=displayMessage.substring(5, displayMessage.length());
					// Downloads go to "YiP/YiP Videos" under external storage; the row is saved as
					// "lURL-DOWNLOADING" before the thread starts, which onItemClick ignores.
					File videoParentDir = new File(Environment
							.getExternalStorageDirectory()+"/YiP", "YiP Videos");
					mi.setMessage("lURL-DOWNLOADING");
					store.saveMessage(mi);
					new MediaDownloadThread(this, fileURL, videoParentDir, mi).start();
	}
	
	// Puts a message on the wall, with a caption entered by the user.
	private void putOnWall(final int position,final String id,View v){
		
		// Done passes the caption layout and position to PutOnWallListener; Cancel goes to
		// PutOnWallWithoutCaptionListener with only the position.
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    	 View captionLayout =  getActivity().getLayoutInflater().inflate(R.layout.caption, null);
		alert.setView(captionLayout)
				.setPositiveButton(R.string.abc_action_mode_done, new PutOnWallListener(this, captionLayout, position))
				.setNegativeButton(R.string.cancel, new PutOnWallWithoutCaptionListener(this, position));

		alert.show();
	}
	
	private void deleteAfterAnimation(final Animation anim,final long id,final String path){
		// The listener holds the path and row id, so deletion follows the animation's events
		// instead of running right away.
		anim.setAnimationListener(new DeleteMessageAnimationListener(this, path, id));
	}

	/**
	 * The listener is attached before the fade-out starts, so its events for this animation are
	 * not missed.
	 */
	void startDeleteAnimation(View v,final int position,final long id,final String path){
		Animation fadeOut=FadeAnimations.createFadeOutAnimation();
		deleteAfterAnimation(fadeOut,id,path);
		v.startAnimation(fadeOut);
	}
	
	/**
	 * Loads the row's text into the activity's composer when it is found, and stores the row's
	 * message id as editingId only when that id is non-empty.
	 */
	private void editMessage(int position, final long rowId,View v){
		MConnManager.mainActivity.messageCursor.moveToPosition(position);

		MessageStore store = MessageStore.getInstance();
		ChatMessage mi=store.fromCursor(MConnManager.mainActivity.messageCursor);
		String editId=mi.getMessageId();

		 EditText et= (EditText) getActivity().findViewById(R.id.chat_message);
		 if(et!=null){
			et.setText(mi.getMessage());
			
		 }

         if(editId!=null &&!editId.equalsIgnoreCase("")){
        	 MConnManager.editingId=editId;
         }
	}

	/**
	 * Sends a control text "OYEDEL-" plus the row's message id to the row's other user.
	 */
	void deleteRemotely(int position,final long rowId,View v){
		MConnManager.mainActivity.messageCursor.moveToPosition(position);
		MessageStore store = MessageStore.getInstance();
		ChatMessage mi=store.fromCursor(MConnManager.mainActivity.messageCursor);
		String deleteId=mi.getMessageId();
		MConnManager.sendMessage(mi.getOtherUserId(), "OYEDEL-"+deleteId,-999L);
	}
	
	private void showDeleteDialog(final int position,final long rowId,final View v,final boolean remotely){
		String path=null;
		MessageStore store = MessageStore.getInstance();
		Map<String,Object> item=store.getMessageInfo(rowId+"");
		final String message=item.get("message").toString();
		final Object type=item.get("type");
		AlertDialog.Builder alert = new AlertDialog.Builder(MConnManager.mainActivity);

		alert.setTitle("Delete Message");
		View view= getActivity().getLayoutInflater().inflate(R.layout.delete_message, null);
		if(type!=null&&!type.toString().equalsIgnoreCase("")){
			CheckBox filecb=(CheckBox) view.findViewById(R.id.deleteFile);
			filecb.setVisibility(View.VISIBLE);
			 String filePath=message.substring(4);
			 path=MediaFileUtils.getFilePathFromUri(getActivity().getContentResolver(),Uri.parse(filePath));
		}
		alert.setView(view);

		alert.setCancelable(false)
		.setPositiveButton(R.string.done, new ConfirmDeleteMessageListener(this, v, position, rowId, path, remotely))
				.setNegativeButton(R.string.cancel, new CancelDeleteMessageListener(this));
		alert.show();
	
	}
	
	/**
	 * Reads the row's type, message and original message, then shows ForwardMessageDialog on the
	 * activity's fragment manager under the tag "show".
	 */
	private void forwardMessage(int pos,final long rowId,View v){
		MessageStore store = MessageStore.getInstance();
		MConnManager.mainActivity.messageCursor.moveToPosition(pos);

		String mtype=MConnManager.mainActivity.messageCursor.getString(store.columnList.indexOf(("messagetype")));
		String displayMessage=MConnManager.mainActivity.messageCursor.getString(store.columnList.indexOf(("message")));
		String originalMessage=MConnManager.mainActivity.messageCursor.getString(store.columnList.indexOf(("originalMessage")));

		ContactPickerDialog picker=new ForwardMessageDialog(this, displayMessage, mtype, originalMessage);
		
		picker.setActivity(MConnManager.mainActivity);

        picker.show(MConnManager.mainActivity.getSupportFragmentManager(), "show");  
	}
	/**
	 * Reads the row id and caption; the edit box is prefilled only with a non-empty caption, and
	 * Done hands the box and row id to SaveCaptionListener.
	 */
	private void editCaption(final int pos,final String mongoId,View v){
		 YipApp app = (YipApp)MConnManager.mainActivity.getApplicationContext();
			
			MConnManager.mainActivity.messageCursor.moveToPosition(pos);
			long id=MConnManager.mainActivity.messageCursor.getLong(MessageStore.columnList.indexOf(("_id")));
			String caption=MConnManager.mainActivity.messageCursor.getString(MessageStore.columnList.indexOf(("messagecaption")));
	
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			EditText editText = new EditText(getActivity());

			if (StringUtils2.isNotEmpty(caption)){
				alert.setTitle(R.string.caption);
				editText.setText(caption);
				}
			else{
				alert.setTitle(R.string.caption);
				}

			alert.setView(editText);
			
			alert.setPositiveButton(R.string.done, new SaveCaptionListener(this, editText, id))
					.setNegativeButton(R.string.cancel, new CancelCaptionEditListener(this));
			alert.show();
	}
	
	private void revealSecretMessage(int pos,final String id,View v){
		
		final YipApp app = (YipApp)MConnManager.mainActivity.getApplicationContext();
		// Saved secret passwords are loaded into the session only while its list is empty, so they
		// are read from the store at most until the first non-empty load.
		if(app.getSession().getSecPasses().size()==0){
			 SecPassStore passStore=SecPassStore.getInstance();
			 List<UserSecPass> passes=passStore.getAll();
			app.getSession().setSecPasses(passes);
		}
		
		MConnManager.mainActivity.messageCursor.moveToPosition(pos);
       String displayMessage=MConnManager.mainActivity.messageCursor.getString(MessageStore.columnList.indexOf(("message")));	
       String messageType=MConnManager.mainActivity.messageCursor.getString(MessageStore.columnList.indexOf(("messagetype")));	
       String secretMessage=MConnManager.mainActivity.messageCursor.getString(MessageStore.columnList.indexOf(("secretMessage")));

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(R.string.enter_password);
		EditText editText = new EditText(getActivity());
		// The password field hides its text; Done hands the field, the row's secret message and
		// its displayed message to RevealSecretMessageListener.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		alert.setView(editText);

		alert.setPositiveButton(R.string.done, new RevealSecretMessageListener(this, editText, secretMessage, displayMessage))
				.setNegativeButton(R.string.cancel, new CancelRevealSecretMessageListener(this));
		alert.show();
		
	}
	public void showSecretMessageDialog(){
		try{
		// Custom title-less dialog: Ok goes to SendSecretMessageListener, the cancel button closes
		// through its listener, and textNever is hidden. The last setCancelable call leaves it
		// dismissible, and any failure is printed.
		final Dialog dialog=new Dialog(getActivity(),R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdialogsecret);
		dialog.setCancelable(false);


		final Button dialogButton = (Button) dialog
				.findViewById(R.id.buttonmsgcancel);
		final Button dialogNever = (Button) dialog.findViewById(R.id.textNever);
		final Button dialogButtonOk = (Button) dialog
				.findViewById(R.id.buttonmsgok);
		dialogButtonOk.setOnClickListener(new SendSecretMessageListener(this, dialog));
		dialogNever.setVisibility(View.GONE);

		dialogButton.setOnClickListener(new CancelSecretMessageDialogListener(this, dialog));
		dialog.setCancelable(true);
		dialog.show();
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}


}
