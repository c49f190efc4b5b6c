package me.brilenia.yaca.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.brilenia.utils.L;

public class MomentRequest extends BaseRequest {

	public void getMoments(Context context, String user_id,
			IRequestCallBack callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		post(context, "http://server.example/app/api/app_get_friend_moment_list.php",
				"http://server.example/app/api/app_get_friend_moment_list.php", "", params, callback);
	}

	/**
	 * 点赞
	 */
	public void like(Context context, String user_id, String moment_id,
			IRequestCallBack callback) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("moment_id", moment_id);
			params.put("user_id", user_id);
			post(context, "http://server.example/app/api/app_add_moment_like.php",
					"http://server.example/app/api/app_add_moment_like.php", moment_id, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除话题
	 */
	public void delete(Context context, String user_id, String moment_id,
			IRequestCallBack callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("moment_id", moment_id);
		post(context, "http://server.example/app/api/app_del_moment.php", "http://server.example/app/api/app_del_moment.php",
				moment_id, params, callback);
	}

	/**
	 * 发布话题
	 */
	public void publishMoment(Context context, String user_id,
			String content, String imgs, IRequestCallBack callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("content", content);
		params.put("imgs", imgs);
		post(context, "http://server.example/app/api/app_post_moment.php",
				"http://server.example/app/api/app_post_moment.php", "", params, callback);
	}

	/**
	 * 添加评论
	 */
	public void publish_comment(Context context, String user_id,
			String content, String moment_id, IRequestCallBack callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("content", content);
		params.put("moment_id", moment_id);
		post(context, "http://server.example/app/api/app_add_moment_comment.php",
				"http://server.example/app/api/app_add_moment_comment.php", "", params, callback);
	}

	public void moment_comment(Context context, String user_id,
			IRequestCallBack callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		post(context, "http://server.example/app/api/app_moment_comment.php",
				"http://server.example/app/api/app_moment_comment.php", "", params, callback);
	}

	public void moment_hot(Context context, String user_id,
			IRequestCallBack callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		post(context, "http://server.example/app/api/app_hot_moment.php",
				"http://server.example/app/api/app_hot_moment.php", "", params, callback);
	}

	public void moment_user_list(Context context, String user_id, String getUserId,
			IRequestCallBack callback) {
		L.e(getUserId);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("id", getUserId);
		post(context, "http://server.example/app/api/app_get_user_moment_list.php", "http://server.example/app/api/app_get_user_moment_list.php", "", params, callback);
	}
}
