/*
 * Holds a single static list of tag strings, shared by every type parameter.
 */
package com.galnetra.yip.fragments;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentTagRegistry<T extends Fragment> {
	public static List<String> tags = new ArrayList<String>();
}
