/*
 * Shows the list of past conversations. On first use it fills the static MainActivity.chatHistory
 * list from MessageStore and builds one MessageHistoryAdapter over it, kept on the main activity
 * so DeleteHistoryListener can refresh it. Tapping a row opens a ChatFragment on top of this one.
 * A long press offers deletion through a confirmation dialog whose buttons are
 * DeleteHistoryListener and CancelHistoryDeleteListener. The options menu switches the main pager
 * to another page.
 */
package com.galnetra.yip.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syverio.messaging.ChatMessage;
import com.syverio.messaging.MConnManager;
import com.syverio.messaging.MessageHistoryAdapter;
import com.syverio.messaging.MessageStore;
import com.galnetra.yip.MainActivity;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;

import java.util.ArrayList;

public class ChatHistoryFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	ListView listView = null;
	ViewGroup container = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.container = container;
		View rootView = inflater.inflate(R.layout.fragment_chathistory,
				container, false);
		getArguments();
		listView = (ListView) rootView.findViewById(R.id.chat_history);
		// The static list is built only while it is null, and this method never reloads it, so
		// every later view shows whatever the list holds at that time.
		if (MainActivity.chatHistory == null) {
			MainActivity.chatHistory = new ArrayList<ChatMessage>();
			for (ChatMessage msg : MessageStore.getInstance()
					.getConversations()) {
				MainActivity.chatHistory.add(msg);
			}
		}
		// Sets the placeholder's visibility at once; the setEmptyView call below also toggles it
		// as the adapter's count changes.
		if (MainActivity.chatHistory.size() > 0) {
			rootView.findViewById(R.id.empty_history)
					.setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.empty_history)
					.setVisibility(View.VISIBLE);
		}
		// The adapter is created once and reused when the view is rebuilt; it wraps the same
		// chatHistory list, so a removal there followed by notifyDataSetChanged shows up here.
		if (MConnManager.mainActivity.chatAdapter == null)
			MConnManager.mainActivity.chatAdapter = new MessageHistoryAdapter(
					listView.getContext(), MainActivity.chatHistory);
		listView.setAdapter(MConnManager.mainActivity.chatAdapter);
		listView.setEmptyView(rootView.findViewById(R.id.empty_history));
		listView.setOnItemClickListener(this);
		setHasOptionsMenu(true);
		registerForContextMenu(listView);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle args = new Bundle();
		// The click position indexes chatHistory directly, which matches the rows only because the
		// adapter was built over this same list.
		ChatMessage conversation = MainActivity.chatHistory.get(position);
		if ("OyeAdds".equals(conversation.getOtherUserId())) {
			new AddsListFragment();
			getFragmentManager().beginTransaction();

		} else {
			Fragment newFragment = new ChatFragment();
			args.putString("userid", conversation.getOtherUserId());
			int count = conversation.getMemberCount();
			// Example: a conversation named "Team" with a member count of 3 is shown as "Team(3
			// people)"; a count of 0 shows the name alone.
			if (count > 0)
				args.putString("shownContactName", conversation.getDisplayName() + "("
						+ count + " people)");
			else
				args.putString("shownContactName", conversation.getDisplayName());
			args.putString("shownContactThumbNail", conversation.getPhotoUri());
			args.putString("status", conversation.getPresence());
			newFragment.setArguments(args);
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			// Hiding this fragment instead of removing it keeps its list, and the back-stack entry
			// lets Back undo the transaction and show the history again.
			transaction.hide(this);
			transaction.add(android.R.id.content, newFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("Options");
		menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Delete History");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (info.targetView.getParent() != listView)
			return false; // an item of another fragment's list, left to that fragment
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MConnManager.mainActivity);
		// The row's position is fixed now and DeleteHistoryListener later removes by that index,
		// so chatHistory must not change while the dialog is open.
		final ChatMessage chatMessage = MainActivity.chatHistory
				.get(info.position);
		builder.setTitle("Delete chat history");

		LayoutInflater inflater = getActivity()
				.getLayoutInflater();

		View v = inflater.inflate(R.layout.delete_message, null);

		builder.setView(v);
		// With cancelable set to false, Back or a tap outside cannot dismiss the dialog; the user
		// must choose Done or Cancel.
		builder.setCancelable(false)
				.setPositiveButton(R.string.done,
						new DeleteHistoryListener(this, info, chatMessage))
				.setNegativeButton(R.string.cancel,
						new CancelHistoryDeleteListener(this));

		AlertDialog alrtDlg = builder.show();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as consumed; only ids this fragment does not handle are passed to the superclass,
		// whose answer is returned.
		boolean consumed = true;
		switch (item.getItemId()) {
		case R.id.menu_chat_select_contact:
			showContactsTab();
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.chatselectcontact, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void showContactsTab() {
		((YipApp) getActivity()
				.getApplicationContext()).setActive(true);
		// Marks the application active first, then moves the main activity's pager to page index
		// 4.
		MConnManager.mainActivity.pager.setCurrentItem(4);
	}
}
