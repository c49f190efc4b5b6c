/*
 * Keeps cached strings in one table of the DbOpenHelper database, one row per key. getCache reads
 * the value stored for a key, and insertOrUpdate writes it. Both methods get their database from
 * the shared DbOpenHelper instance.
 */
package me.brilenia.yaca.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import me.brilenia.yaca.db.DbOpenHelper;

/**
 * 接口返回JSON的本地缓存，key一般为请求URL（可加用户id等后缀）
 */
public class DBUtil {

	/**
	 * 没有缓存时返回null
	 */
	public static String getCache(Context context, String key) {
		SQLiteDatabase db = DbOpenHelper.getInstance(context).getReadableDatabase();
		Cursor cursor = db.query(DbOpenHelper.CACHE_TABLE_NAME,
				new String[] { DbOpenHelper.CACHE_COLUMN_VALUE },
				DbOpenHelper.CACHE_COLUMN_KEY + " = ?", new String[] { key },
				null, null, null);
		String value = null;
		// Only the first matching row is read. When no row matches, value stays null, which is the
		// no-cache result.
		if (cursor.moveToFirst()) {
			value = cursor.getString(0);
		}
		cursor.close();
		return value;
	}

	public static void insertOrUpdate(Context context, String key, String value) {
		SQLiteDatabase db = DbOpenHelper.getInstance(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DbOpenHelper.CACHE_COLUMN_KEY, key);
		values.put(DbOpenHelper.CACHE_COLUMN_VALUE, value);
		// replace is SQLite's INSERT OR REPLACE: a row that clashes on a unique column is removed
		// before the insert. Rows are therefore replaced rather than added only where the table's
		// key column is unique.
		db.replace(DbOpenHelper.CACHE_TABLE_NAME, null, values);
	}

}
