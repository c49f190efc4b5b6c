/*
 * Static helpers for toasts, the app's version name and the soft keyboard. All four public toast
 * methods pass through two private toast methods that do nothing when the context is null. The
 * String variants also skip empty text and log that case with L.d. The keyboard helpers each get
 * the InputMethodManager from the given context.
 */
package me.brilenia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class CommomUtil {
	/**
	 * A null context silently skips the toast instead of throwing.
	 */
	private static void toast(Context context, String message, int flag) {
		if (context != null)
			Toast.makeText(context, message, flag).show();
	}
	
	/**
	 * Here message is a string resource id, not text.
	 */
	private static void toast(Context context, int message, int flag) {
		if (context != null)
	Toast.makeText(context, message, flag).show();
	}
	/**
	 * 
	 * 
	 * @description 长时显示提示
	 */
	public static void toastLong(Context context, String message) {
		// TextUtils.isEmpty is true for both null and "", so neither shows a toast.
		if (TextUtils.isEmpty(message)) {
			L.d("toast 不执行   内容为空");
		} else {
			toast(context, message, Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * 
	 * 
	 * @description 短时显示提示
	 * @param context
	 * @param message
	 */
	public static void toastShort(Context context, String message) {
		if (TextUtils.isEmpty(message)) {
			L.d("toast 不执行   内容为空");
		} else {
			toast(context, message, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 
	 * 
	 * @description 长时显示提示
	 */
	public static void toastLong(Context context, int message) {
		// Resource ids get no emptiness check and go straight to toast.
		toast(context, message,  Toast.LENGTH_LONG);
	}
	
	/**
	 * 
	 * 
	 * @description 短时显示提示
	 * @param context
	 * @param message
	 */
	public static void toastShort(Context context, int message) {
		toast(context, message,  Toast.LENGTH_SHORT);
	}

	/**
	 * Reads versionName for the app's own package with flags 0, so no extra package data is
	 * requested. Lookup failures propagate to the caller through the declared Exception.
	 */
	public static String getVersionName(Context context) throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}
	
	/**
	 * 切换软键盘显示
	 * @param context
	 */
	public static void toggleSoftInput(Context context) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Toggle behaviour: a hidden keyboard is shown with SHOW_FORCED, and a shown one is hidden
		// with HIDE_NOT_ALWAYS.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 显示软键盘
	 * @param context
	 */
	public static void showSoftInput(Context context, View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
		inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * 隐藏软键盘
	 * @param context
	 */
	public static void hideSoftInput(Context context, Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The activity must have a focused view, because the window token comes from
		// getCurrentFocus.
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
