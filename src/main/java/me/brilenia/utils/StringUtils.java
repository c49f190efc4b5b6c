package me.brilenia.utils;

import java.util.regex.Pattern;

public class StringUtils {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}
}
