/*
 * Starts FriendsListActivity with the show as the "showBean" extra, and the friend list reads it
 * under that key.
 */
package me.brilenia.yaca.util;

import android.content.Context;
import android.content.Intent;

import me.brilenia.yaca.pojo.ShowDetailBean;
import me.brilenia.yaca.ui.me.FriendsListActivity;

/**
 * Shares a show with a friend: the friend list opens with the show, and the friend chosen there
 * gets it in a chat.
 */
public class MyShareUtil {

	public static void shareImage(Context context, ShowDetailBean bean) {
		Intent intent = new Intent(context, FriendsListActivity.class);
		// This putExtra only compiles because ShowDetailBean is Serializable or Parcelable.
		intent.putExtra("showBean", bean);
		context.startActivity(intent);
	}
}
