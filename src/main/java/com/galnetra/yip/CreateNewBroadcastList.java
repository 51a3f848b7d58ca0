/*
 * Keeps one BroadcastList for the whole screen. When editing, it is fetched from
 * BroadcastListManager by id; otherwise a new one is made. Picked contacts are added straight into
 * that list's member list, so the object handed to save already holds every pick. A chosen
 * suggestion becomes a member only when its id is not there yet, and the search box is cleared
 * either way. Saving from the done menu item needs a non-empty name and at least one member;
 * otherwise a toast is shown and the screen stays open.
 */
package com.galnetra.yip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.galnetra.yip.broadcast.BroadcastList;
import com.galnetra.yip.broadcast.BroadcastListManager;
import com.galnetra.yip.broadcast.BroadcastMember;
import com.galnetra.yip.ui.contacts.ContactArrayAdapter;
import com.galnetra.yip.ui.contacts.ContactEntry;
import com.galnetra.yip.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for creating a broadcast list or, when "isBCList" is passed with its "bcListID", editing
 * that list. Members are picked from the contact search box; saving stores the list through
 * BroadcastListManager, which also posts it to the server.
 */
public class CreateNewBroadcastList extends AppCompatActivity implements AdapterView.OnItemClickListener {

	Activity activity;
	BroadcastList list;
	// BroadcastListAdapter draws its rows from this list, which is the list's own member list.
	List<BroadcastMember> members;
	List<ContactEntry> contactSuggestions;
	private BroadcastListAdapter membersAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_create_new_broadcast_list);

		Intent intent = getIntent();
		if(intent.getBooleanExtra("isBCList", false)){
			list = BroadcastListManager.getInstance().getById(intent.getLongExtra("bcListID", -1));
			((EditText)findViewById(R.id.create_new_bc_list_name)).setText(list.getName());
		}else{
			list = new BroadcastList();
		}
		members = list.getMembers();
		membersAdapter = new BroadcastListAdapter(this, this, R.id.new_bc_list_members_list, members);
		((ListView)findViewById(R.id.new_bc_list_members_list)).setAdapter(membersAdapter);

		// The adapter receives this list, and onItemClick reads the tapped suggestion from it by
		// position, so both see the same entries in the same order.
		contactSuggestions = new ArrayList<ContactEntry>();
		ContactArrayAdapter adapter = new ContactArrayAdapter(this, R.layout.fragment_contact_item,
				contactSuggestions, null, getLayoutInflater(), this);
		adapter.reloadContacts();
		AutoCompleteTextView searchField = (AutoCompleteTextView) findViewById(R.id.new_bc_list_add_contact_searchbox);
		searchField.setAdapter(adapter);
		searchField.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.create_new_broadcast_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_create_bc_list_done){
			saveList();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveList(){
		String name = ((EditText)findViewById(R.id.create_new_bc_list_name)).getText().toString();
		// The name is checked before the members, so a save with no name and no members shows only
		// the name message.
		if(StringUtils2.isEmpty(name)){
			Toast.makeText(getApplicationContext(), R.string.bcListNameMessage, Toast.LENGTH_SHORT).show();
			return;
		}
		if(members.isEmpty()){
			Toast.makeText(getApplicationContext(), R.string.groupWithoutMessage, Toast.LENGTH_SHORT).show();
			return;
		}
		// The name is set only after both checks pass, so a rejected save leaves the list's name
		// as it was.
		list.setName(name);
		BroadcastListManager.getInstance().save(list);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// A suggestion's address is the Yip user id of one of the contact's numbers.
		String oyeId = contactSuggestions.get(position).getAddress();
		boolean found = false;
		// A linear scan by Yip user id; picking the same contact twice keeps a single member.
		for(BroadcastMember member : members){
			if(oyeId.equals(member.getOyeUserId())){
				found = true;
				break;
			}
		}
		if(!found){
			BroadcastMember member = new BroadcastMember();
			member.setOyeUserId(oyeId);
			members.add(member);
			// Without this the ListView would not draw the new member's row.
			membersAdapter.notifyDataSetChanged();
		}
		((AutoCompleteTextView)findViewById(R.id.new_bc_list_add_contact_searchbox)).getText().clear();
	}

}
