/*
 * Drives the tags screen end to end against the stub back end. Twelve filler tags and one chosen
 * tag, carrying an uploaded picture and a company id, are created through the updateFields URL.
 * The tag repository is then synced, and a signed-in user picks the chosen tag in the add dialog.
 * The test checks the saved UserTag, the customer record written to the "clpsdk" preferences and
 * the customers held by the stub's CLP endpoint. It finishes by deleting the tag through its
 * confirm dialog. ShadowLooper.idleMainLooper follows each UI step so posted work and dialog
 * layout finish before the next view is read.
 */
package com.galnetra.yip.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.galnetra.yip.MainActivity;
import com.galnetra.yip.R;
import com.galnetra.yip.ShadowFileImageDecoder;
import com.galnetra.yip.Stub;
import com.galnetra.yip.YipTestCase;
import com.galnetra.yip.persistence.TagMaster;
import com.galnetra.yip.persistence.TagMasterRepository;
import com.galnetra.yip.persistence.UserTag;
import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.persistence.UserTagStore;
import com.galnetra.yip.utils.ServerConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@Config(shadows = ShadowFileImageDecoder.class)
public class UserTagsFragmentTest extends YipTestCase {

	@Test
	public void pickedTagIsSavedRegistersTheCustomerAndIsRemovedAfterConfirming() throws Exception {
		String prefix = "tag" + System.nanoTime();
		// The fillers make the picker list long enough that the chosen row may not be laid out,
		// which is why the test scrolls to it further down.
		for (int i = 0; i < 12; i++) {
			Stub.call(ServerConfig.updateFieldsUrl, "{\"data\":{\"TagMaster-tagname\":\"" + prefix + "-" + i
					+ "\",\"TagMaster-oyephotoid\":\"\",\"TagMaster-tagcompid\":\"\",\"TagMaster-tagdesc\":\"\"}}");
		}
		final String name = prefix + "-chosen";
		// Takes the company id from the clock; for a non-negative nanoTime the remainder plus one
		// gives a value from 1 to 1000000, so it is never zero.
		final int company = (int) (System.nanoTime() % 1000000) + 1;
		Stub.call(ServerConfig.updateFieldsUrl, "{\"data\":{\"TagMaster-tagname\":\"" + name + "\",\"TagMaster-oyephotoid\":\""
				+ Stub.upload(Stub.png(Color.GREEN), "tag.png") + "\",\"TagMaster-tagcompid\":\"" + company
				+ "\",\"TagMaster-tagdesc\":\"a tag\"}}");
		UserProfile user = new UserProfile();
		// The clock-based id keeps the user distinct from any customers that earlier runs left on
		// the stub.
		user.setOyeUserId("88" + System.nanoTime());
		user.setFullName("Tag User");
		user.setMobile("+1555" + System.nanoTime() % 10000000);
		user.setGender("Female");
		app.setSession(user);
		MainActivity main = Stub.startMain();
		TagMasterRepository.getInstance().syncTags();
		// The sync runs in the background, so the test polls until position finds the chosen name
		// in the repository.
		waitFor(() -> position(TagMasterRepository.getInstance().getAll(), name) >= 0);

		// Drawer item 1 makes UserTagsFragment the activity's current fragment.
		main.onDrawerItemSelected(1);
		ShadowLooper.idleMainLooper();
		final UserTagsFragment fragment = (UserTagsFragment) main.currentFragment;
		shadowOf(main).clickMenuItem(R.id.action_add);
		ShadowLooper.idleMainLooper();
		// Uses the index in fragment.allTags as the picker row index, which assumes the picker
		// lists rows in that order.
		int position = position(fragment.allTags, name);
		ListView picker = fragment.dialogListView;
		// A ListView only has child views for laid-out rows. The test scrolls to the row first,
		// then takes the child at the row's position minus the first visible position; for
		// example, row 12 with row 8 first visible is child 4.
		picker.setSelection(position);
		ShadowLooper.idleMainLooper();
		picker.getChildAt(position - picker.getFirstVisiblePosition()).findViewById(R.id.user_tags_Checkbox).performClick();
		// Scrolls back to the top before confirming, after the checkbox click has registered.
		picker.setSelection(0);
		ShadowLooper.idleMainLooper();
		((AlertDialog) fragment.tagDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		List<UserTag> saved = UserTagStore.getInstance().getAllTags();
		// Exactly one tag must be saved, and it must belong to the session user.
		assertEquals(1, saved.size());
		assertEquals(name, saved.get(0).getTagName());
		assertEquals(user.getOyeUserId(), saved.get(0).getOyeUserId());
		final SharedPreferences clp = app.getSharedPreferences("clpsdk", Context.MODE_PRIVATE);
		// Customer registration finishes after the dialog closes, so the test polls the
		// preferences until "customer" appears.
		waitFor(() -> clp.contains("customer"));
		JSONObject customer = new JSONObject(clp.getString("customer", null));
		assertEquals(company, customer.getInt("companyId"));
		assertEquals(user.getMobile(), customer.getString("cellPhone"));
		// The stub may hold customers from other runs, so the loop ORs the checks across all of
		// them and passes if any one matches this company, login, id and gender, with no city and
		// a password other than "password".
		JSONArray held = Stub.call(Stub.CLP + "/customers", null).getJSONArray("customers");
		boolean registered = false;
		for (int i = 0; i < held.length(); i++) {
			JSONObject c = held.getJSONObject(i);
			registered |= c.getString("companyId").equals("" + company) && c.getString("loginId").equals(user.getOyeUserId())
					&& c.getInt("customerID") == customer.getInt("id") && c.getString("gender").equals("Female")
					&& !c.has("city") && !c.getString("password").equals("password");
		}
		assertTrue(registered);

		// After the pick, the only row at index 0 is the saved tag.
		View row = fragment.tagsListView.getChildAt(0);
		row.findViewById(R.id.delete_tags_image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(UserTagStore.getInstance().getAllTags().isEmpty());
		assertEquals(0, fragment.tagsListView.getAdapter().getCount());
	}

	/**
	 * Returns the index of the first tag with that name, or -1 if there is none; the waitFor above
	 * treats -1 as "not synced yet".
	 */
	private static int position(List<TagMaster> tags, String name) {
		for (int i = 0; i < tags.size(); i++) {
			if (name.equals(tags.get(i).getTagName())) {
				return i;
			}
		}
		return -1;
	}
}
