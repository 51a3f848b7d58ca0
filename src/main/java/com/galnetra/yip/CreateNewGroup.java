/*
 * Lets the user create a new chat group, or edit or leave a stored one, by choosing a name, an
 * icon picture and members picked from contacts. onCreate reads an optional group id from the
 * launching intent. With an id it loads the stored group and uses the creator id to decide whether
 * the current user may add members; without one it starts an empty group. Members picked in the
 * search box are appended to the group's own list, which the list adapter shows. Saving checks the
 * members and the name and builds a thumbnail, then stores the group at once or hands it to a
 * background thread that uploads the photo first; deleting destroys or leaves the chat room,
 * depending on ownership, and clears local state.
 */
package com.galnetra.yip;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.syverio.messaging.MConnManager;
import com.galnetra.yip.contacts.Contact;
import com.galnetra.yip.contacts.ContactManager;
import com.galnetra.yip.contacts.ContactNumber;
import com.galnetra.yip.usergroup.UserGroup;
import com.galnetra.yip.usergroup.UserGroupManager;
import com.galnetra.yip.usergroup.UserGroupMember;
import com.galnetra.yip.ui.contacts.ContactArrayAdapter;
import com.galnetra.yip.ui.contacts.ContactEntry;
import com.galnetra.yip.utils.MediaFileUtils;
import com.galnetra.yip.utils.ServerConfig;
import com.galnetra.yip.utils.StringUtils2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class CreateNewGroup extends AppCompatActivity implements AdapterView.OnItemClickListener {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Its tag holds the URI string of the picture currently shown; a null tag means no picture
	 * yet, so a click opens the picker instead of the full view.
	 */
	ImageButton photoButton;
	Activity activity;
	/**
	 * True only when editing a stored group whose creator is someone else; it hides the search box
	 * and stops saveGroup from taking over ownership.
	 */
	boolean notOwner=false;
	LayoutInflater inflater=null;
	UserGroup group = null;
	/**
	 * Server photo id of the stored group's picture; it is cleared whenever a new picture is
	 * chosen, which marks the picture as not yet uploaded.
	 */
	String photoPath;
	/**
	 * URI of a picture chosen on this screen; it stays null until one is picked, and saveGroup
	 * only touches the photo when it is set.
	 */
	String photoUri; 
	/**
	 * Guards against a second save from repeated taps; it is reset only when validation rejects
	 * the save, because a successful save finishes the activity.
	 */
	boolean saving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		inflater = getLayoutInflater();

		setContentView(R.layout.activity_create_new_group);
		// Show the Up button in the action bar.
		setupActionBar();

		photoButton = (ImageButton) findViewById(R.id.create_new_group_image);
		photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(photoButton.getTag() != null){
					Intent photoFullViewIntent = new Intent(activity, GroupIconFullViewActivity.class);
					photoFullViewIntent.putExtra("photoURI", (String)photoButton.getTag());
					// Request code 124 returns to onActivityResult, where the full view may hand
					// back a replacement picture.
					startActivityForResult(photoFullViewIntent, 124);
					return;
				}else{
					// The picker opens only when external storage is mounted; otherwise the click
					// does nothing.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						Intent getPhotoIntent = new Intent();
						getPhotoIntent.setType("image/*");
						getPhotoIntent.setAction(Intent.ACTION_PICK);
						startActivityForResult(Intent.createChooser(getPhotoIntent, "Select Picture:"), 1);
					}
				}
			}
		});

		// -1 means a new group; a stored group's id arrives under the "contactID" extra.
		long groupId = -1;

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras != null && extras.containsKey("contactID")){
			groupId = extras.getLong("contactID");
		}
		notOwner = false;
		photoButton.setTag(null);
		if(groupId > -1){
			setTitle(R.string.editGroup);
			UserGroupManager userGroupManager = UserGroupManager.getInstance();
			UserGroup storedGroup = userGroupManager.findGroupById(groupId);
			group = storedGroup;
			ListView memberListView = (ListView)findViewById(R.id.new_group_members_list);
			group.getMembers();
			// When the creator is not listed, the creator is put first in the list and added to
			// the member id list. Example: creator u1 with members [u2, u3] becomes [u1, u2, u3].
			if(StringUtils2.isNotEmpty(group.getCreatedByOyeUserId()) && !group.getMemberOyeUserIds().contains(group.getCreatedByOyeUserId())){
				List<UserGroupMember> newMembers = new ArrayList<UserGroupMember>();
				UserGroupMember member = new UserGroupMember();
				member.setOyeUserId(group.getCreatedByOyeUserId());
				newMembers.add(member);
				group.getMemberOyeUserIds().add(group.getCreatedByOyeUserId());
				newMembers.addAll(group.getMembers());
				group.setMembers(newMembers);
			}
			// The adapter wraps the group's own member list, so members added in onItemClick show
			// up after notifyDataSetChanged.
			membersAdapter = new GroupMemberAdapter(this, this, R.id.new_group_members_list, group.getMembers());
			memberListView.setAdapter(membersAdapter);
			ImageButton oyeMsgBtn = (ImageButton) findViewById(R.id.create_new_group_oye_message_icon);
			oyeMsgBtn.setVisibility(View.VISIBLE);
			// The tag carries the group's room id; a click returns it to the caller as "userid"
			// with RESULT_OK and closes this screen.
			oyeMsgBtn.setTag(storedGroup.getOyeGroupId());
			oyeMsgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String userOyeId = (String) ((ImageButton)v).getTag();
					Bundle returnBundle = new Bundle();
					returnBundle.putString("userid", userOyeId);
					Intent intent = new Intent();
					intent.putExtra("userid", userOyeId);
					setResult(RESULT_OK, intent);
					activity.finish();

				}
			});
			if(storedGroup.getPhotoUri() != null){
				photoButton.setTag(storedGroup.getPhotoUri());
				photoButton.setImageURI(Uri.parse(storedGroup.getPhotoUri()));
				// Keeping the server id here means a later save without a new picture skips the
				// upload.
				photoPath = storedGroup.getOyePhotoId();
			}else{
				Bitmap defaultPhoto =  BitmapFactory.decodeResource(getResources(), 
						R.drawable.no_contact_image);
				photoButton.setImageBitmap(defaultPhoto);
			}

			EditText groupNameView = (EditText)findViewById(R.id.create_new_group_name);
			groupNameView.setText(storedGroup.getGroupName());

			YipApp yipApp = (YipApp)activity.getApplicationContext();
			// A null creator or a creator equal to the session user counts as the owner. INVISIBLE
			// hides the search box but keeps its space in the layout.
			if(storedGroup.getCreatedByOyeUserId()!=null && !storedGroup.getCreatedByOyeUserId().equals(yipApp.getSession().getOyeUserId())){
				((AutoCompleteTextView)findViewById(R.id.new_group_add_contact_searchbox)).setVisibility(View.INVISIBLE);
				notOwner=true;
			}else{
				((AutoCompleteTextView)findViewById(R.id.new_group_add_contact_searchbox)).setVisibility(View.VISIBLE);
				notOwner=false;
			}
		}else{
			setTitle(R.string.newGroup);
			((ImageButton)findViewById(R.id.create_new_group_oye_message_icon)).setVisibility(View.INVISIBLE);
			// A new group starts with no photo tag, so the first click on the picture opens the
			// picker.
			group = new UserGroup();
			ListView memberListView = (ListView)findViewById(R.id.new_group_members_list);
			membersAdapter = new GroupMemberAdapter(this, this, R.id.new_group_members_list, group.getMembers());
			memberListView.setAdapter(membersAdapter);
		}

		// Runs after group is assigned because the suggestion adapter is given the group.
		setupContactSearch();
	}


	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_new_group, menu);
		// Only a stored group can be deleted or left.
		menu.findItem(R.id.menu_create_group_delete_n_exit).setVisible(group.getId() > 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()){
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			handled = true;
			break;
		case R.id.menu_create_group_done:
			saveGroup();
			handled = true;
			break;
		case R.id.menu_create_group_delete_n_exit:
			// The group is removed before the screen goes back to its parent.
			deleteGroupAndExit();
			NavUtils.navigateUpFromSameTask(this);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	/**
	 * An owner deletes the group online, posts a closing message to the room and destroys it;
	 * anyone else removes themselves online, posts a leaving message and leaves. Either way the
	 * group is then removed from the local store, the session's group list and the checked contact
	 * entries.
	 */
	private void deleteGroupAndExit() {
		YipApp yipApp = (YipApp)activity.getApplicationContext();
		UserGroupManager usergroupManager = UserGroupManager.getInstance();
		if(group != null){
			// Room address is the group's room id, "@" and the chat host, for example g1@ plus
			// mucHost.
			String groupId = group.getOyeGroupId()+ "@"+ ServerConfig.mucHost;
			MultiUserChatManager multiUserChatManager = MultiUserChatManager
					.getInstanceFor(MConnManager.connection);
			MultiUserChat muc = multiUserChatManager.getMultiUserChat(groupId);

			if(group.getCreatedByOyeUserId()!=null && group.getCreatedByOyeUserId().equals(yipApp.getSession().getOyeUserId())){
				usergroupManager.deleteGroupOnline(group);
				// A failed send or destroy is only printed, so local deletion still goes ahead.
				try {
					Message message = muc.createMessage();
					message.setType(Message.Type.groupchat);
					message.setBody("Closing this group now");
					// Subject format is sender id, "/" and the text, e.g. "u1/Closing this group
					// now".
					String subject = MConnManager.currentUser.getOyeUserId() + "/"
							+ "Closing this group now";
					message.setSubject(subject);
					muc.sendMessage(message);
					muc.destroy("done with it", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				usergroupManager.removeMemberOnline(group,yipApp.getSession().getOyeUserId());
				Message message = muc.createMessage();
				message.setType(Message.Type.groupchat);
				message.setBody("Leaving the group");
				String subject = MConnManager.currentUser.getOyeUserId() + "/"
						+ "Leaving the group";
				message.setSubject(subject);
				try {
					muc.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					muc.leave();
				} catch (NotConnectedException e) {
					e.printStackTrace();
				}
			}
			// Local removal runs whatever the outcome of the online calls.
			usergroupManager.deleteGroup(group);
			yipApp.getSession().getGroups().remove(group);
			List<ContactEntry> entries = yipApp.getEntries();
			ContactEntry entry = null;
			if(entries!=null){
				for(ContactEntry contactEntry : entries){
					// Only the first entry that is checked and has this group's id is removed.
					if (contactEntry.isChecked() && contactEntry.getContactId() == group.getId()) {
						entry = contactEntry;
						break;
					}
				}
			}
			if(entry!=null){
				entries.remove(entry);
			}
		}
	}

	/**
	 * Validation runs in order: members, then name. A failed check shows a toast and returns with
	 * saving reset.
	 */
	private void saveGroup(){
		if(!saving){
			saving = true;
		}else{
			return;
		}
		final UserGroup newGroup;
		if(this.group != null){
			newGroup = this.group;
		}else{
			newGroup = new UserGroup();
		}
		boolean newGroupIdCreated=false;
		// True when the group has no room id yet; after finish() it adds a longer toast about
		// chatting.
		if(!StringUtils2.isNotEmpty(newGroup.getOyeGroupId())){
			newGroupIdCreated = true;
		}

		if(this.group.getMembers() == null || this.group.getMembers().size() == 0){
			saving = false;
			Toast.makeText(getApplicationContext(), R.string.groupWithoutMessage, Toast.LENGTH_SHORT).show();
			return;
		}

		String oldName = newGroup.getGroupName();

		EditText newGroupNameView = (EditText)findViewById(R.id.create_new_group_name);
		// The name is written to the group before the empty check, so a rejected empty name stays
		// on the group object until the next save.
		newGroup.setGroupName(newGroupNameView.getText().toString());
		if(StringUtils2.isEmpty(newGroupNameView.getText().toString())){
			saving = false;
			Toast.makeText(getApplicationContext(), R.string.groupNameMessage, Toast.LENGTH_SHORT).show();
			return;
		}

		YipApp yipApp = (YipApp)activity.getApplicationContext();

		// Sends command "8" to the room only when an earlier name existed and differs; a new group
		// has no old name, so nothing is sent.
		if(this.group!=null&&oldName!=null&&!oldName.equals(newGroup.getGroupName())){
			MConnManager.sendGroupCommand(newGroup.getOyeGroupId(),newGroup.getGroupName(),"8");
		}

		// Whoever saves a new group or one of their own is its owner; a member's save keeps it.
		if(!notOwner) newGroup.setCreatedByOyeUserId(((YipApp)activity.getApplicationContext()).getSession().getOyeUserId());

		if(photoUri != null){
			String prevFileUri = newGroup.getPhotoUri();
			newGroup.setPhotoUri(photoUri);
			// photoPath is cleared whenever photoUri is set, so a picture picked on this screen
			// always starts an upload here.
			if(photoPath == null) new PhotoUploadThread(this, newGroup).start();
			// The thumbnail is rebuilt when there was no earlier picture, no thumbnail, or the
			// picture changed.
			if(newGroup.getPhotoUri() != null && (prevFileUri==null || newGroup.getPhotoThumbnailUri()==null || !prevFileUri.equals(newGroup.getPhotoUri()))){
				try {
					// Decoding first tries a file path for the URI, then falls back to reading the
					// content stream.
					Bitmap bitmap = BitmapFactory.decodeFile(
							MediaFileUtils.getFilePathFromUri( activity.getContentResolver(), 
									Uri.parse(newGroup.getPhotoUri())));
					if(bitmap == null){
						InputStream input = activity.getContentResolver().openInputStream(Uri.parse(newGroup.getPhotoUri()));
						bitmap = BitmapFactory.decodeStream(input);
						input.close();
					}
					if(bitmap != null){
						// Scales and crops to 60×60. The file is named "UG_", the group name and
						// the current time in milliseconds, for example "UG_Friends" followed by
						// digits.
						Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 60, 60);
						if(thumbnail != null){
							String path = MediaFileUtils.saveBitmapToThumbsDir(thumbnail, "UG_"+newGroup.getGroupName()+new Date().getTime());
							newGroup.setPhotoThumbnailUri(path);
						}
					}
				} catch (Exception e) {
				}
			}
		}
		this.group.getMembers();
		// Same creator-first step as in onCreate. Here the creator's name, and mobile when the
		// creator is the current user, are filled from the session or from contacts.
		if(StringUtils2.isNotEmpty(this.group.getCreatedByOyeUserId()) && !this.group.getMemberOyeUserIds().contains(this.group.getCreatedByOyeUserId())){
			List<UserGroupMember> newMembers = new ArrayList<UserGroupMember>();
			UserGroupMember member = new UserGroupMember();
			member.setOyeUserId(this.group.getCreatedByOyeUserId());
			if(yipApp.getSession().getOyeUserId().equalsIgnoreCase(this.group.getCreatedByOyeUserId())){
				member.setFullName(yipApp.getSession().getFullName());
				// a member's app reads every member's fullname and mobile from the back end
				member.setMobile(yipApp.getSession().getMobile());
			}else{
				Contact contact = ContactManager.getInstance().findContactByOyeUserId(this.group.getCreatedByOyeUserId());
				if(contact!=null){
					member.setFullName(contact.getFullName());
				}
			}
			newMembers.add(member);
			this.group.getMemberOyeUserIds().add(this.group.getCreatedByOyeUserId());
			newMembers.addAll(this.group.getMembers());
			this.group.setMembers(newMembers);
		}
		UserGroupManager usergroupManager = UserGroupManager.getInstance();
		// The save happens before finish(). The toasts use the application context so they still
		// show after the screen closes.
		// A new photo is uploaded first: its thread then saves the group, which posts it with the
		// photo's id.
		if(photoUri == null || photoPath != null)
			usergroupManager.saveGroup(newGroup);
		Toast.makeText(getApplicationContext(), R.string.groupSaveMessage, Toast.LENGTH_SHORT).show();
		activity.finish();
		// Shown after finish() through the application context, so it appears once the screen has
		// closed.
		if(newGroupIdCreated){
			Toast.makeText(getApplicationContext(), R.string.groupSaveMessageForChat, Toast.LENGTH_LONG).show();
		}
	}

	// Uploads the chosen group photo in the background and announces the new icon to the group.
	private static class PhotoUploadThread extends Thread {

		/**
		 * Kept to read the chosen photoUri and the content resolver while the thread runs.
		 */
		final CreateNewGroup origin;
		UserGroup group = null;
		PhotoUploadThread(CreateNewGroup origin, UserGroup group){
			this.origin = origin;
			this.group = group;
		}


		@Override
		public void run() {
			if(group.getPhotoUri() != null) {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				// photoUri is read from the activity when the thread runs, not when it was
				// started.
				String serverFileId = MediaFileUtils.uploadFileForId(origin.photoUri, origin.activity.getContentResolver());
				group.setOyePhotoId(serverFileId);
				UserGroupManager usergroupManager = UserGroupManager.getInstance();
				// The group is saved on the UI thread once the photo id is set, so the stored
				// group carries the uploaded photo's id.
				origin.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						usergroupManager.saveGroup(group);
					}
				});
				// A new group has no room yet: its members get the photo with the group.
				if(StringUtils2.isNotEmpty(group.getOyeGroupId()))
					MConnManager.sendGroupCommand(group.getOyeGroupId(),serverFileId,"6");
			}

		}


	}

	/**
	 * Code 1 is the picture picker; code 124 is the full view, which may return a replacement URI.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check for the results
		if(requestCode == 1){
			// A cancelled pick leaves the current picture and state unchanged.
			if (resultCode == RESULT_OK) {
				// get the returned data
				Uri uri = data.getData();
				photoUri = uri.toString();
				photoButton.setImageURI(uri);
				photoButton.setTag(photoUri);
				// Clearing photoPath marks the new picture for upload on save.
				photoPath = null;
			}
		}else if(requestCode == 124 && data != null){
			// get the returned data
			String newPhotoURI = data.getStringExtra("photoURI");
			if(StringUtils2.isNotEmpty(newPhotoURI)){
				photoPath = null;
				photoUri = newPhotoURI;
				photoButton.setImageURI(Uri.parse(newPhotoURI));
				photoButton.setTag(photoUri);
			}
		}
	}


	/**
	 * Shared with the search adapter; onItemClick indexes it by the clicked position, so it must
	 * match what the dropdown shows.
	 */
	List<ContactEntry> contactSuggestions;
	GroupMemberAdapter membersAdapter;

	private void setupContactSearch() {

		AutoCompleteTextView searchField = (AutoCompleteTextView) findViewById(R.id.new_group_add_contact_searchbox);

		contactSuggestions = new ArrayList<ContactEntry>();
		ContactArrayAdapter adapter = new ContactArrayAdapter(
				this,
				R.layout.fragment_contact_item, 
				contactSuggestions,
				this.group,
				inflater,
				activity);
		adapter.reloadContacts();

		searchField.setAdapter(adapter);
		searchField.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {

		// The clicked position indexes the shared suggestion list.
		ContactEntry sugg = contactSuggestions.get(position);

		Contact contact = ContactManager.getInstance().getContactById(sugg.getContactId());

		String oyeId = null;
		ContactNumber number = null;
		// The first number that has a non-empty user id supplies both the id and the mobile; if
		// there is none, oyeId stays null.
		if (contact.isOyeUser() && contact.getNumbers() != null && !contact.getNumbers().isEmpty()){
			for (ContactNumber contactNumber : contact.getNumbers()){
				if(contactNumber.getOyeUserId()!=null && contactNumber.getOyeUserId().length()>0){
					oyeId = contactNumber.getOyeUserId();
					number=contactNumber;
					break;
				}
			}
		}
		boolean found = false;
		// A contact already in the group has its name and mobile refreshed instead of being added
		// twice.
		if(group.getMembers().size()>0){
			for(UserGroupMember member:this.group.getMembers()){
				if(member.getOyeUserId()!=null && member.getOyeUserId().equals(oyeId)){
					found=true;
					member.setFullName(contact.getFullName());
					if(number!=null){
						member.setMobile(number.getAddress());
					}
					break;
				}
			}
		}

		if(!found){
			UserGroupMember ugm = new UserGroupMember();
			ugm.setOyeUserId(oyeId);
			ugm.setFullName(contact.getFullName());
			if(number!=null){
				ugm.setMobile(number.getAddress());
			}
			// The id list and the member list are both extended, which keeps them in step for the
			// creator check in saveGroup.
			group.getMemberOyeUserIds().add(oyeId);
			group.getMembers().add(ugm);
			membersAdapter.notifyDataSetChanged();
		}
		AutoCompleteTextView searchBar = (AutoCompleteTextView)findViewById(R.id.new_group_add_contact_searchbox);
		// The search text is cleared so the next contact can be typed.
		searchBar.getText().clear();
	}

}
