/*
 * Creates the app's SQLite file with two tables the first time it is opened: friends_info, with
 * one row per user_id, and the key-value cache table, whose names other classes read from the
 * public constants. Only one helper exists per process, and it is built on the application
 * context.
 */
package me.brilenia.yaca.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：好友表（UserDao）和接口数据缓存表（DBUtil）
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "yaca.db";

	public static final String CACHE_TABLE_NAME = "json_cache";
	public static final String CACHE_COLUMN_KEY = "cache_key";
	public static final String CACHE_COLUMN_VALUE = "cache_value";

	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE friends_info ("
			+ "user_id TEXT PRIMARY KEY, nick TEXT, user_head TEXT, username TEXT, email TEXT, "
			+ "city TEXT, about TEXT, tag TEXT, birthday TEXT, phone TEXT, isfriend TEXT, "
			+ "chat_username TEXT, sex TEXT);";

	/**
	 * The key column is the primary key, so each cache key maps to exactly one stored value.
	 */
	private static final String CACHE_TABLE_CREATE = "CREATE TABLE "
			+ CACHE_TABLE_NAME + " ("
			+ CACHE_COLUMN_KEY + " TEXT PRIMARY KEY, "
			+ CACHE_COLUMN_VALUE + " TEXT);";

	private static DbOpenHelper instance;

	private DbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			// The application context lets the single helper outlive whichever activity first
			// asked for it.
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(CACHE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
