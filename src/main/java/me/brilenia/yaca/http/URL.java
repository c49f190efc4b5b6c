/*
 * Holds the server addresses the app talks to, plus one helper for image links. Every endpoint
 * constant is Api_root followed by a PHP script name, and Api_root is Api_img_root plus api/, so
 * changing the host in those two roots moves every request. Request classes such as ShowRequest
 * pass these constants straight into their get and post calls. fixImgUrl turns an image path into
 * a full address under Api_img_root.
 */
package me.brilenia.yaca.http;

import android.text.TextUtils;

public class URL {

	public static final String Api_root = "https://app-server.example/app/api/";
	public static final String Api_img_root = "https://app-server.example/app/";

	/**
	 * Returns null or empty input as it is. Any value starting with http, which covers both http
	 * and https addresses, is also returned unchanged. Everything else is appended to
	 * Api_img_root, so upload/a.jpg becomes Api_img_root followed by upload/a.jpg. No slash is
	 * added or removed, so a path that starts with a slash ends up next to the root's own trailing
	 * slash.
	 */
	public static String fixImgUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		if (!url.startsWith("http")) {
			return Api_img_root + url;
		}
		return url;
	}

	/**
	 * These are the login, registration and phone verification scripts. third_register points to a
	 * different script from register.
	 */
	public final static String login = Api_root + "app_login.php";
	public final static String register = Api_root + "app_reg.php";
	public final static String third_register = Api_root + "app_third_reg.php";
	public final static String send_phone_verify_code = Api_root
			+ "app_send_phone_verify_code.php";
	public final static String verify_phone_code = Api_root
			+ "app_phone_verify.php";
	public final static String set_user_phone = Api_root + "app_set_phone.php";
	public final static String upload = Api_root + "app_upload.php";
	public final static String modify_PASS = Api_root
			+ "app_change_password.php";

	// 保存用户资料
	public static final String save_profile = Api_root
			+ "app_profile_save.php";
	// 保存用户标签
	public static final String tag_save = Api_root + "app_save_user_tag.php";
	// 获取热门标签
	public static final String tags = Api_root + "app_get_hot_tag.php";
	// 根据标签搜索用户
	public static final String user_search_by_tag = Api_root
			+ "app_search_user_by_tag.php";
	// 根据关键字搜索用户
	public static final String user_search_by_key = Api_root
			+ "app_search_user_by_key.php";
	// 保存用户当前地址
	public static final String user_location_save = Api_root
			+ "app_save_user_location.php";
	// 搜索附近用户
	public static final String user_search_nearby = Api_root
			+ "app_search_near_user.php";
	// 搜索推荐用户
	public static final String user_search_recommand = Api_root
			+ "app_search_recommand_user.php";

	// 设置封面
	public static final String set_cover = Api_root
			+ "app_set_user_cover.php";
	// 获取好友动态列表
	public static final String moment_list = Api_root
			+ "app_get_friend_moment_list.php";
	// 获取某人的动态列表
	public static final String moment_user_list = Api_root
			+ "app_get_user_moment_list.php";
	// 上传一条动态
	public static final String moment_publish = Api_root
			+ "app_post_moment.php";
	// 动态点赞
	public static final String moment_like = Api_root
			+ "app_add_moment_like.php";
	// 动态评论
	public static final String moment_publish_comment = Api_root
			+ "app_add_moment_comment.php";
	// 获取热点动态
	public static final String moment_hot = Api_root
			+ "app_hot_moment.php";

	// 动态评论
	public static final String moment_comment = Api_root
			+ "app_moment_comment.php";

	// 获取城市列表
	public static final String get_citys = Api_root + "app_get_city.php";
	// 获取好友列表
	public static final String friend_list = Api_root
			+ "app_get_friend_list.php";
	public static final String add_friend_notify = Api_root
			+ "app_add_friend_notify.php";
	// 同意加好友
	public final static String add_friend_agree = Api_root
			+ "app_agree_friend_notify.php";
	// 查看用户信息
	public final static String user_info_detail = Api_root
			+ "app_get_user_detail.php";
	/**
	 * Fetches user detail keyed by chat name rather than by id. ConversationBean keeps such a chat
	 * name in chat_name.
	 */
	public final static String user_detail_by_chatname = Api_root
			+ "app_get_user_detail_by_chatname.php";
	// 删除说说
	public final static String moment_delete = Api_root + "app_del_moment.php";

	// 删除说说评论
	public final static String moment_del_comment = Api_root
			+ "app_del_moment_comment.php";

	// 通知列表
	public final static String add_notify_list = Api_root
			+ "app_notify_list.php";

	// 获取海报列表
	public final static String banner = Api_root
			+ "app_get_news_banner.php";
	// 获取展览分类
	public final static String show_categorys = Api_root
			+ "app_get_news_sort.php";
	// 获取展览列表
	public final static String show_list = Api_root + "app_get_news.php";
	// 获取展览列表(日历)
	public final static String news_by_date = Api_root
			+ "app_get_news_by_date.php";
	// 获取展览详情
	public final static String show_detail = Api_root
			+ "app_get_news_detail.php";

	// 积分历史
	public final static String point_list = Api_root + "app_point_list.php";

	// 点击签到
	public final static String sign_show = Api_root + "app_news_sign.php";
	/**
	 * Used by ShowRequest.sign_app, which posts user_id, latitude and longitude. Show check-ins go
	 * through app_news_sign instead, although sign_show names the same script.
	 */
	public final static String sign_app = Api_root + "app_sign.php";
	// 去看展
	public final static String app_news_go = Api_root + "app_news_go.php";

	// 我要去的列表
	public final static String app_news_go_list = Api_root
			+ "app_news_go_list.php";

	// 展览签到
	public final static String app_news_sign = Api_root
			+ "app_news_sign.php";

	// 搜索展览
	public final static String search_news = Api_root + "app_search_news.php";
}
