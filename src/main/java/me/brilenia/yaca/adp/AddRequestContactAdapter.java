/*
 * Shows add-friend requests in ContactAdapter's rows, where an AddFriendRequest row shows its
 * message in place of a signature.
 */
package me.brilenia.yaca.adp;

import android.content.Context;

import java.util.List;

import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.widget.Sidebar;

/**
 * The request list shows its rows as the friend list does.
 */
public class AddRequestContactAdapter extends ContactAdapter {

	public AddRequestContactAdapter(Context context, int resource, List<UserInfo> objects, Sidebar sidebar) {
		super(context, resource, objects, sidebar);
	}
}
