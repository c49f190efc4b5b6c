/*
 * Log wrappers under one fixed tag, behind a switch; String.valueOf turns a null message into the
 * text null.
 */
package me.brilenia.utils;

import android.util.Log;

/**
 * 日志工具，debug(false)后不再输出
 */
public class L {
	private static final String TAG = "yaca";
	private static boolean isDebug = true;

	public static void debug(boolean debug) {
		isDebug = debug;
	}

	public static void d(String msg) {
		if (isDebug)
			Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		if (isDebug)
			Log.e(TAG, String.valueOf(msg));
	}
}
