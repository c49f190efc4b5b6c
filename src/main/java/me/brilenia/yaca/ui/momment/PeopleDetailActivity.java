/*
 * Shows another user's profile in the profile layout. initChild hides the login and edit controls,
 * shows the logged-in and back areas and the chat button, and scales the background panels to the
 * screen width. It then requests the user named by the "data" extra along with the current user's
 * id. On success, the "results" object is parsed with Gson into a UserInfo. initInfo then fills
 * the views, reveals the card and the footprint button, wires the chat and footprint buttons and
 * calls onLoaded. A failed request only shows a toast, so onLoaded is not reached.
 */
package me.brilenia.yaca.ui.momment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import me.brilenia.utils.CommomUtil;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.http.FriendRequest;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.BaseActivity;
import me.brilenia.yaca.ui.ChatActivity;
import me.brilenia.yaca.ui.me.MeWantGoActivity;
import me.brilenia.yaca.util.Util;
import me.brilenia.yaca.widget.TagsView;

import org.json.JSONObject;

public class PeopleDetailActivity extends BaseActivity {

	@ViewInject(R.id.iv_user_head)
	ImageView	iv_user_head;
	@ViewInject(R.id.tx_me_user_name)
	TextView	tx_me_user_name;
	@ViewInject(R.id.tx_sex)
	TextView	tx_sex;
	@ViewInject(R.id.view_tags)
	TagsView	tags_view;
	@ViewInject(R.id.tx_local)
	TextView	tx_local;
	@ViewInject(R.id.tx_me_user_introduce)
	TextView	tx_me_user_introduce;
	@ViewInject(R.id.tx_email)
	TextView	tx_email;
	@ViewInject(R.id.tx_about)
	TextView	tx_about;
	@ViewInject(R.id.iv_demo)
	ImageView	iv_demo;								// 贴在背面的那张原图

	@ViewInject(R.id.iv_mask)
	View		iv_mask;

	@ViewInject(R.id.layout_container)
	View	layout_container;

	@ViewInject(R.id.btn_zuji)
	TextView	btn_zuji;
	@ViewInject(R.id.btn_gouda)
	TextView	btn_gouda;

	@Override
	public void OnRequestSucced(String requestKey, Object data) {
		if (URL.user_info_detail.equals(requestKey)) {
			JSONObject jsonObject = (JSONObject) data;

			Bundle bundle = ResponseParser.checkStatus(jsonObject);

			// Bundle.getInt gives 0 when "status" is absent, which leads to the failure toast.
			if (200 == bundle.getInt("status")) {

				JSONObject result = jsonObject
						.optJSONObject("results");

				UserInfo info = new Gson().fromJson(result.toString(),
						UserInfo.class);
				initInfo(info);
			} else {
				CommomUtil.toastShort(this, "获取用户信息失败");
			}
		}
	}

	private void initInfo(final UserInfo info) {
		// With no cover, iv_demo keeps whatever the layout gives it.
		if (!TextUtils.isEmpty(info.getCover())) {
			ImageLoader.getInstance().displayImage(
					URL.fixImgUrl(info.getCover()),
					iv_demo,
					Util.getCacheImageOptions());
		}

		ImageLoader.getInstance().displayImage(URL.fixImgUrl(info.getHead()),
				iv_user_head, Util.getRoundDisplayImageOptions());
		tx_email.setText(info.getEmail());
		tx_about.setText(info.getAbout());
		tx_local.setText(info.getLocation());
		// The introduction line and the about field both show getAbout.
		tx_me_user_introduce.setText(info.getAbout());
		tx_me_user_name.setText(info.getNickname());
		tx_sex.setText(info.getSexStr());

		tags_view.setTags(Util.turnTagToList(info.getTag()));

		layout_container.setVisibility(View.VISIBLE);
		btn_zuji.setVisibility(View.VISIBLE);

		btn_gouda.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PeopleDetailActivity.this,
						ChatActivity.class);
				// Chat is keyed by the chat username, not by the profile id.
				intent.putExtra("userId", info.getChat_username());
				intent.putExtra("nickName", info.getNickname());
				intent.putExtra("head", info.getHead());

				startActivity(intent);
			}
		});

		btn_zuji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PeopleDetailActivity.this,
						MeWantGoActivity.class);
				// The footprint page gets the profile id and a fixed title.
				intent.putExtra("id", info.getId());
				intent.putExtra("title", "Ta的足迹");
				startActivity(intent);
			}
		});

		onLoaded();
	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {
		// Failures of other request keys are ignored.
		if (URL.user_info_detail.equals(requestKey)) {
			CommomUtil.toastShort(this, "获取用户信息失败");
		}
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		findViewById(R.id.btn_login).setVisibility(View.GONE);
		findViewById(R.id.btn_edit_profile).setVisibility(View.INVISIBLE);
		findViewById(R.id.layout_user_logined).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_base_back).setVisibility(View.VISIBLE);

		btn_gouda.setVisibility(View.VISIBLE);

		initPanel();

		// 调用接口获取数据填充控件
		String userId = getIntent().getStringExtra("data");
		requestUserDetail(userId);
	}

	/**
	 * 调用接口获取这个人的基本信息
	 * 
	 * @param userId
	 */
	private void requestUserDetail(String userId) {
		// The current user's id is sent with the target id.
		String selfId = MankaApplocation.getInstance().getUserInfo().getId();
		new FriendRequest().user_detail(this, userId, selfId, this);
	}

	@Override
	protected String getPageTitle() {
		return "个人资料";
	}

	/**
	 * 初始化背景面板的位置，让背景和卡片持续跟随屏幕自适应
	 */
	private void initPanel() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// 以720为基准的缩放系数
		float scale = displayMetrics.widthPixels / 720f;
		FrameLayout.LayoutParams demo_params = (FrameLayout.LayoutParams) iv_demo
				.getLayoutParams();
		demo_params.height = (int) (509 * scale);
		// MATCH_PARENT fills the width, so only the height follows the scale.
		demo_params.width = FrameLayout.LayoutParams.MATCH_PARENT;
		iv_demo.setLayoutParams(demo_params);

		FrameLayout.LayoutParams mask_params = (FrameLayout.LayoutParams) iv_mask
				.getLayoutParams();
		mask_params.topMargin = (int) (374 * scale);
		mask_params.width = FrameLayout.LayoutParams.MATCH_PARENT;
		iv_mask.setLayoutParams(mask_params);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout_container
				.getLayoutParams();
		layoutParams.topMargin = (int) (400 * scale);
		layout_container.setLayoutParams(layoutParams);
	}

	@Override
	protected int getContentRes() {
		return R.layout.act_people_detail;
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initUI() {

	}

}
