/*
 * Maps a smiley index to its drawable resource id through a fixed table of seventeen entries. The
 * public constants name the positions 0 through 16, and getResId is a plain array lookup, so each
 * constant must match its slot in resIds.
 */
package com.syverio.messaging;

import com.galnetra.yip.R;

/**
 * The smiley drawables. Each constant is an index into the table, in the order of
 * R.array.default_smiley_texts; getResId turns it into the drawable's resource id.
 */
public class SmileyResIds {

	/**
	 * The order here is binding: moving an entry changes which drawable every constant resolves
	 * to.
	 */
	private static final int[] resIds = {
			R.drawable.emo_im_happy,
			R.drawable.emo_im_sad,
			R.drawable.emo_im_winking,
			R.drawable.emo_im_tongue_sticking_out,
			R.drawable.emo_im_surprised,
			R.drawable.emo_im_kissing,
			R.drawable.emo_im_yelling,
			R.drawable.emo_im_cool,
			R.drawable.emo_im_money_mouth,
			R.drawable.emo_im_foot_in_mouth,
			R.drawable.emo_im_embarrassed,
			R.drawable.emo_im_angel,
			R.drawable.emo_im_undecided,
			R.drawable.emo_im_crying,
			R.drawable.emo_im_lips_are_sealed,
			R.drawable.emo_im_laughing,
			R.drawable.emo_im_wtf };

	public static final int HAPPY = 0;
	public static final int SAD = 1;
	public static final int WINKING = 2;
	public static final int TONGUE_STICKING_OUT = 3;
	public static final int SURPRISED = 4;
	public static final int KISSING = 5;
	public static final int YELLING = 6;
	public static final int COOL = 7;
	public static final int MONEY_MOUTH = 8;
	public static final int FOOT_IN_MOUTH = 9;
	public static final int EMBARRASSED = 10;
	public static final int ANGEL = 11;
	public static final int UNDECIDED = 12;
	public static final int CRYING = 13;
	public static final int LIPS_ARE_SEALED = 14;
	public static final int LAUGHING = 15;
	public static final int WTF = 16;

	/**
	 * There is no bounds check, so an index below 0 or above 16 throws
	 * ArrayIndexOutOfBoundsException; for example, getResId(COOL) reads resIds[7], emo_im_cool.
	 */
	public static int getResId(int smiley) {
		return resIds[smiley];
	}
}
