/*
 * Contract for asynchronous GET and form POST calls that report either a parsed response or a
 * failure to an IRequestCallBack, tagged with the caller's requestKey.
 */
package me.brilenia.yaca.http;

import android.content.Context;

import java.util.Map;

public interface IAsyncRequest {

    public void get(Context context, String url, String requestKey, String requestExtra, IRequestCallBack callBack);

    public void post(Context context, String url, String requestKey, String requestExtra, Map<String,String> params, IRequestCallBack callBack);
}
