/*
 * Checks that the blocked-contacts screen lists each block of the signed-in user. A stored
 * contact's name is shown beside the number, and an unknown user is shown by number only. Ticking
 * a row and pressing done removes that block from the repository and from the list.
 */
package com.galnetra.yip.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetra.yip.R;
import com.galnetra.yip.persistence.BlockedUser;
import com.galnetra.yip.persistence.BlockedUserRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class BlockedContactsFragmentTest extends PeopleTestCase {

	@Test
	public void blockedContactsAreListedAndTheCheckedOnesUnblocked() throws Exception {
		String mobile = newNumber();
		String stranger = newNumber();
		// The contact's user id matches the first block's, so only that row can show a name.
		storeContact("Bob Stone", null, mobile, "bob");
		for (String[] blocked : new String[][] { { "bob", mobile }, { "stranger", stranger } }) {
			BlockedUser block = new BlockedUser();
			block.setOyeUserId(me.getOyeUserId());
			block.setBlockedOyeUserId(blocked[0]);
			block.setBlockedNumber(blocked[1]);
			BlockedUserRepository.getInstance().save(block, false);
		}
		// Starting the app again clears the static caches and reruns onCreate, so the screen reads
		// the blocks back from the database.
		startApp();
		BlockedContactsFragment fragment = host(new BlockedContactsFragment());
		ListView list = (ListView) fragment.getView().findViewById(R.id.fragment_blocked_contacts_list);
		// Both rows are read in list order, so this also fixes the order: the known contact first,
		// then the bare number.
		assertEquals("Bob Stone " + mobile + ", " + stranger, row(list, 0) + ", " + row(list, 1));

		((CheckBox) list.getChildAt(0).findViewById(R.id.blocked_contact_Checkbox)).setChecked(true);
		shadowOf(fragment.getActivity()).clickMenuItem(R.id.blocked_contact_done_btn);
		ShadowLooper.idleMainLooper();
		// Only the unticked block remains, and the row now in first place must come back unticked
		// rather than keep the removed row's tick.
		assertEquals(1, list.getChildCount());
		assertEquals(stranger, row(list, 0));
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.blocked_contact_Checkbox)).isChecked());
		assertEquals("stranger", BlockedUserRepository.getInstance().getAll().get(0).getBlockedOyeUserId());
		assertEquals(1, BlockedUserRepository.getInstance().getAll().size());
	}

	/** The row's name and number as shown. */
	private static String row(ListView list, int position) {
		// Trimming drops the joining space when the name view shows nothing, so a row with no
		// contact reads as its number alone.
		View row = list.getChildAt(position);
		return (((TextView) row.findViewById(R.id.blocked_contact_item_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.blocked_contact_item_number)).getText()).trim();
	}
}
