/*
 * One moment with its author, text, counts, image list and comments. The counts are kept as the
 * strings received, and addComment updates the comment list and the count together, so a row can
 * redraw right after a local comment.
 */
package me.brilenia.yaca.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 说说，img为图片URL数组（Gson解析为ArrayList），comment为评论数组
 */
public class MommentBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String user_id;
	private String nickname;
	private String head;
	private String date;
	private String content;
	private String like_count;
	private String comment_count;
	private List<String> img;
	private List<CommentBean> comment;
	/** 列表中是否展开全部评论（界面状态） */
	public transient boolean showMoreComments;

	public String getId() {
		return id;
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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLike_count() {
		return like_count;
	}

	public void setLike_count(String like_count) {
		this.like_count = like_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public List<String> getImg() {
		return img;
	}

	public void setImg(List<String> img) {
		this.img = img;
	}

	public List<CommentBean> getComment() {
		return comment;
	}

	public void setComment(List<CommentBean> comment) {
		this.comment = comment;
	}

	/**
	 * 本地追加一条评论，评论数加一
	 */
	public void addComment(CommentBean bean) {
		// A moment that arrived without a comment array gets a new list here, so the first local
		// comment has a place to go.
		if (comment == null) {
			comment = new ArrayList<CommentBean>();
		}
		comment.add(bean);
		try {
			// Example: "3" becomes "4". A null or non-numeric count throws NumberFormatException,
			// and the count is then taken from the list size after the add.
			comment_count = String.valueOf(Integer.parseInt(comment_count) + 1);
		} catch (NumberFormatException e) {
			comment_count = String.valueOf(comment.size());
		}
	}

}
