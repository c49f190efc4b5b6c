/*
 * One show in a list, with getters only, so its fields are set by deserialization or reflection.
 * Dates and time stay raw strings; any date arithmetic must parse start_day and end_day first.
 */
package me.brilenia.yaca.pojo;

import java.io.Serializable;

/**
 * 展会列表条目，start_day/end_day为yyyy-MM-dd
 */
public class ShowBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String content;
	private String img;
	private String time;
	private String city;
	private String go;
	private String start_day;
	private String end_day;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImg() {
		return img;
	}

	public String getTime() {
		return time;
	}

	public String getCity() {
		return city;
	}

	public String getGo() {
		return go;
	}

	public String getStart_day() {
		return start_day;
	}

	public String getEnd_day() {
		return end_day;
	}

}
