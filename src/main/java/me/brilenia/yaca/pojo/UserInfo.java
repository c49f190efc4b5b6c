/*
 * Profile of one user as the server sends it, plus the header letter. Most fields have setters, so
 * a profile can be edited or filled by hand; sexStr, location, cover and point have getters only
 * and are filled only by parsing.
 */
package me.brilenia.yaca.pojo;

import java.io.Serializable;

/**
 * 用户信息，字段名即接口返回的JSON key；header为联系人列表的索引字母（本地）
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String username;
	/**
	 * nickname and head travel with every chat message this user sends, as the nick_name and head
	 * attributes.
	 */
	private String nickname;
	private String head;
	private String chat_username;
	private String email;
	private String sex;
	private String sexStr;
	private String city;
	private String city_id;
	private String location;
	private String about;
	private String birthday;
	private String phone;
	private String tag;
	/**
	 * isFriend is a string flag as received, not a boolean.
	 */
	private String isFriend;
	private String cover;
	private String point;
	/**
	 * ContactAdapter reads header for every row to group, label and index it, calling equals on
	 * it, so it must be non-null on each UserInfo given to that adapter.
	 */
	private String header;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public String getChat_username() {
		return chat_username;
	}

	public void setChat_username(String chat_username) {
		this.chat_username = chat_username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSexStr() {
		return sexStr;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getLocation() {
		return location;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}

	public String getCover() {
		return cover;
	}

	public String getPoint() {
		return point;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

}
