/*
 * Uploads data as a base64 string field, together with user id, filename and type, through the
 * Map-based post, using URL.upload as both the endpoint and the request key, with an empty
 * requestExtra.
 */
package me.brilenia.yaca.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CommonRequest extends BaseRequest {
    public void uploadBitmap(Context context,String user_id,String filename,String type,String data_base64, IRequestCallBack callBack){
        Map<String, String> params = new HashMap<>();
        params.put("data_base64",data_base64);
        params.put("user_id",user_id);
        params.put("filename",filename);
        params.put("type",type);
        post(context, URL.upload, URL.upload, "", params, callBack);
    }
}
