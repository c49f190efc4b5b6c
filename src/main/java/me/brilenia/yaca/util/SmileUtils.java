/*
 * Turns smiley codes in text into pictures. CODE finds each code, icon maps the number inside it
 * to an entry of ICONS, and getSmiledText lays an ImageSpan over every known code. containsKey
 * tells whether a whole string is exactly one known code. The ee_N fields and the order of ICONS
 * must agree, so ICONS[N-1] is the picture for "[ee_N]".
 */
package me.brilenia.yaca.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.brilenia.yaca.R;

/**
 * Smiley codes: ee_N holds the code "[ee_N]" that stands for the picture R.drawable.ee_N in text.
 * EditController reads the fields by name through reflection, so keep their names.
 */
public class SmileUtils {
	public static final String ee_1 = "[ee_1]";
	public static final String ee_2 = "[ee_2]";
	public static final String ee_3 = "[ee_3]";
	public static final String ee_4 = "[ee_4]";
	public static final String ee_5 = "[ee_5]";
	public static final String ee_6 = "[ee_6]";
	public static final String ee_7 = "[ee_7]";
	public static final String ee_8 = "[ee_8]";
	public static final String ee_9 = "[ee_9]";
	public static final String ee_10 = "[ee_10]";
	public static final String ee_11 = "[ee_11]";
	public static final String ee_12 = "[ee_12]";
	public static final String ee_13 = "[ee_13]";
	public static final String ee_14 = "[ee_14]";
	public static final String ee_15 = "[ee_15]";
	public static final String ee_16 = "[ee_16]";
	public static final String ee_17 = "[ee_17]";
	public static final String ee_18 = "[ee_18]";
	public static final String ee_19 = "[ee_19]";
	public static final String ee_20 = "[ee_20]";
	public static final String ee_21 = "[ee_21]";
	public static final String ee_22 = "[ee_22]";
	public static final String ee_23 = "[ee_23]";
	public static final String ee_24 = "[ee_24]";
	public static final String ee_25 = "[ee_25]";
	public static final String ee_26 = "[ee_26]";
	public static final String ee_27 = "[ee_27]";
	public static final String ee_28 = "[ee_28]";
	public static final String ee_29 = "[ee_29]";
	public static final String ee_30 = "[ee_30]";
	public static final String ee_31 = "[ee_31]";
	public static final String ee_32 = "[ee_32]";
	public static final String ee_33 = "[ee_33]";
	public static final String ee_34 = "[ee_34]";
	public static final String ee_35 = "[ee_35]";

	/**
	 * Matches "[ee_", one or two digits without a leading zero, then "]". "[ee_7]" and "[ee_99]"
	 * match, while "[ee_0]" and "[ee_07]" do not; group 1 is the number.
	 */
	private static final Pattern CODE = Pattern.compile("\\[ee_([1-9]\\d?)\\]");
	/**
	 * Index N-1 holds the drawable for code N. A new smiley therefore needs a new field and a new
	 * entry appended at the end, in order.
	 */
	private static final int[] ICONS = {
			R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5, R.drawable.ee_6, R.drawable.ee_7,
			R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10, R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13, R.drawable.ee_14,
			R.drawable.ee_15, R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20, R.drawable.ee_21,
			R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24, R.drawable.ee_25, R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28,
			R.drawable.ee_29, R.drawable.ee_30, R.drawable.ee_31, R.drawable.ee_32, R.drawable.ee_33, R.drawable.ee_34, R.drawable.ee_35
	};

	/**
	 * The text with every known smiley code shown as its picture.
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		Matcher matcher = CODE.matcher(text);
		while (matcher.find()) {
			int icon = icon(matcher);
			// Codes that fit the pattern but have no picture, such as "[ee_36]", stay as plain
			// text.
			if (icon != 0) {
				// With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted right at either edge of a code does
				// not become part of the picture span.
				spannable.setSpan(new ImageSpan(context, icon), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	public static boolean containsKey(String key) {
		Matcher matcher = CODE.matcher(key);
		// matches() needs the whole string to be one code, so "[ee_5]x" is false. A number past
		// ICONS, such as "[ee_40]", is false as well.
		return matcher.matches() && icon(matcher) != 0;
	}

	private static int icon(Matcher matcher) {
		// Group 1 holds at most two digits, so parseInt cannot overflow or fail here.
		int n = Integer.parseInt(matcher.group(1));
		// 0 means there is no picture. For example, 35 gives ICONS[34] and 36 gives 0.
		return n >= 1 && n <= ICONS.length ? ICONS[n - 1] : 0;
	}
}
