/*
 * Shared string constants: key names for a news sign, registration state and nickname, an image
 * cache directory path, a message attribute name and two list-item usernames.
 */
package me.brilenia.yaca.util;

public class Constant
{
	public static final String KEY_NEWS_SIGN = "KEY_NEWS_SIGN";
	public static final String key_is_registed = "is_registed_2";
	public static final String KEY_NICK_NAME = "KEY_NICK_NAME_2";
	public static final String root_dir = "/manka/cache_img/";
	/**
	 * demo helper的消息，essage attribute里加一个字段，表示这个消息是否是语音通话记录
	 */
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	/** 群聊 */
	public static final String GROUP_USERNAME = "item_groups";
}
