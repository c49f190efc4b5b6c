/*
 * Turns asynchronous HTTP calls made through RequestTaskHelper into JSON results, delivered to an
 * IRequestCallBack under the caller's requestKey. On every path the response bytes become a String
 * and then a JSONObject, which goes to OnRequestSucced. A body that does not parse as a JSON
 * object, or an HTTP failure, goes to onRequestFailed with requestKey and requestExtra. getLocal
 * and the Map-based post also write requestExtra into the parsed object under "requestExtra"; get
 * and the RequestParams-based post pass it back only on failure. The handlers read isDebug() when
 * the response arrives, so calling setDebug after sending still changes the logging of pending
 * responses.
 */
package me.brilenia.yaca.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest implements IAsyncRequest {

    /**
     * Tag used for every debug log line from this class and its subclasses.
     */
    protected String LOG_TAG = "wxz";

    /**
     * Starts out true, so request parameters, URLs and full response bodies are logged until
     * setDebug(false) is called.
     */
    protected boolean isDebug = true;

    /**
     * Each request object holds its own helper; all GET and POST calls of this instance go through
     * it.
     */
    protected RequestTaskHelper requestTaskHelper = new RequestTaskHelper();

    /**
     * The parsed JSON reaches the callback unchanged; requestExtra is returned only through
     * onRequestFailed.
     */
    @Override
    public void get(Context context, final String url, final String requestKey, final String requestExtra, final IRequestCallBack callBack) {

        requestTaskHelper.get(context, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if(isDebug()) {
                    Log.d(BaseRequest.this.LOG_TAG, "Response Success GET url = " + url + "  requstKey = " + requestKey + " requestExtra = " + requestExtra);
                }

                try {
                    // Decodes the body with the platform default charset.
                    String str = new String(bytes);
                    JSONObject jsonObject = new JSONObject(str);
                    if(jsonObject != null){
                        if(isDebug()) {
                            Log.d(BaseRequest.this.LOG_TAG, "Response Success GET requestKey " + requestKey + " json = " + str);
                        }
                        callBack.OnRequestSucced(requestKey, jsonObject);
                    }
                    else {
                        callBack.onRequestFailed(requestKey,requestExtra);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onRequestFailed(requestKey,requestExtra);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if(isDebug()) {
                    Log.d(BaseRequest.this.LOG_TAG, "Response Failed GET url = " + url + "  requstKey = " + requestKey + " requestExtra = " + requestExtra);
                }
               callBack.onRequestFailed(requestKey, requestExtra);
            }
        });

    }

	/**
	 * Same flow as get, but not part of IAsyncRequest; on success requestExtra is also added to
	 * the JSON so the callback can read it back from the response object.
	 */
	public void getLocal(final Context context, final String url, final String requestKey, final String requestExtra, final IRequestCallBack callBack) {

		requestTaskHelper.get(context, url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				if(isDebug()) {
					Log.d(BaseRequest.this.LOG_TAG, "Request Success GET url = " + url + "  requstKey = " + requestKey + " requestExtra = " + requestExtra);
				}

				try {
					String str = new String(bytes);
					JSONObject jsonObject = new JSONObject(str);
					if(jsonObject != null){
						if(isDebug()) {
							Log.d(BaseRequest.this.LOG_TAG, "Request Success GET requestKey " + requestKey + " json = " + str);
						}
						// Overwrites any "requestExtra" field that the server itself returned.
						jsonObject.put("requestExtra", requestExtra);
						callBack.OnRequestSucced(requestKey, jsonObject);
					}
					else {
						callBack.onRequestFailed(requestKey,requestExtra);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.onRequestFailed(requestKey,requestExtra);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				if(isDebug()) {
					Log.d(BaseRequest.this.LOG_TAG, "Request Failed GET url = " + url + "  requstKey = " + requestKey + " requestExtra = " + requestExtra);
				}
				callBack.onRequestFailed(requestKey, requestExtra);
			}
		});

	}

    /**
     * Sends params as a form POST. Before sending, when debugging is on and params is non-null,
     * the parameters are copied into a JSONObject only so they can be logged as one line.
     */
    @Override
    public void post(Context context, final String url, final String requestKey, final String requestExtra, Map<String,String> params, final IRequestCallBack callBack) {

        if(isDebug && params != null){
            JSONObject jsonObject = new JSONObject();
            Iterator iterator = params.keySet().iterator();
            while (iterator.hasNext()){
                String key = (String)iterator.next();
                try {
                    jsonObject.put(key,params.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d(LOG_TAG, "Request Success POST  requstKey = " + requestKey + " params = " + jsonObject.toString());
        }

        // The map is wrapped into library request parameters; every value is sent as a string
        // field.
        RequestParams requestParams = new RequestParams(params);

        requestTaskHelper.post(context, url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {

                        String str = new String(bytes);
                        JSONObject jsonObject = new JSONObject(str);
                        if(jsonObject != null){
                            if(isDebug()) {
                                Log.d(BaseRequest.this.LOG_TAG, "Request Success POST requestKey " + requestKey + " json = " + str);
                            }
                            // Merges requestExtra into the response just as getLocal does. The
                            // FriendRequest and CommonRequest calls pass "", so their responses
                            // carry "requestExtra":"".
                            jsonObject.put("requestExtra", requestExtra);
                            callBack.OnRequestSucced(requestKey, jsonObject);
                        }
                        else {
                            callBack.onRequestFailed(requestKey,requestExtra);
                        }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onRequestFailed(requestKey,requestExtra);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if(isDebug()) {
                    Log.d(BaseRequest.this.LOG_TAG, "Request Failed POST url = " + url + "  requstKey = " + requestKey + " requestExtra = " + requestExtra);
                }
                callBack.onRequestFailed(requestKey, requestExtra);
            }
        });
    }
    /**
     * Overload for callers that build RequestParams themselves. The raw body is logged before
     * parsing, and requestExtra is not merged into the success JSON.
     */
    public void post(Context context, final String url, final String requestKey, final String requestExtra, RequestParams params, final IRequestCallBack callBack) {

        requestTaskHelper.post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    if(isDebug()) {
                        Log.d(BaseRequest.this.LOG_TAG, "Request Success POST url = " + url + "  requstKey = " + requestKey + " requestExtra = " + requestExtra + "  result = " + new String(bytes));
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        if(jsonObject != null){
                            if(isDebug()) {
                                Log.d(BaseRequest.this.LOG_TAG, "Request Success POST requestKey " + requestKey + " json = " + jsonObject.toString());
                            }
                            callBack.OnRequestSucced(requestKey, jsonObject);
                        }
                        else {
                            callBack.onRequestFailed(requestKey,requestExtra);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onRequestFailed(requestKey,requestExtra);
                    }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            if(isDebug()) {
                Log.d(BaseRequest.this.LOG_TAG, "Request Failed GET url = " + url + "  requstKey = " + requestKey + " requestExtra = " + requestExtra);
            }
            callBack.onRequestFailed(requestKey,requestExtra);
            }
        });
    }


    /**
     * Read by every response handler at the time the response arrives.
     */
    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

}
