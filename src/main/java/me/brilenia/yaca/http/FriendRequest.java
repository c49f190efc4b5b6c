/*
 * Offers user, friend and profile server calls. Each method builds a String map of form fields and
 * sends it through the Map-based post, using the URL constant as both the address and the
 * requestKey, with requestExtra set to "". A shared callback therefore tells the responses apart
 * by comparing requestKey with the URL constants, and every success JSON carries
 * "requestExtra":"".
 */
package me.brilenia.yaca.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FriendRequest extends BaseRequest {


    /**
     * The names are crossed: my_id is sent as "user_id" and the user_id argument is sent as "id",
     * the user whose detail is requested.
     */
    public void user_detail(Context context,String user_id, String my_id, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id",  my_id);
        params.put("id",  user_id);
        post(context, URL.user_info_detail, URL.user_info_detail, "", params, callBack);

    }

    /**
     * Looks a user up by chat name; the caller's own id goes as "user_id".
     */
    public void get_user_detail_by_chatname(Context context,String user_id,String chat_name, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("chat_name",chat_name);
        params.put("user_id",user_id);
        post(context, URL.user_detail_by_chatname, URL.user_detail_by_chatname, "", params, callBack);
    }

    /**
     * Latitude and longitude are sent as the strings given, with no parsing or range check.
     */
    public void save_user_location(Context context,String user_id, String lat,String lng, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("longitude",  lng);
        params.put("latitude",  lat);
        params.put("user_id", user_id);
        post(context, URL.user_location_save, URL.user_location_save, "", params, callBack);
    }

    /**
     * key is passed through as typed, with no trimming; an empty key is still sent.
     */
    public void search_user_by_key(Context context,String user_id,String key, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("key",key);
        params.put("user_id",user_id);
        post(context, URL.user_search_by_key, URL.user_search_by_key, "", params, callBack);
    }

    public void search_near_user(Context context,String user_id, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        post(context, URL.user_search_nearby, URL.user_search_nearby, "", params, callBack);
    }

    public void search_user_by_tag(Context context,String user_id, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        post(context, URL.user_search_by_tag, URL.user_search_by_tag, "", params, callBack);
    }

    public void search_recommand_user(Context context,String user_id, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        post(context, URL.user_search_recommand, URL.user_search_recommand, "", params, callBack);
    }

    /**
     * Sends the same fields to the same URL as CommonRequest.uploadBitmap, though it takes its
     * arguments in a different order. Both report under requestKey URL.upload, so a callback
     * cannot tell which one made the call.
     */
    public void upload(Context context, String user_id, String data_base64, String filename, String type, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id",user_id);
        params.put("data_base64", data_base64);
        params.put("filename",filename);
        params.put("type",type);
        post(context, URL.upload, URL.upload, "", params, callBack);
    }

    /**
     * Every profile field is always sent, even when it has not changed.
     */
    public void save_user_info(Context context, String user_id, String head, String nickname, String email, String sex, String city, String about, String birthday, String phone, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id",user_id);
        params.put("head", head);
        params.put("nickname",nickname);
        params.put("email",email);
        params.put("sex",sex);
        params.put("city",city);
        params.put("about",about);
        params.put("birthday",birthday);
        params.put("phone",phone);
        post(context, URL.save_profile, URL.save_profile, "", params, callBack);
    }

    /**
     * "come" is forwarded under that name, unchanged, alongside the sender, target and message.
     */
    public void friend_add_request(Context context, String user_id, String friend_id, String message,String come, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id",user_id);
        params.put("friend_id",friend_id);
        params.put("message",message);
        params.put("come",come);
        post(context, URL.add_friend_notify, URL.add_friend_notify, "", params, callBack);
    }

    public void friend_request_list(Context context, String user_id, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id",user_id);
        post(context, URL.add_notify_list, URL.add_notify_list, "", params, callBack);
    }

    /**
     * agree is sent as the string given; the values accepted are decided by the server.
     */
    public void friend_agree_request(Context context, String user_id, String notify_id, String agree,IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id",user_id);
        params.put("notify_id",notify_id);
        params.put("agree",agree);
        post(context, URL.add_friend_agree, URL.add_friend_agree, "", params, callBack);
    }

    /**
     * Reports under requestKey URL.friend_list; only user_id is sent.
     */
    public void friend_list(Context context, String user_id, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id",user_id);
        post(context, URL.friend_list, URL.friend_list, "", params, callBack);
    }

}
