/*
 * Reports whether external storage is mounted with read and write access.
 */
package me.brilenia.utils;

import android.os.Environment;

public class FileUtils {
	/**
	 * SD卡是否已挂载可用
	 */
	public static boolean sdCardCanUse() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
