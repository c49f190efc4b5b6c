/*
 * Full detail of one show, read-only once parsed. ChatActivity builds a shared message from its
 * title, time and local fields when it arrives as the showDetail extra. That extra relies on
 * Serializable, so JoinPeopel must stay Serializable too, or the peoples list could not be
 * written.
 */
package me.brilenia.yaca.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 展会详情，content为HTML，peoples为参加的人
 */
public class ShowDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String content;
	private String go;
	private String time;
	private String local;
	private String ticket;
	private String img;
	private List<JoinPeopel> peoples;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getGo() {
		return go;
	}

	public String getTime() {
		return time;
	}

	public String getLocal() {
		return local;
	}

	public String getTicket() {
		return ticket;
	}

	public String getImg() {
		return img;
	}

	public List<JoinPeopel> getPeoples() {
		return peoples;
	}

	/**
	 * Each attendee holds only an id and a head value.
	 */
	public static class JoinPeopel implements Serializable {

		private static final long serialVersionUID = 1L;
		private String id;
		private String head;

		public String getId() {
			return id;
		}

		public String getHead() {
			return head;
		}
	}

}
