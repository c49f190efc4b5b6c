/*
 * Keeps the contact list in the friends_info SQLite table, opening the database through the helper
 * obtained in the constructor. saveContactList clears the table and rewrites it from a list.
 * saveContact upserts one row and deleteContact removes rows by user id. getContactList reads
 * every row back into UserInfo objects and gives each one a one-letter index header, worked out
 * from the first character of the nickname with HanziToPinyin.
 */
package me.brilenia.yaca.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.List;

import me.brilenia.yaca.pojo.UserInfo;

public class UserDao {

	public static final String TABLE_NAME = "friends_info";
	public static final String COLUMN_NAME_NICK = "nick";

	public static final String COLUMN_username = "username";
    public static final String COLUMN_user_id = "user_id";
	public static final String COLUMN_chat_username = "chat_username";
	public static final String COLUMN_sex = "sex";
	public static final String COLUMN_isfriend = "isfriend";
	public static final String COLUMN_city = "city";
	public static final String COLUMN_about = "about";
	public static final String COLUMN_birthday = "birthday";
	public static final String COLUMN_email = "email";
	public static final String COLUMN_head = "user_head";
	public static final String COLUMN_phone = "phone";
	public static final String COLUMN_tag = "tag";

	/**
	 * Set once in the constructor; every method gets its readable or writable database from it and
	 * never closes the database itself.
	 */
	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Replaces the whole stored list: all rows are deleted first, so an empty list leaves the
	 * table empty. If the database is not open, nothing is deleted or written.
	 */
	public void saveContactList(List<UserInfo> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, null, null);
			for (UserInfo user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_user_id, user.getId());
				values.put(COLUMN_NAME_NICK, user.getNickname());
                values.put(COLUMN_head, user.getHead());
				values.put(COLUMN_username, user.getUsername());
				values.put(COLUMN_email, user.getEmail());
				values.put(COLUMN_city, user.getCity());
				values.put(COLUMN_about, user.getAbout());
				values.put(COLUMN_tag,user.getTag());
				values.put(COLUMN_birthday, user.getBirthday());
				values.put(COLUMN_phone, user.getPhone());
				values.put(COLUMN_isfriend, user.getIsFriend());
				values.put(COLUMN_chat_username,user.getChat_username());
				values.put(COLUMN_sex, user.getSex());

				// replace inserts the row, or overwrites an existing row that conflicts with it on
				// a unique key of the table.
				db.replace(TABLE_NAME, null, values);
			}
		}
	}

	/**
	 * Returns an empty list when the database is not open. Every column is read as a String,
	 * including isfriend and sex, and each UserInfo gets a header of "#" or one uppercase letter
	 * from A to Z.
	 */
	public List<UserInfo> getContactList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<UserInfo> users = new ArrayList<UserInfo>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
                String userId = cursor.getString(cursor.getColumnIndex(COLUMN_user_id));
				String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
                String head = cursor.getString(cursor.getColumnIndex(COLUMN_head));
				String user_name = cursor.getString(cursor.getColumnIndex(COLUMN_username));
				String email = cursor.getString(cursor.getColumnIndex(COLUMN_email));
				String city = cursor.getString(cursor.getColumnIndex(COLUMN_city));
				String about = cursor.getString(cursor.getColumnIndex(COLUMN_about));
				String tag = cursor.getString(cursor.getColumnIndex(COLUMN_tag));
				String birthday = cursor.getString(cursor.getColumnIndex(COLUMN_birthday));
				String phone = cursor.getString(cursor.getColumnIndex(COLUMN_phone));
				String isFriend = cursor.getString(cursor.getColumnIndex(COLUMN_isfriend));
				String chat_user_name = cursor.getString(cursor.getColumnIndex(COLUMN_chat_username));
				String sex = cursor.getString(cursor.getColumnIndex(COLUMN_sex));
				UserInfo user = new UserInfo();

                user.setId(userId);
                user.setNickname(nick);
                user.setAbout(about);
                user.setBirthday(birthday);
                user.setChat_username(chat_user_name);
                user.setCity(city);
                user.setEmail(email);
                user.setIsFriend(isFriend);
                user.setPhone(phone);
                user.setSex(sex);
                user.setHead(head);
                user.setUsername(user_name);
                user.setTag(tag);

				// Index letter for the contact list; "#" for digits and non-latin initials
				user.setHeader("#");
				
				// An empty nickname, or one starting with a digit, keeps the "#" header and skips
				// the pinyin lookup.
				if (TextUtils.isEmpty(nick) || Character.isDigit(nick.charAt(0))) {
					users.add(user);
					continue;
				}
				// Only the first character is converted, and only the first token's target is
				// used. For example, a target of "zhang" gives the header "Z".
				List<HanziToPinyin.Token> tempTokens = HanziToPinyin.getInstance().get(nick.substring(0, 1));
				// If no token comes back for the first character, the contact keeps "#".
				if(tempTokens == null || tempTokens.size() <= 0){
				    users.add(user);
		            continue;
		        }
		        user.setHeader(tempTokens.get(0).target.substring(0, 1).toUpperCase());
		        char header = user.getHeader().toLowerCase().charAt(0);
		        // Any first letter outside a–z falls back to "#". For example, a target starting
		        // with "_" lowercases to '_', which fails the range test.
		        if (header < 'a' || header > 'z') {
		            user.setHeader("#");
		        }
				users.add(user);
			}
			// The cursor is closed only after every row has been read, so an exception inside the
			// loop leaves it open.
			cursor.close();
		}
		return users;
	}
	
	/**
	 * The value is matched against the user_id column, not username; if no row matches, nothing is
	 * deleted.
	 */
	public void deleteContact(String username){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete(TABLE_NAME, COLUMN_user_id + " = ?", new String[]{username});
        }
	}
	
	/**
	 * Writes a single contact without clearing the table. Unlike the other methods, it does not
	 * check that the database is open before writing.
	 */
	public void saveContact(UserInfo user){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
        values.put(COLUMN_user_id, user.getId());
        values.put(COLUMN_NAME_NICK, user.getNickname());
        values.put(COLUMN_head, user.getHead());
        values.put(COLUMN_username, user.getUsername());
		values.put(COLUMN_email, user.getEmail());
		values.put(COLUMN_city, user.getCity());
		values.put(COLUMN_about, user.getAbout());
		values.put(COLUMN_tag,user.getTag());
		values.put(COLUMN_birthday, user.getBirthday());
		values.put(COLUMN_phone, user.getPhone());
		values.put(COLUMN_isfriend, user.getIsFriend());
		values.put(COLUMN_chat_username, user.getChat_username());
		values.put(COLUMN_sex, user.getSex());
		db.replace(TABLE_NAME, null, values);
		
	}

}
