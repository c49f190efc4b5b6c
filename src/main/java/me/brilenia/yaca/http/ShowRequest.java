/*
 * Builds the show-related server calls: each method picks an endpoint constant from URL, packs its
 * arguments into a string map, and hands both to the inherited get or post together with the
 * caller's Context and IRequestCallBack. In every call the same URL constant fills both of the
 * first two string arguments, and an empty string fills the third. Results arrive only through the
 * callback. No method returns data or keeps state between calls.
 */
package me.brilenia.yaca.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.pojo.UserInfo;

public class ShowRequest extends BaseRequest {

	/**
	 * The banner and category lists take no parameters, so they go through get with no map.
	 */
	public void getBanner(final Context context,
			final IRequestCallBack callBack) {
		get(context, URL.banner, URL.banner, "", callBack);
	}

	public void getCategory(final Context context,
			final IRequestCallBack callBack) {
		get(context, URL.show_categorys, URL.show_categorys, "", callBack);
	}

	public void getShowList(final Context context, final String sort_id,
			final String page,String city_id, final IRequestCallBack callBack) {
		Map<String, String> rqParams = new HashMap<String, String>();

		// The user id is read from the application-wide UserInfo. When no user is stored, it is
		// sent as an empty string rather than left out, so the user_id key is always present.
		UserInfo info = MankaApplocation.getInstance().getUserInfo();
		rqParams.put("user_id", info == null ? "" : info.getId());

		rqParams.put("sort_id", sort_id);
		rqParams.put("page", page);
		rqParams.put("city_id", city_id);

		post(context, URL.show_list, URL.show_list, "", rqParams, callBack);
	}

	/**
	 * Unlike getShowList, the remaining methods take the user id from the caller and put it into
	 * the map unchanged.
	 */
	public void getShowsByDate(final Context context, final String date,
			final String userid, final IRequestCallBack callBack) {
		Map<String, String> rqParams = new HashMap<String, String>();
		rqParams.put("user_id", userid);
		rqParams.put("date", date);
		post(context, URL.news_by_date, URL.news_by_date, "", rqParams,
				callBack);
	}

	public void getShowDetail(final Context context, final String id,
			final String userid, final IRequestCallBack callBack) {
		Map<String, String> rqParams = new HashMap<String, String>();
		rqParams.put("id", id);
		rqParams.put("user_id", userid);
		post(context, URL.show_detail, URL.show_detail, "", rqParams, callBack);
	}

	/**
	 * Posts the show id, the user id and the coordinates, all as strings, to app_news_sign.
	 * sign_app below sends the same fields without news_id to a separate script.
	 */
	public void sign(final Context context, final String news_id,
			String latitude, String longitude, String userid,
			final IRequestCallBack callBack) {
		Map<String, String> rqParams = new HashMap<String, String>();
		rqParams.put("news_id", news_id);
		rqParams.put("user_id", userid);
		rqParams.put("latitude", latitude);
		rqParams.put("longitude", longitude);
		post(context, URL.app_news_sign, URL.app_news_sign, "", rqParams,
				callBack);
	}

	public void sign_app(final Context context, String latitude,
			String longitude, String userid, final IRequestCallBack callBack) {

		Map<String, String> rqParams = new HashMap<String, String>();
		rqParams.put("user_id", userid);
		rqParams.put("latitude", latitude);
		rqParams.put("longitude", longitude);
		post(context, URL.sign_app, URL.sign_app, "", rqParams, callBack);
	}

	public void wantGo(Context context, String user_id, String news_id,
			IRequestCallBack callBack) {
		Map<String, String> rqParams = new HashMap<String, String>();
		rqParams.put("user_id", user_id);
		rqParams.put("news_id", news_id);

		post(context, URL.app_news_go, URL.app_news_go, "", rqParams, callBack);
	}

	public void search(Context context, String user_id, String key,
			IRequestCallBack callBack) {
		Map<String, String> rqParams = new HashMap<String, String>();
		rqParams.put("user_id", user_id);
		rqParams.put("key", key);

		post(context, URL.search_news, URL.search_news, "", rqParams, callBack);
	}

}
