// Stands in for Easemob's conversation: the messages with one user, and how many of them are unread.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String userName;
	final List<EMMessage> messages = new ArrayList<EMMessage>();
	int unread;

	EMConversation(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Always false here; Easemob reports true for group conversations.
	 */
	public boolean isGroup() {
		return false;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public int getMsgCount() {
		return messages.size();
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public EMMessage getMessage(String msgId) {
		for (EMMessage m : messages) {
			if (m.msgId.equals(msgId)) {
				return m;
			}
		}
		return null;
	}

	public int getUnreadMsgCount() {
		return unread;
	}

	public void resetUnsetMsgCount() {
		unread = 0;
	}
}
