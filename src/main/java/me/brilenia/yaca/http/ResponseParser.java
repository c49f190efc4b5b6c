/*
 * Turns server JSON replies into Android Bundles. checkStatus first maps the top-level status
 * string to an int under Key_status (200 for ok, 500 for an error or a missing reply) together
 * with a message. Each parse method then reads Key_results only when that int is 200. List parsers
 * map every object element through Gson into a bean and store the list as a Serializable under
 * Key_results. When results are absent, empty or of the wrong JSON type, the bundle carries only
 * status and message, so callers must null-check the results key.
 */
package me.brilenia.yaca.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.brilenia.yaca.pojo.AddFriendRequest;
import me.brilenia.yaca.pojo.MomentCommentBean;
import me.brilenia.yaca.pojo.MommentBean;
import me.brilenia.yaca.pojo.PointsBean;
import me.brilenia.yaca.pojo.ProvinceBean;
import me.brilenia.yaca.pojo.ShowBean;
import me.brilenia.yaca.pojo.ShowDetailBean;
import me.brilenia.yaca.pojo.UserDetail;
import me.brilenia.yaca.pojo.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {
	public static final String Key_status = "status";
	public static final String Key_message = "message";
	public static final String Key_results = "results";
	/**
	 * This is the default user-facing text for every 500 outcome, used unless the reply's results
	 * object supplies its own message.
	 */
	public static final String Message_500="系统繁忙，请稍后重试"; 

	// 验证结果JSON状态值
	public static Bundle checkStatus(JSONObject json) {
		Bundle returnData = new Bundle();
		if (json != null) {
			// A reply without a status key falls back to "nothing" and is treated as 500 below.
			// Any other unknown value, such as "pending", matches no branch and leaves Key_status
			// unset, so getInt returns 0 and every parser skips its results.
			String status = json.optString(Key_status, "nothing");
			// For ok, a message is added only when results holds a non-empty one, so a success
			// bundle may have no Key_message at all.
			if ("ok".equalsIgnoreCase(status)) {
				returnData.putInt(Key_status, 200);
				JSONObject results = json.optJSONObject(Key_results);
				if (results != null) {
					String message = results.optString(Key_message, "");
					if (!TextUtils.isEmpty(message)) {
						returnData.putString(Key_message, message);
					}
				}
			} else if ("error".equalsIgnoreCase(status)) {
				returnData.putInt(Key_status, 500);
				returnData.putString(Key_message, Message_500);
				JSONObject results = json.optJSONObject(Key_results);
				if (results != null) {
					String message = results.optString(Key_message, "");
					if (!TextUtils.isEmpty(message)) {
						returnData.putString(Key_message, message);
					}
				}
			} else if ("nothing".equalsIgnoreCase(status)) {
				returnData.putInt(Key_status, 500);
				returnData.putString(Key_message, Message_500);
			}
		} else {
			// A null reply is treated the same as an error with no message of its own.
			returnData.putInt(Key_status, 500);
			returnData.putString(Key_message, Message_500);
		}
		return returnData;
	}

	
	/**
	 * Returns checkStatus's bundle unchanged.
	 */
	public static Bundle demo(JSONObject json) {
		Bundle bundle = checkStatus(json);
		bundle.getInt(Key_status);
		return bundle;
	}

	
//-----------------------------------以下为解析--------------------------------------------------------
	
	public static Bundle paresShowDetail(JSONObject json) {
		Bundle bundle = checkStatus(json);
		// Here results is read as an object and turned into one ShowDetailBean. An array under the
		// same key reads as null, so nothing is stored.
		if (200== bundle.getInt(Key_status)) {
			JSONObject results = json.optJSONObject(Key_results);
			if (results != null ) {
				Gson gson = new Gson();
				ShowDetailBean showbean = gson.fromJson(results.toString(), ShowDetailBean.class);
				bundle.putSerializable(Key_results,showbean );
			}
		}
		return bundle;
	}
	
	public static Bundle pareseUpload(JSONObject json) {
		Bundle bundle = checkStatus(json);
		if (200== bundle.getInt(Key_status)) {
			JSONObject results = json.optJSONObject(Key_results);
			if (results != null ) {
				// Only the url field is kept. A results object without it stores an empty string,
				// because optString falls back to that.
				String url = results.optString("url");
				bundle.putString(Key_results, url);
			}
		}
		return bundle;
	}

	public static Bundle paresePublishComment(JSONObject json) {
		Bundle bundle = checkStatus(json);
		if (200== bundle.getInt(Key_status)) {
			JSONObject results = json.optJSONObject(Key_results);
			if (results != null ) {
				// Both id and message are placed at the top level of the bundle, replacing any
				// message that checkStatus set.
				String id = results.optString("id");
				String message = results.optString(Key_message);
				bundle.putString("id", id);
				bundle.putString(Key_message, message);
			}
		}
		return bundle;
	}
	
	
	public static Bundle paresMomentList(JSONObject json) {
		Bundle bundle = checkStatus(json);
		if (200== bundle.getInt(Key_status)) {
			// The list is built before the array check but stored only when the array has
			// elements. An empty array therefore leaves Key_results unset, as in the other list
			// parsers.
			List<MommentBean> list=new ArrayList<MommentBean>();
			JSONArray results = json.optJSONArray(Key_results);
			if (results != null && results.length() > 0) {
				Gson gson = new Gson();
				int length = results.length();
				
					for (int i = 0; i < length; i++) {
						// Non-object elements, such as a bare number in the array, are skipped, so
						// the stored list can be shorter than the array.
						JSONObject userJson = results.optJSONObject(i);
						if(userJson!=null){
							MommentBean userBean=gson.fromJson(userJson.toString(), MommentBean.class);
							list.add(userBean);
						}
					}
					bundle.putSerializable(Key_results, (Serializable) list);
			}
		}
		return bundle;
	}
	
	
	/**
	 * Has the same structure as paresMomentList, but each element becomes a ProvinceBean.
	 */
	public static Bundle paresCitys(JSONObject json) {
		Bundle bundle = checkStatus(json);
		if (200== bundle.getInt(Key_status)) {
			JSONArray results = json.optJSONArray(Key_results);
			if (results != null && results.length() > 0) {
				List<ProvinceBean> list=new ArrayList<ProvinceBean>();
				Gson gson = new Gson();
				int length = results.length();
				
					for (int i = 0; i < length; i++) {
						JSONObject userJson = results.optJSONObject(i);
						if(userJson!=null){
							ProvinceBean userBean=gson.fromJson(userJson.toString(), ProvinceBean.class);
							list.add(userBean);
						}
					}
					bundle.putSerializable(Key_results, (Serializable) list);
			}
		}
		return bundle;
	}
	
	public static Bundle paresShows(JSONObject json) {
		Bundle bundle = checkStatus(json);
		if (200== bundle.getInt(Key_status)) {
			JSONArray results = json.optJSONArray(Key_results);
			if (results != null && results.length() > 0) {
				List<ShowBean> list=new ArrayList<ShowBean>();
				Gson gson = new Gson();
				int length = results.length();
				
					for (int i = 0; i < length; i++) {
						JSONObject userJson = results.optJSONObject(i);
						if(userJson!=null){
							ShowBean userBean=gson.fromJson(userJson.toString(), ShowBean.class);
							list.add(userBean);
						}
					}
					bundle.putSerializable(Key_results, (Serializable) list);
			}
		}
		return bundle;
	}
	
	/**
	 * Expects results to be an object holding a total string and a detail array, unlike the list
	 * parsers, which expect results itself to be an array.
	 */
	public static Bundle paresMyPoints(JSONObject json) {
		Bundle bundle = checkStatus(json);
		if (200== bundle.getInt(Key_status)) {
			JSONObject result = json.optJSONObject(Key_results);
			// When results is missing, the bundle holds only status and message, without total.
			if (result == null) {
				return bundle;
			}
			// total is stored even when detail is missing or empty, and in that case both in and
			// out are absent.
			String total=result.optString("total");
			bundle.putString("total", total);
			JSONArray results = result.optJSONArray("detail");
			if (results != null && results.length() > 0) {
				List<PointsBean> inlist=new ArrayList<PointsBean>();
				List<PointsBean> outlist=new ArrayList<PointsBean>();
				Gson gson = new Gson();
				int length = results.length();
				
					for (int i = 0; i < length; i++) {
						JSONObject userJson = results.optJSONObject(i);
						if(userJson!=null){
							PointsBean userBean=gson.fromJson(userJson.toString(), PointsBean.class);
							// Entries are split by the first character of their point string:
							// "-20" goes to out, while "15" or "+5" goes to in.
							if (userBean.getPoint().startsWith("-")) {
								outlist.add(userBean);
							} else {
								inlist.add(userBean);
							}
						}
					}
				bundle.putSerializable("in", (Serializable) inlist);
				bundle.putSerializable("out", (Serializable) outlist);
			}
		}
		return bundle;
	}
	
	/**
	 * Each comment element becomes a MomentCommentBean, with the same empty and skip rules as the
	 * other list parsers.
	 */
	public static Bundle paresMomentCommentList(JSONObject json) {
		Bundle bundle = checkStatus(json);
		if (200== bundle.getInt(Key_status)) {
			JSONArray results = json.optJSONArray(Key_results);
			if (results != null && results.length() > 0) {
					List<MomentCommentBean> list=new ArrayList<MomentCommentBean>();
					Gson gson = new Gson();
					int length = results.length();
					for (int i = 0; i < length; i++) {
						JSONObject userJson = results.optJSONObject(i);
						if(userJson!=null){
							MomentCommentBean userBean=gson.fromJson(userJson.toString(), MomentCommentBean.class);
							list.add(userBean);
						}
					}
					bundle.putSerializable(Key_results, (Serializable) list);
			}
		}
		return bundle;
	}

	/**
	 * Parses a results array into UserDetail beans. An empty array stores nothing.
	 */
	public static Bundle paresUserDetailList(JSONObject json) {
		Bundle bundle = checkStatus(json);
		if (200== bundle.getInt(Key_status)) {
			JSONArray results = json.optJSONArray(Key_results);
			if (results != null && results.length() > 0) {
				List<UserDetail> list=new ArrayList<UserDetail>();
				Gson gson = new Gson();
				int length = results.length();
				
					for (int i = 0; i < length; i++) {
						JSONObject userJson = results.optJSONObject(i);
						if(userJson!=null){
							UserDetail userBean=gson.fromJson(userJson.toString(), UserDetail.class);
							list.add(userBean);
						}
					}
					bundle.putSerializable(Key_results, (Serializable) list);
			}
		}
		return bundle;
	}
	
	
	/**
	 * Same as paresUserDetailList, but each element becomes a UserInfo.
	 */
	public static Bundle paresUserInfoList(JSONObject json) {
		Bundle bundle = checkStatus(json);
		if (200== bundle.getInt(Key_status)) {
			JSONArray results = json.optJSONArray(Key_results);
			if (results != null && results.length() > 0) {
				List<UserInfo> list=new ArrayList<UserInfo>();
				Gson gson = new Gson();
				int length = results.length();
				
					for (int i = 0; i < length; i++) {
						JSONObject userJson = results.optJSONObject(i);
						if(userJson!=null){
							UserInfo userBean=gson.fromJson(userJson.toString(), UserInfo.class);
							list.add(userBean);
						}
					}
					bundle.putSerializable(Key_results, (Serializable) list);
			}
		}
		return bundle;
	}

	/**
	 * Builds AddFriendRequest objects field by field with optString instead of Gson, so a missing
	 * field becomes an empty string rather than null.
	 */
	public static Bundle paresAddRequestList(JSONObject json) {
		Bundle bundle = checkStatus(json);
		if (200== bundle.getInt(Key_status)) {
			JSONArray results = json.optJSONArray(Key_results);
			if (results != null && results.length() > 0) {
				List<AddFriendRequest> list=new ArrayList<AddFriendRequest>();
				int length = results.length();
					for (int i = 0; i < length; i++) {
						JSONObject userJson = results.optJSONObject(i);
						if(userJson!=null){
							// 手动逐字段解析
							AddFriendRequest userBean=new AddFriendRequest();
							userBean.setAbout(userJson.optString("about"));
							userBean.setBirthday(userJson.optString("birthday"));
							userBean.setNickname(userJson.optString("nickname"));
							userBean.setChat_username(userJson.optString("chat_username"));
							userBean.setCity(userJson.optString("city"));
							userBean.setCome(userJson.optString("come"));
							userBean.setMessage(userJson.optString("message"));
							userBean.setUser_id(userJson.optString("user_id"));
							userBean.setHead(userJson.optString("head"));
							userBean.setSex(userJson.optString("sex"));
							userBean.setTag(userJson.optString("tag"));
							userBean.setNotify_id(userJson.optString("notify_id"));
							
							// Every parsed request gets isFriend "0" whatever the reply says,
							// because this flag is never read from the JSON.
							userBean.setIsFriend("0");
							list.add(userBean);
						}
					}
					bundle.putSerializable(Key_results, (Serializable) list);
			}
		}
		return bundle;
	}

	/**
	 * Parses exactly as paresShows does, producing a list of ShowBean under Key_results.
	 */
	public static Bundle pareseWantGoList(JSONObject json) {
		Bundle bundle = checkStatus(json);
		if (200== bundle.getInt(Key_status)) {
			JSONArray results = json.optJSONArray(Key_results);
			if (results != null && results.length() > 0) {
				List<ShowBean> list=new ArrayList<ShowBean>();
				Gson gson = new Gson();
				int length = results.length();
				
					for (int i = 0; i < length; i++) {
						JSONObject userJson = results.optJSONObject(i);
						if(userJson!=null){
							ShowBean userBean=gson.fromJson(userJson.toString(), ShowBean.class);
							list.add(userBean);
						}
					}
					bundle.putSerializable(Key_results, (Serializable) list);
			}
		}
		return bundle;
	}
}
