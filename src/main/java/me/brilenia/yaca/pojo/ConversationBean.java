/*
 * Represents one row of the message list, backed either by a user's detail or by a pending friend
 * request. setDetail and setAddFriendRequest each copy the display fields and set isRequest, so
 * whichever was called last decides what the row shows.
 */
package me.brilenia.yaca.pojo;

import android.text.TextUtils;

import java.io.Serializable;

import me.brilenia.yaca.util.Util;

/**
 * 消息列表实体类
 */
public class ConversationBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String head;
	private String chat_name;
	private String nickName;
	private long lastMsgTime;
	private UserDetail detail;

	public UserDetail getDetail() {
		return detail;
	}

	/**
	 * The argument must be non-null, because its getters are called immediately.
	 */
	public void setDetail(UserDetail detail) {
		this.detail = detail;
		this.isRequest = false;
		head = detail.getHead();
		nickName = detail.getNickname();
		chat_name = detail.getChat_username();
	}

	public AddFriendRequest getAddFriendRequest() {
		return addFriendRequest;
	}

	/**
	 * Clears head so that getHead falls back to the default avatar for the request's chat name.
	 */
	public void setAddFriendRequest(AddFriendRequest addFriendRequest) {
		this.addFriendRequest = addFriendRequest;
		this.isRequest = true;
		head = "";
		nickName = addFriendRequest.getNickname();
		chat_name = addFriendRequest.getChat_username();
	}

	public boolean isRequest() {
		return isRequest;
	}

	private boolean isRequest;

	private AddFriendRequest addFriendRequest;

	/**
	 * An empty head is filled once from chat_name and kept. If that lookup throws, the stack trace
	 * is printed and the empty value is returned.
	 */
	public String getHead() {
		// 没有头像时使用默认头像
		if (TextUtils.isEmpty(head)) {
			try {
				head = Util.getDefaultAvatar(chat_name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getChat_name() {
		return chat_name;
	}

	public void setChat_name(String chat_name) {
		this.chat_name = chat_name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public long getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(long lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

}
