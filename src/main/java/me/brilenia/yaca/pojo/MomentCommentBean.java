/*
 * A comment on one of the user's moments, as received for a list row; every field has only a
 * getter, so values come from deserialization or reflection, and time stays the raw string.
 */
package me.brilenia.yaca.pojo;

import java.io.Serializable;

/**
 * 评论我的，img为说说的单张缩略图
 */
public class MomentCommentBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String user_id;
	private String nickname;
	private String head;
	private String content;
	private String time;
	private String img;

	public String getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHead() {
		return head;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getImg() {
		return img;
	}

}
