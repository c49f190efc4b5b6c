/*
 * A UserInfo subclass, so requests can sit in the contact list. It adds come, message, its own
 * user_id and notify_id, and ContactAdapter shows its message in place of the about text.
 */
package me.brilenia.yaca.pojo;

/**
 * 好友请求，由ResponseParser手动解析
 */
public class AddFriendRequest extends UserInfo {

	private static final long serialVersionUID = 1L;
	private String come;
	private String message;
	private String user_id;
	private String notify_id;

	public String getCome() {
		return come;
	}

	public void setCome(String come) {
		this.come = come;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNotify_id() {
		return notify_id;
	}

	public void setNotify_id(String notify_id) {
		this.notify_id = notify_id;
	}

}
