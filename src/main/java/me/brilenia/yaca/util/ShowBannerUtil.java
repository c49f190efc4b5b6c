/*
 * Drives a scrolling banner through ScrollHelper, which gets the interval value, the normal and
 * selected dot drawables, and the tap handling from here. A tapped BannerBean of type "1" opens
 * ShowDetailActivity with its id. Type "2" opens WebActivity with its url, and type "3" starts a
 * sign-in flow. That flow needs user info from MankaApplocation and asks it for one location fix.
 * It caches the fix through CacheLocation, then sends it with the user id via
 * ShowRequest.sign_app, and one ProgressDialog is shared by both steps.
 */
package me.brilenia.yaca.util;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import me.brilenia.scrollbanner.AdBean;
import me.brilenia.scrollbanner.ScrollHelper;
import me.brilenia.utils.CommomUtil;
import me.brilenia.utils.L;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.ShowRequest;
import me.brilenia.yaca.pojo.BannerBean;
import me.brilenia.yaca.pojo.CacheLocation;
import me.brilenia.yaca.ui.LoginActivity;
import me.brilenia.yaca.ui.WebActivity;
import me.brilenia.yaca.ui.show.ShowDetailActivity;

import org.json.JSONObject;

public class ShowBannerUtil extends ScrollHelper {

	@Override
	public int getInterval() {
		return 5000;
	}

	@Override
	public void adPageSelected(AdBean bean) {

	}

	@Override
	public void onAdClicked(View v, AdBean bean) {
		// Beans that are not BannerBean, and types other than "1", "2" or "3", are ignored.
		if (bean instanceof BannerBean) {
			BannerBean ban = (BannerBean) bean;
			if ("1".equals(ban.getType())) {
				Intent it = new Intent(context,ShowDetailActivity.class);
				it.putExtra("id", ban.getId());
				context.startActivity(it);
			}else if("2".equals(ban.getType())){
				Intent it = new Intent(context,WebActivity.class);
				it.putExtra("url", ban.getUrl());
				context.startActivity(it);
			}else if("3".equals(ban.getType())){
				getLocation();
			}
		}

	}

	@Override
	public int getNormalDot() {
		return R.drawable.point_gary;
	}

	@Override
	public int getDotSelected() {
		return R.drawable.point_blue;
	}

	/**
	 * Created on the first type "3" tap and reused afterwards; signApp relies on it having been
	 * created here.
	 */
	ProgressDialog progressDialog;
	private void getLocation() {
		// Without user info the user goes to LoginActivity instead, since signApp later reads
		// getUserInfo().getId().
		if (MankaApplocation.getInstance().getUserInfo() != null) {
			if(progressDialog == null){
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.setMessage("正在签到...");
			progressDialog.show();
			MankaApplocation.getInstance().startLocation(
					new BDLocationListener() {
						// Only the first location callback is handled, and the listener is
						// removed then. Later ones return at once.
						private boolean used = false;

						@Override
						public void onReceiveLocation(BDLocation location) {
							if (!used) {
								used = true;
								MankaApplocation.getInstance().getmLocationClient()
										.unRegisterLocationListener(this);
								// The dialog closes on the first callback whatever the result, so
								// a null location or an unaccepted type ends the flow with no
								// message.
								progressDialog.cancel();
								if (location != null) {
									int code_type = location.getLocType();
									// Only these four location types count as a usable fix.
									if (code_type == BDLocation.TypeGpsLocation
											|| code_type == BDLocation.TypeNetWorkLocation
											|| code_type == BDLocation.TypeOffLineLocation
											|| code_type == BDLocation.TypeCacheLocation) {
										L.d("定位成功");
										CacheLocation.saveLocation(location,
												context);
										// Exceptions thrown while starting the request are printed
										// and swallowed.
										try {
											signApp(location);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					});
		} else {
			Intent it = new Intent(context, LoginActivity.class);
			context.startActivity(it);
		}
	}


	protected void signApp(BDLocation location) {
		// The location callback cancelled the dialog, so it is shown again for the request.
		progressDialog.setMessage("正在签到...");
		progressDialog.show();
		// Coordinates are sent as decimal strings by concatenation, e.g. 31.2 becomes "31.2".
		new ShowRequest().sign_app(context, location.getLatitude() + "",
				location.getLongitude() + "", MankaApplocation.getInstance()
						.getUserInfo().getId(), new IRequestCallBack() {

					@Override
					public void onRequestFailed(String requestKey, Object data) {
						progressDialog.cancel();
						CommomUtil.toastShort(context, "签到失败");
					}

					@Override
					public void OnRequestSucced(String requestKey, Object data) {
						progressDialog.cancel();
						JSONObject jsonObject = (JSONObject) data;
						// On success the server's results.message is toasted, a null result shows
						// the failure toast, and a missing results object shows nothing.
						if (data != null) {
							JSONObject results = jsonObject
									.optJSONObject("results");
							if (results != null) {
								CommomUtil.toastLong(context, results.optString("message"));
							}
						} else {
							CommomUtil.toastShort(context, "签到失败");
						}
					}
				});
	}
}
