/*
 * Reads and writes single values in one private preferences file, always opened through the
 * application context so any context works. Each save calls commit, which writes synchronously on
 * the calling thread before it returns; the getters return the given default when the key is
 * absent.
 */
package me.brilenia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取，参数顺序为(context, 值或默认值, key)
 */
public class ShareUtil {
	private static final String NAME = "yaca_prefs";

	private static SharedPreferences getPrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String value, String key) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String def, String key) {
		return getPrefs(context).getString(key, def);
	}

	public static void saveBoolean(Context context, boolean value, String key) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, boolean def, String key) {
		return getPrefs(context).getBoolean(key, def);
	}
}
