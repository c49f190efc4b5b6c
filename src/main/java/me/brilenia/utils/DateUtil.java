/*
 * Builds a new SimpleDateFormat for each call, in the default locale, so no formatter is shared.
 */
package me.brilenia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
