/*
 * Checks that ScheduleDetailFragment, given an "item_id" argument of "2" and added to a bare
 * FragmentActivity, shows "Item 2" as the text of its root view, which is a TextView.
 */
package com.galnetra.yip;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScheduleDetailFragmentTest extends YipTestCase {

	@Test
	public void showsTheDemoItemNamedByItsArguments() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ScheduleDetailFragment fragment = new ScheduleDetailFragment();
		Bundle args = new Bundle();
		args.putString("item_id", "2");
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the committed add at once, so the fragment has made its view before getView() is
		// read.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals("Item 2", ((TextView) fragment.getView()).getText().toString());
	}
}
