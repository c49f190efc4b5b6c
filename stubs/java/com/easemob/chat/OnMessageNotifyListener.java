// Stands in for Easemob's listener that gives a new-message notification its title, text and icon.
package com.easemob.chat;

public interface OnMessageNotifyListener {

	String onSetNotificationTitle(EMMessage message);

	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	int onSetSmallIcon(EMMessage message);
}
