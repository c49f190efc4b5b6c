/*
 * Shows the detail page of one show. initChild finishes the activity unless there is an "id" extra
 * and a logged-in user, then fetches the detail, and initPage fills the views, loads the cover
 * image and adds avatars of people who joined. The buttons toggle the intro length, send a want-go
 * request, share, or sign in. Signing in first gets a location fix, then sends its coordinates to
 * the server. The signed state is saved in ShareUtil under "KEY_NEWS_SIGN" plus the show id, so it
 * survives reopening the page. One progressDialog is shared by the want-go request, location
 * lookup and sign-in.
 */
package me.brilenia.yaca.ui.show;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import me.brilenia.utils.CommomUtil;
import me.brilenia.utils.DeviceUtil;
import me.brilenia.utils.L;
import me.brilenia.utils.ShareUtil;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.ShowRequest;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.CacheLocation;
import me.brilenia.yaca.pojo.ShowDetailBean;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.BaseActivity;
import me.brilenia.yaca.ui.momment.PeopleDetailActivity;
import me.brilenia.yaca.util.MyShareUtil;
import me.brilenia.yaca.util.Util;

import org.json.JSONObject;

public class ShowDetailActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.iv_detail)
	private ImageView iv_detail;

	@ViewInject(R.id.tx_price)
	private TextView tx_price;
	@ViewInject(R.id.tx_date)
	private TextView tx_date;

	@ViewInject(R.id.tx_loactin)
	private TextView tx_location;
	
	@ViewInject(R.id.tx_intro)
	private TextView tx_intro;
	
	@ViewInject(R.id.tx_counts)
	private TextView  tx_counts; 
	
	@ViewInject(R.id.layout_people_heads)
	private LinearLayout layout_people_heads; 
	
	@ViewInject(R.id.btn_feeds)
	private TextView btn_feeds;
	@ViewInject(R.id.btn_friends)
	private TextView btn_friends;
	@ViewInject(R.id.btn_more)
	private View btn_more;
	@ViewInject(R.id.btn_want_go)
	private View btn_want_go;
	
	@ViewInject(R.id.layout_open_detail)
	private View layout_open_detail;
	@ViewInject(R.id.tx_open_detail)
	private TextView tx_open_detail;
	
	
	@ViewInject(R.id.layout_other_people)
	private View layout_other_people;
	
	@ViewInject(R.id.tx_title)
	private TextView tx_title;
	@ViewInject(R.id.web_view)
	private WebView web_view;
	UserInfo info;

	private ShowDetailBean showDetailBean;
	
	private ShowRequest showRequest;
	
	@Override
	protected void initChild(Bundle savedInstanceState) {
		String id = getIntent().getStringExtra("id");
		if (TextUtils.isEmpty(id)) {
			finish();
			return;
		}
		// The user is needed later for the sign-in and want-go requests; without one the page
		// closes before any request is sent.
		info = MankaApplocation.getInstance().getUserInfo();
		
		if (info == null) {
			finish();
			return;
		}
		
		showRequest = new ShowRequest();
		showRequest.getShowDetail(this, id, info==null?"":info.getId(), new IRequestCallBack() {
			
			@Override
			public void onRequestFailed(String requestKey, Object data) {
				onLoadFailed();
				
			}
			
			@Override
			public void OnRequestSucced(String requestKey, Object data) {
				JSONObject jsonObject = (JSONObject) data;
				if (jsonObject != null) {
					Bundle bundle = ResponseParser.paresShowDetail(jsonObject);
					// Any status other than 200 ends in the failed state, as a failed request does.
					if (bundle.getInt("status") == 200) {
						showDetailBean = (ShowDetailBean) bundle.getSerializable("results");
						initPage(showDetailBean);
					} else {
						onRequestFailed(requestKey, data);
					}
					
				} else {
					onRequestFailed(requestKey, data);
				}
			}
		});
	}
	
	/**
	 * onLoaded runs even when the detail is null, so the loading state always ends; the views are
	 * then left empty.
	 */
	protected void initPage(ShowDetailBean detail) {
		onLoaded();
		if (detail == null) 
			return;

		// A sign-in flag saved for this show id marks the page as signed, and the sign button is
		// shown grey with the signed text.
		if (ShareUtil.getBoolean(this, false, "KEY_NEWS_SIGN" + detail.getId())) {
			signed = true;
			btn_feeds.setBackgroundResource(R.drawable.shap_gray);
			btn_feeds.setText("已签到");
		}
		tx_title.setText(detail.getTitle());
		// The content is parsed as HTML, so its markup is rendered as styled text instead of being
		// shown as tags.
		tx_intro.setText(Html.fromHtml(detail.getContent()));
		tx_counts.setText(detail.getGo());
		tx_date.setText(detail.getTime());
		tx_location.setText(detail.getLocal());
		tx_price.setText("票价：    "+detail.getTicket());
		
		ImageLoader.getInstance().displayImage(URL.fixImgUrl(detail.getImg()), iv_detail, Util.getCacheImageOptions(), new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// The image height is set so the image keeps its aspect ratio at the available
				// width (screen width minus 16 dp). For example, a 500×250 image with 1000 px
				// available gets a height of 1000 / 500 × 250 = 500.
				float imageWidth = loadedImage.getWidth();
				float imageHeight = loadedImage.getHeight();
				float availableWidth = getResources().getDisplayMetrics().widthPixels - DeviceUtil.dip2px(16);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_detail.getLayoutParams();
				layoutParams.height = (int) ((availableWidth / imageWidth) * imageHeight);
				iv_detail.setLayoutParams(layoutParams);
				
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});	
		
		
		// The click listeners are attached only after a detail has loaded. That way showDetailBean
		// is set whenever onClick reads it.
		btn_friends.setOnClickListener(this);
		btn_feeds.setOnClickListener(this);
		btn_want_go.setOnClickListener(this);
		layout_open_detail.setOnClickListener(this);
		
		if(null != detail.getPeoples() && detail.getPeoples().size() > 0){
			layout_other_people.setVisibility(View.VISIBLE);
			initJoinedPeopel();
		}
	}
	
	/**
	 * Adds one square avatar per joined person, each (screen width − 16 dp) / 5 wide, with 10 px
	 * padding, in list order. Each click listener captures its own final person and opens
	 * PeopleDetailActivity with that person's id under "data".
	 */
	private void initJoinedPeopel(){
		List<ShowDetailBean.JoinPeopel> array = showDetailBean.getPeoples();
		int width = getResources().getDisplayMetrics().widthPixels - DeviceUtil.dip2px(16);
		width = width / 5;
		for (int i = 0, size = array.size(); i < size; i++) {
			DisplayImageOptions options = Util.getRoundDisplayImageOptions();
			final ShowDetailBean.JoinPeopel object = array.get(i);
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
			imageView.setPadding(10, 10, 10, 10);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			layout_people_heads.addView(imageView, layoutParams);
			
			ImageLoader.getInstance().displayImage(URL.fixImgUrl(object.getHead()), imageView , options);
			imageView.setTag(object);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShowDetailActivity.this, PeopleDetailActivity.class);
					intent.putExtra("data", object.getId());
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Setting a WebViewClient makes links load inside the WebView instead of an external browser.
	 * The settings enable JavaScript, wide viewport, overview mode, file access and multiple
	 * windows, with UTF-8 as the default encoding.
	 */
	private void setUpWebView(WebView webView) {
		webView.setWebViewClient(new WebViewClient() {
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setTextSize(WebSettings.TextSize.LARGEST);
		// 启用JavaScript
		webSettings.setJavaScriptEnabled(true);
		// 使用宽视口
		webSettings.setUseWideViewPort(true);
		// 以概览模式加载页面
		webSettings.setLoadWithOverviewMode(true);
		// 可以打开或阻止执行javascript脚本而打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 允许访问文件数据
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setDefaultTextEncodingName("UTF-8");

	}

	@Override
	protected String getPageTitle() {
		return "活动详情";
	}

	@Override
	protected int getContentRes() {
		return R.layout.act_show_detail;
	}

	@Override
	protected void initUI() {
	}

	@Override
	protected void initListener() {
	}

	/**
	 * Handles the reply to the want-go request started in requestWantGo. It closes the shared
	 * dialog and shows the server message, or "成功" when the parsed bundle has no message.
	 */
	@Override
	public void OnRequestSucced(String requestKey, Object data) {
		progressDialog.cancel();
		if (URL.app_news_go.endsWith(requestKey)) {
			JSONObject jsonObject = (JSONObject) data;
			Bundle bundle = ResponseParser.checkStatus(jsonObject);
			CommomUtil.toastShort(ShowDetailActivity.this, bundle.getString("message", "成功"));
		}
	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {
		progressDialog.cancel();
		if (URL.app_news_go.endsWith(requestKey)) {
			CommomUtil.toastShort(ShowDetailActivity.this, "失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_open_detail:
				// Toggles the intro between 10 and 1000 lines. Any value other than 10, including
				// the layout's starting value, collapses it to 10.
				if (10 == tx_intro.getMaxLines()) {
					tx_intro.setMaxLines(1000);
				} else {
					tx_intro.setMaxLines(10);
				}
				break;
			case R.id.btn_want_go:
				requestWantGo();
				break;
			case R.id.btn_friends:
				MyShareUtil.shareImage(ShowDetailActivity.this, showDetailBean);
				break;
			case R.id.btn_feeds:
				// Once signed is true, the button no longer starts a location lookup.
				if (!signed) {
					getLocation();
				}
				break;
		}
	}

	private void getLocation() {
		progressDialog.setMessage("正在定位中...");
		progressDialog.show();
		// The location result decides whether the sign-in is sent; the dialog is closed on the
		// first callback that gets past the used check.
		MankaApplocation.getInstance().startLocation(new BDLocationListener() {
			// Set after a failed fix so that later location callbacks are ignored. The listener is
			// unregistered after a failed fix as after a successful one.
			private boolean used = false;

			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				if (used) {
					return;
				}
				progressDialog.cancel();
				// GPS, network, offline and cached fixes all count as usable. Any other type, or a
				// null location, is treated as a failed fix.
				if (bdLocation != null && ((bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation)
						|| bdLocation.getLocType() == BDLocation.TypeOffLineLocation || bdLocation.getLocType() == BDLocation.TypeCacheLocation)) {
					L.d("定位成功");
					CacheLocation.saveLocation(bdLocation, ShowDetailActivity.this);
					try {
						// The listener is unregistered before sign-in so later fixes do not send
						// the sign-in again. If unregistering throws, the exception is only
						// printed and sign is skipped.
						MankaApplocation.getInstance().getmLocationClient().unRegisterLocationListener(this);
						sign(bdLocation);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					CommomUtil.toastLong(ShowDetailActivity.this, "定位失败，无法签到");
					used = true;
					MankaApplocation.getInstance().getmLocationClient().unRegisterLocationListener(this);
				}
			}
		});
	}

	protected void sign(BDLocation bdLocation) {
		progressDialog.setMessage("正在签到...");
		progressDialog.show();
		// Latitude and longitude are sent as decimal strings made by string concatenation,
		// together with the show id and the user id.
		showRequest.sign(this, showDetailBean.getId(), bdLocation.getLatitude() + "", bdLocation.getLongitude() + "", info.getId(), new IRequestCallBack() {
			
			@Override
			public void onRequestFailed(String requestKey, Object data) {
				progressDialog.cancel();
				CommomUtil.toastShort(ShowDetailActivity.this, "签到失败");
			}
			
			@Override
			public void OnRequestSucced(String requestKey, Object data) {
				progressDialog.cancel();
				JSONObject jsonObject = (JSONObject) data;
				// A reply whose status is "ok" marks the page signed, greys the button and saves
				// the flag for this show. The optional results message is shown in either case.
				if (data != null) {
					JSONObject jobj = jsonObject.optJSONObject("results");
					if (jobj != null) {
						CommomUtil.toastLong(ShowDetailActivity.this, jobj.optString("message"));
					}
					String status = jsonObject.optString("status");
					if ("ok".equals(status)) {
						signed = true;
						btn_feeds.setBackgroundResource(R.drawable.shap_gray);
						btn_feeds.setText("已签到");
						ShareUtil.saveBoolean(ShowDetailActivity.this, true, "KEY_NEWS_SIGN" + showDetailBean.getId());
					}
				} else {
					CommomUtil.toastShort(ShowDetailActivity.this, "签到失败");
				}
			}
		});
	}

	/**
	 * Set either from the saved flag in initPage or after an "ok" sign-in reply; while it is true,
	 * the sign button does nothing.
	 */
	private boolean signed = false;

	private void requestWantGo() {
		// checkLogin is called with true. The request is sent only when a user is also present,
		// and its reply comes back to this activity's OnRequestSucced or onRequestFailed.
		if (Util.checkLogin(this, true)) {
			UserInfo info = MankaApplocation.getInstance().getUserInfo();
			if (info != null) {
				progressDialog.show();
				new ShowRequest().wantGo(this, info.getId(), showDetailBean.getId(), this);
			}
		}
	}
}
