/*
 * Supplies the five main tabs to a view pager, with titles, active and inactive icon ids, and a
 * fresh fragment per position, all indexed by the same position from 0 to 4.
 */
package com.galnetra.yip.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galnetra.yip.R;

public class MainPagerAdapter extends FragmentPagerAdapter {
	public MainPagerAdapter(FragmentManager fm) {
		super(fm);

	}

	/**
	 * Example: position 4 gives the title PEOPLE, the icons iconactionpeople and iconcontact, and
	 * a ContactsFragment.
	 */
	String[] titles = { "CHATS", "WALL", "BOARD", "ALARM", "PEOPLE" };

	private int[] activeIcons = { R.drawable.iconactionchat,
			R.drawable.iconactionpublic, R.drawable.iconactiontrend,
			R.drawable.iconactionalarm, R.drawable.iconactionpeople };
	private int[] inactiveIcons = { R.drawable.iconchat,
			R.drawable.iconpublic, R.drawable.icontrending,
			R.drawable.iconremainder, R.drawable.iconcontact };

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	public int getActiveIcon(int position) {
		return activeIcons[position];
	}

	public int getInactiveIcon(int position) {
		return inactiveIcons[position];
	}

	/**
	 * FragmentPagerAdapter calls this only when it holds no fragment for the position; a position
	 * outside 0 to 4 returns null.
	 */
	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new ChatHistoryFragment();
			break;
		case 1:
			fragment = new WallFragment();
			break;
		case 2:
			fragment = new NewsWallFragment();
			break;
		case 3:
			fragment = new ChatFragment();
			break;
		case 4:
			fragment = new ContactsFragment();
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// This count must match the array lengths, since the title and icon getters throw for a
		// higher position.
		return 5;
	}

}
