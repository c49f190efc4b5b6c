/*
 * Reads an errorcode/msg reply into a Bundle, where success is the errorcode string "00".
 * checkStatus copies both fields as strings, and demo calls it and then reads the data array only
 * on success.
 */
package me.brilenia.yaca.http;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseJson {
	public static final String Key_errorcode = "errorcode";
	public static final String Key_msg = "msg";
	public static final String Key_data = "data";
	public static final String ERROR_success = "00";

	// 验证结果JSON状态值
	public static Bundle checkStatus(JSONObject json) {
		Bundle returnData = new Bundle();
		// A null reply yields an empty Bundle, so getString(Key_errorcode) returns null and never
		// equals ERROR_success.
		if (json != null) {
			String status = json.optString(Key_errorcode);
			String msg = json.optString(Key_msg);
			returnData.putString(Key_errorcode, status);
			returnData.putString(Key_msg, msg);

		}
		return returnData;
	}

	public static Bundle demo(JSONObject json) {
		Bundle bundle = checkStatus(json);
		if (ERROR_success.equals(bundle.getString(Key_errorcode))) {
			JSONArray data = json.optJSONArray(Key_data);
			if (data != null && data.length() > 0) {
				int length = data.length();
			}
		}
		return bundle;
	}
}
