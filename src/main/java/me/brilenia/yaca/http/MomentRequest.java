/*
 * Sends moment requests (lists, hot and per-user lists, like, delete, publish and comments) by
 * filling a fresh parameter map and calling the inherited post with the same URL constant twice.
 * like and delete pass the moment id as post's fourth argument, and the other methods pass an
 * empty string. Only like wraps its work in a try block.
 */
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
		post(context, URL.moment_list,
				URL.moment_list, "", params, callback);
	}

	/**
	 * 点赞
	 */
	public void like(Context context, String user_id, String moment_id,
			IRequestCallBack callback) {
		// Any exception from building the map or from post is printed here and not rethrown, so
		// the caller gets no exception from this method.
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("moment_id", moment_id);
			params.put("user_id", user_id);
			post(context, URL.moment_like,
					URL.moment_like, moment_id, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除话题
	 */
	public void delete(Context context, String user_id, String moment_id,
			IRequestCallBack callback) {
		// The key order differs from like's, but a HashMap does not keep insertion order, so only
		// the keys and values matter.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("moment_id", moment_id);
		post(context, URL.moment_delete, URL.moment_delete,
				moment_id, params, callback);
	}

	/**
	 * 发布话题
	 */
	public void publishMoment(Context context, String user_id,
			String content, String imgs, IRequestCallBack callback) {
		// imgs is one string, so any list of images must already be joined by the caller.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("content", content);
		params.put("imgs", imgs);
		post(context, URL.moment_publish,
				URL.moment_publish, "", params, callback);
	}

	/**
	 * 添加评论
	 */
	public void publish_comment(Context context, String user_id,
			String content, String moment_id, IRequestCallBack callback) {
		// The moment id identifies which moment the comment belongs to. post's fourth argument is
		// empty here, unlike like and delete.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("content", content);
		params.put("moment_id", moment_id);
		post(context, URL.moment_publish_comment,
				URL.moment_publish_comment, "", params, callback);
	}

	public void moment_comment(Context context, String user_id,
			IRequestCallBack callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		post(context, URL.moment_comment,
				URL.moment_comment, "", params, callback);
	}

	public void moment_hot(Context context, String user_id,
			IRequestCallBack callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		post(context, URL.moment_hot,
				URL.moment_hot, "", params, callback);
	}

	/**
	 * user_id is sent as user_id and getUserId under the key id, so the two ids must not be passed
	 * in reverse order.
	 */
	public void moment_user_list(Context context, String user_id, String getUserId,
			IRequestCallBack callback) {
		L.e(getUserId);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("id", getUserId);
		post(context, URL.moment_user_list, URL.moment_user_list, "", params, callback);
	}
}
