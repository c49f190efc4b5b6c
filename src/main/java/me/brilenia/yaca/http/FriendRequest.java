package me.brilenia.yaca.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FriendRequest extends BaseRequest {


    public void user_detail(Context context,String user_id, String my_id, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id",  my_id);
        params.put("id",  user_id);
        post(context, "http://app.example/app/api/app_get_user_detail.php", "http://app.example/app/api/app_get_user_detail.php", "", params, callBack);

    }

    public void get_user_detail_by_chatname(Context context,String user_id,String chat_name, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("chat_name",chat_name);
        params.put("user_id",user_id);
        post(context, "http://app.example/app/api/app_get_user_detail_by_chatname.php", "http://app.example/app/api/app_get_user_detail_by_chatname.php", "", params, callBack);
    }

    public void save_user_location(Context context,String user_id, String lat,String lng, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("longitude",  lng);
        params.put("latitude",  lat);
        params.put("user_id", user_id);
        post(context, "http://app.example/app/api/app_save_user_location.php", "http://app.example/app/api/app_save_user_location.php", "", params, callBack);
    }

    public void search_user_by_key(Context context,String user_id,String key, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("key",key);
        params.put("user_id",user_id);
        post(context, "http://app.example/app/api/app_search_user_by_key.php", "http://app.example/app/api/app_search_user_by_key.php", "", params, callBack);
    }

    public void search_near_user(Context context,String user_id, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        post(context, "http://app.example/app/api/app_search_near_user.php", "http://app.example/app/api/app_search_near_user.php", "", params, callBack);
    }

    public void search_user_by_tag(Context context,String user_id, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        post(context, "http://app.example/app/api/app_search_user_by_tag.php", "http://app.example/app/api/app_search_user_by_tag.php", "", params, callBack);
    }

    public void search_recommand_user(Context context,String user_id, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        post(context, "http://app.example/app/api/app_search_recommand_user.php", "http://app.example/app/api/app_search_recommand_user.php", "", params, callBack);
    }

    public void upload(Context context, String user_id, String data_base64, String filename, String type, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id",user_id);
        params.put("data_base64", data_base64);
        params.put("filename",filename);
        params.put("type",type);
        post(context, "http://app.example/app/api/app_upload.php", "http://app.example/app/api/app_upload.php", "", params, callBack);
    }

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
        post(context, "http://app.example/app/api/app_profile_save.php", "http://app.example/app/api/app_profile_save.php", "", params, callBack);
    }

    public void friend_add_request(Context context, String user_id, String friend_id, String message,String come, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id",user_id);
        params.put("friend_id",friend_id);
        params.put("message",message);
        params.put("come",come);
        post(context, "http://app.example/app/api/app_add_friend_notify.php", "http://app.example/app/api/app_add_friend_notify.php", "", params, callBack);
    }

    public void friend_request_list(Context context, String user_id, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id",user_id);
        post(context, "http://app.example/app/api/app_notify_list.php", "http://app.example/app/api/app_notify_list.php", "", params, callBack);
    }

    public void friend_agree_request(Context context, String user_id, String notify_id, String agree,IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id",user_id);
        params.put("notify_id",notify_id);
        params.put("agree",agree);
        post(context, "http://app.example/app/api/app_agree_friend_notify.php", "http://app.example/app/api/app_agree_friend_notify.php", "", params, callBack);
    }

    public void friend_list(Context context, String user_id, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("user_id",user_id);
        post(context, "http://app.example/app/api/app_get_friend_list.php", "http://app.example/app/api/app_get_friend_list.php", "", params, callBack);
    }

}
