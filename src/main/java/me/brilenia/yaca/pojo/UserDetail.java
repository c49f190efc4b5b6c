/*
 * A read-only user row: getters only, so fields come from deserialization or reflection, and
 * distance, isfriend and tag stay raw strings as received.
 */
package me.brilenia.yaca.pojo;

import java.io.Serializable;

/**
 * 搜索、附近的人等列表中的用户；distance单位为米
 */
public class UserDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private String chat_username;
	private String nickname;
	private String head;
	private String city;
	private String distance;
	private String isfriend;
	private String tag;

	public String getChat_username() {
		return chat_username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHead() {
		return head;
	}

	public String getCity() {
		return city;
	}

	public String getDistance() {
		return distance;
	}

	public String getIsfriend() {
		return isfriend;
	}

	public String getTag() {
		return tag;
	}

}
