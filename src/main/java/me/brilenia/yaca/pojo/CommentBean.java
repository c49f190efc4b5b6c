/*
 * One comment on a moment. Its setters let a comment be built locally and passed to
 * MommentBean.addComment; id can be set here but has no getter.
 */
package me.brilenia.yaca.pojo;

import java.io.Serializable;

/**
 * 说说的评论
 */
public class CommentBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String user_id;
	private String nickname;
	private String head;
	private String content;

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
