/*
 * Builds form parameter maps for account and profile calls (login, registration, third-party
 * registration, password change, phone verification, profile, cover, tags, points and a per-user
 * list) and hands each map to the inherited post with the caller's callback. Each method makes a
 * fresh HashMap, so calls share no state, and the reply reaches the caller only through the
 * IRequestCallBack passed in. Every call gives the same URL constant in both of post's URL
 * positions.
 */
package me.brilenia.yaca.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.brilenia.yaca.pojo.UserInfo;

public class MeRequest extends BaseRequest {
	
	public void go_list(Context context,String userId,IRequestCallBack callback){
		Map<String,String> params=new HashMap<String, String>();
		params.put("user_id", userId);
		post(context, URL.app_news_go_list, URL.app_news_go_list, "", params, callback);
	}
	
	/**
	 * The type value is sent both as a map parameter and as post's fourth argument. Two calls for
	 * the same user with different types therefore differ in that argument as well.
	 */
	public void myPoints(Context context,String user_id,String type,IRequestCallBack callback){
		Map<String,String> params=new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("type", type);
		post(context, URL.point_list, URL.point_list, type, params, callback);
	}

	/**
	 * The phone value goes into the map and is also passed as post's fourth argument.
	 */
	public void setPhone(Context context,String user_id,String phone,IRequestCallBack callback){
		Map<String,String> params=new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("type", phone);
		post(context, URL.set_user_phone, URL.set_user_phone, phone, params, callback);
	}
	
	/**
	 * Sends only the phone number. verifyPhone later sends the same number together with the
	 * verify value.
	 */
	public void sendVerifyCode(Context context,String phone,IRequestCallBack callback){
		Map<String,String> params=new HashMap<String, String>();
		params.put("phone", phone);
		post(context, URL.send_phone_verify_code, URL.send_phone_verify_code, phone, params, callback);
	}
	
	public void verifyPhone(Context context,String phone,String verify,IRequestCallBack callback){
		Map<String,String> params=new HashMap<String, String>();
		params.put("phone", phone);
		params.put("verify", verify);
		post(context, URL.verify_phone_code, URL.verify_phone_code,phone, params, callback);
	}
	
	/**
	 * Copies ten UserInfo getters into the map, so every field is sent on each save, including
	 * ones the user did not change. HashMap accepts nulls, so a getter that returns null puts a
	 * null value in the map.
	 */
	public void saveProfile(Context context,UserInfo userInfo,IRequestCallBack callback){
		Map<String,String> params=new HashMap<String, String>();
		params.put("user_id", userInfo.getId());
		params.put("head", userInfo.getHead());
		params.put("nickname", userInfo.getNickname());
		params.put("email", userInfo.getEmail());
		params.put("sex", userInfo.getSex());
		params.put("city", userInfo.getCity());
		params.put("city_id", userInfo.getCity_id());
		params.put("about", userInfo.getAbout());
		params.put("birthday", userInfo.getBirthday());
		params.put("phone", userInfo.getPhone());
		
		post(context, URL.save_profile, URL.save_profile, "", params, callback);
	}
	
	
	/**
	 * Sends the raw username and password as map values. register builds the same two-key map and
	 * differs only in its URL.
	 */
	public void login(Context context, String username, String password,
			IRequestCallBack callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		post(context, URL.login, URL.login, "", params,
				callback);
	}

	/**
	 * The arguments list the new password before the old one, but the map keys are oldpassword and
	 * password. Swapping the two arguments at a call site would send each value under the other
	 * key.
	 */
	public void modify_PASS(Context context, String user_id, String newpassword,
			String oldpassword, IRequestCallBack callback) {
		Map<String, String> params=new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("oldpassword", oldpassword);
		params.put("password", newpassword);
		post(context, URL.modify_PASS, URL.modify_PASS, "", params, callback);
	}

	public void tags(Context context, String user_id,
			IRequestCallBack requestCallBack) {
		Map<String, String> params=new HashMap<String, String>();
		params.put("user_id", user_id);
		post(context, URL.tags, URL.tags, "", params, requestCallBack);
	}

	public void tags_save(Context context, String user_id, String tag,
			IRequestCallBack requestCallBack) {
		Map<String, String> params=new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("tag", tag);
		post(context, URL.tag_save, URL.tag_save, "", params, requestCallBack);
	}

	public void register(Context context, String username, String password,
			IRequestCallBack callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		post(context, URL.register, URL.register, "", params,
				callback);
	}

	public void setCover(Context context, String user_id, String cover,
			IRequestCallBack callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("cover", cover);
		post(context, URL.set_cover, URL.set_cover, "", params, callback);
	}
	
	/**
	 * The user id goes under the key uid, while the other methods in this class use user_id. All
	 * seven values are sent as given, nulls included.
	 */
	public void thirdRegister(Context context, String user_id, String type , String name,String icon,String about,String sex,String birthday,IRequestCallBack callback) {
		Map<String,String> params = new HashMap<String, String>();
		params.put("uid", user_id);
		params.put("type", type);
		params.put("name", name);
		params.put("icon", icon);
		params.put("about", about);
		params.put("sex", sex);
		params.put("birthday", birthday);
		post(context, URL.third_register, URL.third_register, "", params, callback);
	}


}
