/*
 * Receives request outcomes by requestKey: BaseRequest passes a JSONObject on success and
 * requestExtra on failure.
 */
package me.brilenia.yaca.http;

public interface IRequestCallBack {
    void OnRequestSucced(String requestKey, Object response);
    void onRequestFailed(String requestKey, Object requestExtra);
}
