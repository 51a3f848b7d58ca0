/*
 * Turns smiley text in a message into inline images. init creates the single instance once and
 * keeps the first Context it gets; getInstance returns null before that. The constructor loads the
 * texts from a string-array resource, pairs them by index with smileyResIds in smileyMap and
 * compiles one alternation pattern from them. replaceSmileys then puts an ImageSpan over each
 * match.
 */
package com.syverio.messaging;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.galnetra.yip.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {

	private static SmileyParser instance = null;

	/**
	 * Order must match the texts resource entry for entry; buildSmileyMap throws if the two
	 * lengths differ.
	 */
	public final static int[] smileyResIds = { SmileyResIds.getResId(SmileyResIds.HAPPY),
			SmileyResIds.getResId(SmileyResIds.SAD),
			SmileyResIds.getResId(SmileyResIds.WINKING),
			SmileyResIds.getResId(SmileyResIds.TONGUE_STICKING_OUT),
			SmileyResIds.getResId(SmileyResIds.SURPRISED),
			SmileyResIds.getResId(SmileyResIds.KISSING),
			SmileyResIds.getResId(SmileyResIds.YELLING),
			SmileyResIds.getResId(SmileyResIds.COOL),
			SmileyResIds.getResId(SmileyResIds.MONEY_MOUTH),
			SmileyResIds.getResId(SmileyResIds.FOOT_IN_MOUTH),
			SmileyResIds.getResId(SmileyResIds.EMBARRASSED),
			SmileyResIds.getResId(SmileyResIds.ANGEL),
			SmileyResIds.getResId(SmileyResIds.UNDECIDED),
			SmileyResIds.getResId(SmileyResIds.CRYING),
			SmileyResIds.getResId(SmileyResIds.LIPS_ARE_SEALED),
			SmileyResIds.getResId(SmileyResIds.LAUGHING),
			SmileyResIds.getResId(SmileyResIds.WTF)};

	private final String[] smileyTexts;
	private final Pattern smileyPattern;
	private final HashMap<String, Integer> smileyMap;

	private final Context context;

	public static SmileyParser getInstance() {
		return instance;
	}

	public static void init(Context context) {

		if (instance == null) {
			instance = new SmileyParser(context);
		}
	}

	private SmileyParser(Context context) {
		this.context = context;
		smileyTexts = this.context.getResources().getStringArray(
				R.array.default_smiley_texts);
		// The map is built first, so a length mismatch throws before the pattern is compiled.
		smileyMap = buildSmileyMap();
		smileyPattern = buildSmileyPattern();
	}

	private HashMap<String, Integer> buildSmileyMap() {

		if (smileyResIds.length != smileyTexts.length) {
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}

		HashMap<String, Integer> smileyMap = new HashMap<String, Integer>(
				smileyTexts.length);

		// A text listed twice keeps the id of its later position.
		for (int i = 0; i < smileyTexts.length; i++) {
			smileyMap.put(smileyTexts[i], smileyResIds[i]);
		}

		return smileyMap;
	}

	private Pattern buildSmileyPattern() {

		StringBuilder patternString = new StringBuilder(
				smileyTexts.length * 3);

		patternString.append('(');

		// Each text is quoted so characters like ')' match literally; for example, texts ":)" and
		// ":(" give (\Q:)\E|\Q:(\E). Alternatives are tried left to right, so a text that is a
		// prefix of a later one wins at the same position.
		for (String s : smileyTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}

		// Swaps the trailing '|' for the closing parenthesis.
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}

	public CharSequence replaceSmileys(CharSequence message) {

		SpannableStringBuilder builder = new SpannableStringBuilder(message);

		Matcher matcher = smileyPattern.matcher(message);

		// Matches do not overlap, and each span covers the smiley text, which stays in the builder
		// under the image.
		while (matcher.find()) {
			String smileyText = matcher.group();
			// Every match is one of smileyTexts, so the lookup always finds an id.
			int smileyResId = smileyMap.get(smileyText);
			builder.setSpan(new ImageSpan(context, smileyResId),
					matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
