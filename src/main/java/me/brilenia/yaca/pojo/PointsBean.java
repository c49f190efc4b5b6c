/*
 * One line of points history, with getters only; point stays a string, so its sign can be read
 * from its first character.
 */
package me.brilenia.yaca.pojo;

import java.io.Serializable;

/**
 * 积分明细，point以"-"开头为支出
 */
public class PointsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;
	private String time;
	private String point;

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getPoint() {
		return point;
	}

}
