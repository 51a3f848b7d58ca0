package com.syverio.messaging;

import com.galnetra.yip.R;

/**
 * The smiley drawables. Each SMILEY_ constant is an index into the table, in the order of
 * R.array.default_smiley_texts; getResId turns it into the drawable's resource id.
 */
public class SmileyResIds {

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

	public static final int SMILEY_0 = 0;
	public static final int SMILEY_1 = 1;
	public static final int SMILEY_2 = 2;
	public static final int SMILEY_3 = 3;
	public static final int SMILEY_4 = 4;
	public static final int SMILEY_5 = 5;
	public static final int SMILEY_6 = 6;
	public static final int SMILEY_7 = 7;
	public static final int SMILEY_8 = 8;
	public static final int SMILEY_9 = 9;
	public static final int SMILEY_10 = 10;
	public static final int SMILEY_11 = 11;
	public static final int SMILEY_12 = 12;
	public static final int SMILEY_13 = 13;
	public static final int SMILEY_14 = 14;
	public static final int SMILEY_15 = 15;
	public static final int SMILEY_16 = 16;

	public static int getResId(int smiley) {
		return resIds[smiley];
	}
}
