package me.brilenia.yaca.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.brilenia.yaca.pojo.UserInfo;

public class MeRequest extends BaseRequest {
	
	public void go_list(Context context,String userId,IRequestCallBack callback){
		Map<String,String> params=new HashMap<String, String>();
		params.put("user_id", userId);
		post(context, "http://server.example/app/api/app_news_go_list.php", "http://server.example/app/api/app_news_go_list.php", "", params, callback);
	}
	
	public void myPoints(Context context,String user_id,String type,IRequestCallBack callback){
		Map<String,String> params=new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("type", type);
		post(context, "http://server.example/app/api/app_point_list.php", "http://server.example/app/api/app_point_list.php", type, params, callback);
	}

	public void setPhone(Context context,String user_id,String phone,IRequestCallBack callback){
		Map<String,String> params=new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("type", phone);
		post(context, "http://server.example/app/api/app_set_phone.php", "http://server.example/app/api/app_set_phone.php", phone, params, callback);
	}
	
	public void sendVerifyCode(Context context,String phone,IRequestCallBack callback){
		Map<String,String> params=new HashMap<String, String>();
		params.put("phone", phone);
		post(context, "http://server.example/app/api/app_send_phone_verify_code.php", "http://server.example/app/api/app_send_phone_verify_code.php", phone, params, callback);
	}
	
	public void verifyPhone(Context context,String phone,String verify,IRequestCallBack callback){
		Map<String,String> params=new HashMap<String, String>();
		params.put("phone", phone);
		params.put("verify", verify);
		post(context, "http://server.example/app/api/app_phone_verify.php", "http://server.example/app/api/app_phone_verify.php",phone, params, callback);
	}
	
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
		
		post(context, "http://server.example/app/api/app_profile_save.php", "http://server.example/app/api/app_profile_save.php", "", params, callback);
	}
	
	
	public void login(Context context, String username, String password,
			IRequestCallBack callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		post(context, "http://server.example/app/api/app_login.php", "http://server.example/app/api/app_login.php", "", params,
				callback);
	}

	public void modify_PASS(Context context, String user_id, String newpassword,
			String oldpassword, IRequestCallBack callback) {
		Map<String, String> params=new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("oldpassword", oldpassword);
		params.put("password", newpassword);
		post(context, "http://server.example/app/api/app_change_password.php", "http://server.example/app/api/app_change_password.php", "", params, callback);
	}

	public void tags(Context context, String user_id,
			IRequestCallBack requestCallBack) {
		Map<String, String> params=new HashMap<String, String>();
		params.put("user_id", user_id);
		post(context, "http://server.example/app/api/app_get_hot_tag.php", "http://server.example/app/api/app_get_hot_tag.php", "", params, requestCallBack);
	}

	public void tags_save(Context context, String user_id, String tag,
			IRequestCallBack requestCallBack) {
		Map<String, String> params=new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("tag", tag);
		post(context, "http://server.example/app/api/app_save_user_tag.php", "http://server.example/app/api/app_save_user_tag.php", "", params, requestCallBack);;
	}

	public void register(Context context, String username, String password,
			IRequestCallBack callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		post(context, "http://server.example/app/api/app_reg.php", "http://server.example/app/api/app_reg.php", "", params,
				callback);
	}

	public void setCover(Context context, String user_id, String cover,
			IRequestCallBack callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("cover", cover);
		post(context, "http://server.example/app/api/app_set_user_cover.php", "http://server.example/app/api/app_set_user_cover.php", "", params, callback);
	}
	
	public void thirdRegister(Context context, String user_id, String type , String name,String icon,String about,String sex,String birthday,IRequestCallBack callback) {
		Map<String,String> params = new HashMap<String, String>();
		params.put("uid", user_id);
		params.put("type", type);
		params.put("name", name);
		params.put("icon", icon);
		params.put("about", about);
		params.put("sex", sex);
		params.put("birthday", birthday);
		post(context, "http://server.example/app/api/app_third_reg.php", "http://server.example/app/api/app_third_reg.php", "", params, callback);
	}


}
