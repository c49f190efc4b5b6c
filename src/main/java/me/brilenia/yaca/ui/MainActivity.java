/*
 * Hosts three bottom tabs (FragShow, FragMomment, FragMe) as fragments that are created on demand,
 * kept added and swapped with hide and show, and also drives login, location and chat events. On
 * start it replays a cached login response, then logs in again over the network with the stored
 * ThreeDes-encoded credentials. pareseLogin turns either response into the shared UserInfo,
 * refreshes the tabs and logs in to the EaseMob chat service, and only that login's success writes
 * the credentials back. A one-shot Baidu location fix is cached, passed to the home tab and
 * uploaded for the logged-in user. New-message and ack broadcasts from the chat SDK are caught
 * here and either left for an open ChatActivity or consumed, and the back key returns to the home
 * tab before a double-press exit.
 */
package me.brilenia.yaca.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;
import java.util.UUID;

import me.brilenia.utils.AppManager;
import me.brilenia.utils.DeviceUtil;
import me.brilenia.utils.L;
import me.brilenia.utils.ShareUtil;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.http.FriendRequest;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.MeRequest;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.CacheLocation;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.frag.BaseFrag;
import me.brilenia.yaca.ui.frag.FragMe;
import me.brilenia.yaca.ui.frag.FragMomment;
import me.brilenia.yaca.ui.frag.FragShow;
import me.brilenia.yaca.util.ThreeDes;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener, IRequestCallBack {
	public static final String FRAG_Me = "personal_center";// 登录/个人中心
	public static final String FRAG_Show = "index";// 首页
	public static final String FRAG_Momment = "buz_center";// 参展

	/**
	 * Action of the broadcast sent each time this activity consumes a new chat message, so
	 * receivers showing conversations can reload.
	 */
	public static final String action_update_conversation = "me.brilenia.updateconversation";

	@ViewInject(R.id.btn_per_center)
	private View btn_me;
	@ViewInject(R.id.btn_index)
	private View btn_show;
	@ViewInject(R.id.btn_buz)
	private View btn_momment;

	private FragmentManager mfragmentManager;
	private NewMessageBroadcastReceiver msgReceiver;
	private MyConnectionListener connectionListener;
	/**
	 * Tag of the fragment now shown. Tab clicks, the back key and refreshes all compare against
	 * it, and showFragmentByTag hides the fragment it names before showing another.
	 */
	private String currentFragmentTag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_main);
		// Replays the cached login response before any network call so the user info is set at
		// once. It runs before mfragmentManager is assigned, so the refresh inside pareseLogin is
		// skipped by its null check.
		getCacheLogin();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.tip_loading));

		L.debug(false);
		DeviceUtil.init(getApplicationContext());
		ViewUtils.inject(this);
		initListenrs();
		// 添加到退出管理类
		AppManager.getInstance().addActivity(this);

		mfragmentManager = getSupportFragmentManager();
		// 更新Umeng在线参数
		MobclickAgent.updateOnlineConfig(this);
		// 开启Umeng更新
		UmengUpdateAgent.update(this);

		// 显示首页
		showFragmentByTag(FRAG_Show);

		// Each fix goes to MainBDLocationListner, which caches it, forwards it to the home tab,
		// uploads it and then stops the client.
		MankaApplocation.getInstance().startLocation(new MainBDLocationListner());
		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// These are ordered broadcasts, and priority 3 lets the receivers here run before
		// lower-priority ones such as ChatActivity's and stop the broadcast with abortBroadcast.
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);

		// 注册一个ack回执消息的BroadcastReceiver
		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
				.getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

		// 注册一个监听联系人
		EMContactManager.getInstance().setContactListener(new MyContactListener());
		// 注册一个监听连接状态的listener
		EMChatManager.getInstance().addConnectionListener(connectionListener = new MyConnectionListener());

		// 通知sdk，UI 已经初始化完毕
		EMChat.getInstance().setAppInited();
		// Network login with the stored credentials. On success it runs pareseLogin again with
		// fresh data, and that response overwrites the cache entry.
		login();
		// 开启Umeng更新
		UmengUpdateAgent.update(this);

	}

	/**
	 * Decodes the stored password and feeds the response cached under URL.login + name to
	 * pareseLogin with isCache true. A cache entry that JSONObject cannot parse ends in the caught
	 * exception and leaves the user unset.
	 */
	private void getCacheLogin() {
		String name = ShareUtil.getString(this, "", "user_name");
		String pass = ShareUtil.getString(this, "", "user_pass");
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pass)) {
			pass = ThreeDes.getUnDes(pass);
			String jsonStr = DBUtil.getCache(this, URL.login + name);
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				pareseLogin(name, pass, true, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/***
	 * 若本地保存了账号密码则自动登录
	 */
	private void login() {
		String name = ShareUtil.getString(this, "", "user_name");
		String pass = ShareUtil.getString(this, "", "user_pass");
		// Both stored values must be non-empty. The password is kept encoded and must be decoded
		// before it is sent.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pass)) {
			pass = ThreeDes.getUnDes(pass);
			login(name, pass);
		}
	}

	/**
	 * 已登录时上传缓存的位置信息
	 */
	private void uploadLocation() {
		// Uploads only when a user is set and a cached position exists, and the request's result
		// is ignored either way.
		if (MankaApplocation.getInstance().getUserInfo() != null) {
			CacheLocation cacheLocation = CacheLocation.getCacheLocation(this);
			if (cacheLocation != null) {
				new FriendRequest().save_user_location(this, MankaApplocation.getInstance().getUserInfo().getId(),
						cacheLocation.getLati(), cacheLocation.getLongti(), new IRequestCallBack() {

							@Override
							public void onRequestFailed(String requestKey, Object data) {
							}

							@Override
							public void OnRequestSucced(String requestKey, Object data) {
							}
						});
			}
		}

	}

	/***
	 * 登录方法
	 */
	private void login(final String user_name, final String user_pass) {
		// The dialog is cancelled on both failure and success, so it never stays open after the
		// request returns.
		progressDialog.show();
		new MeRequest().login(this, user_name, user_pass, new IRequestCallBack() {

			@Override
			public void onRequestFailed(String requestKey, Object data) {
				progressDialog.cancel();

			}

			@Override
			public void OnRequestSucced(String requestKey, Object data) {
				progressDialog.cancel();
				JSONObject jsonObject = (JSONObject) data;
				pareseLogin(user_name, user_pass, false, jsonObject);
			}
		});

	}

	/**
	 * Accepts the response only when status equals "ok", ignoring case, and "results" is an
	 * object. A null response, or any other status, changes nothing.
	 */
	private void pareseLogin(final String user_name, final String user_pass, boolean isCache, JSONObject jsonObject) {
		if (jsonObject != null) {
			String status = jsonObject.optString("status");
			JSONObject result = jsonObject.optJSONObject("results");
			if ("ok".equalsIgnoreCase(status) && result != null) {
				Gson gson = new Gson();
				UserInfo info = gson.fromJson(result.toString(), UserInfo.class);
				// Keeps the cover per user id, e.g. under key "cover42" for a user whose id is 42.
				ShareUtil.saveString(this, info.getCover(), "cover" + info.getId());
				MankaApplocation.getInstance().setUserInfo(info);
				refreshhFrags();// 登录成功后要刷新界面
				try {
					// The chat login is wrapped so that an exception from it cannot skip the
					// caching step below.
					loginEaseMob(info, user_name, user_pass);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only network responses are cached, so replaying the cache never rewrites it.
				if (!isCache) {
					DBUtil.insertOrUpdate(this, URL.login + user_name,
							jsonObject.toString());
				}
			}
		}

	}

	protected void loginEaseMob(final UserInfo info, final String user_name, final String userPass) {
		// Logs in to chat with the user's chat username. The login name, password and is_login
		// flag are written only in onSuccess, so a failed chat login does not update them.
		EMChatManager.getInstance().login(info.getChat_username(), "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {

			@Override
			public void onSuccess() {
				// The writes are posted to the UI thread rather than run on the callback's thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 登陆成功，保存用户名密码
						ShareUtil.saveBoolean(MainActivity.this, true, "is_login");
						ShareUtil.saveString(MainActivity.this, user_name, "user_name");
						// Stored encoded with ThreeDes.getDes. getCacheLogin and login decode it
						// with getUnDes.
						ShareUtil.saveString(MainActivity.this, ThreeDes.getDes(userPass), "user_pass");
						MankaApplocation.getInstance().setUserInfo(info);
						L.e("登录环信成功");
					}
				});
			}

			@Override
			public void onProgress(int arg0, String arg1) {
				L.e("登录环信 onProgress  int = " + arg0 + "  string = " + arg1);

			}

			@Override
			public void onError(int arg0, String arg1) {
				L.e("登录环信 onError  int = " + arg0 + "  string = " + arg1);

			}
		});

	}

	/**
	 * 刷新所有已添加的fragment
	 */
	public void refreshhFrags() {
		// Null while getCacheLogin runs in onCreate, because the manager is assigned later.
		if (mfragmentManager != null) {
			// Only fragments already added are refreshed. Tabs that were never opened have no
			// fragment and are skipped.
			Fragment frag_index = mfragmentManager.findFragmentByTag(FRAG_Show);
			if (frag_index != null && frag_index instanceof BaseFrag) {
				BaseFrag index = (BaseFrag) frag_index;
				index.onRefresh();
			}

			Fragment frag_buz = mfragmentManager.findFragmentByTag(FRAG_Momment);
			if (frag_buz != null && frag_buz instanceof BaseFrag) {
				BaseFrag buz = (BaseFrag) frag_buz;
				buz.onRefresh();
			}

			Fragment frag_center = mfragmentManager.findFragmentByTag(FRAG_Me);
			if (frag_center != null && frag_center instanceof BaseFrag) {
				BaseFrag center = (BaseFrag) frag_center;
				center.onRefresh();
			}
			// 刷新以后显示当前界面
			showFragmentByTag(currentFragmentTag);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so all added tabs reload each time the activity returns to the
		// front.
		refreshhFrags();
		String name = ShareUtil.getString(this, "", "user_name");
		String pass = ShareUtil.getString(this, "", "user_pass");
		// Opens LoginActivity only when both stored values are empty. Otherwise, if a past chat
		// login set is_login and the connection is down, it logs in to chat again.
		if (TextUtils.isEmpty(name) && TextUtils.isEmpty(pass)) {
			// 没有登录，跳转到登录界面
			Intent login = new Intent(this, LoginActivity.class);
			startActivity(login);
		} else if (ShareUtil.getBoolean(this, false, "is_login") && !EMChatManager.getInstance().isConnected()) {
			// 从前台或后台回到这个界面，保持im的连接
			try {
				// getUserInfo() can still be null here, before any login response was parsed. The
				// catch absorbs the resulting exception, and the callbacks ignore the outcome.
				EMChatManager.getInstance().login(//
						MankaApplocation.getInstance().getUserInfo().getChat_username(), //
						"CHAT_PASSWORD_PLACEHOLDER_2", //
						new EMCallBack() {

							@Override
							public void onSuccess() {
							}

							@Override
							public void onProgress(int arg0, String arg1) {
							}

							@Override
							public void onError(int arg0, String arg1) {
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initListenrs() {
		btn_show.setOnClickListener(this);
		btn_momment.setOnClickListener(this);
		btn_me.setOnClickListener(this);
	}

	/**
	 * 显示指定tag的fragment
	 * 
	 * @param toTag
	 */
	public void showFragmentByTag(String toTag) {
		// Finds the target fragment by tag and creates it if it is absent. A tag that matches none
		// of the three constants returns with nothing changed.
		try {
			Fragment toFragment = mfragmentManager.findFragmentByTag(toTag);
			if (toFragment == null) {
				toFragment = createFragmentByTag(toTag);
				if (toFragment == null) {
					return;
				}
			}

			// Null when nothing has been shown yet, in which case the target is only added or
			// shown.
			Fragment fromFragment = mfragmentManager.findFragmentByTag(currentFragmentTag);

			FragmentTransaction transaction = mfragmentManager.beginTransaction();

			// An added fragment is shown rather than added again. Hiding the previous tab instead
			// of replacing it keeps that tab's fragment alive.
			if (toFragment.isAdded()) {
				if (fromFragment != null) {
					transaction.hide(fromFragment).show(toFragment).commit();
				} else {
					transaction.show(toFragment).commit();
				}
			} else {
				if (fromFragment != null) {
					transaction.hide(fromFragment).add(R.id.fragment_container, toFragment, toTag).commit();
				} else {
					transaction.add(R.id.fragment_container, toFragment, toTag).commit();
				}
			}
			// Set only after the commit is issued, so an exception above leaves the old tag and
			// button colours in place.
			currentFragmentTag = toTag;
			changeBtns(toTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据tag更换底栏按钮的颜色
	 * 
	 * @param toTag
	 */
	private void changeBtns(String toTag) {
		// Exactly one button gets the deep colour. An unknown tag leaves every colour unchanged.
		if (FRAG_Momment.equals(toTag)) {
			btn_momment.setBackgroundColor(getResources().getColor(R.color.blue_deep));
			btn_show.setBackgroundColor(getResources().getColor(R.color.blue_index_buttom_bg));
			btn_me.setBackgroundColor(getResources().getColor(R.color.blue_index_buttom_bg));
		} else if (FRAG_Show.equals(toTag)) {
			btn_show.setBackgroundColor(getResources().getColor(R.color.blue_deep));
			btn_momment.setBackgroundColor(getResources().getColor(R.color.blue_index_buttom_bg));
			btn_me.setBackgroundColor(getResources().getColor(R.color.blue_index_buttom_bg));
		} else if (FRAG_Me.equals(toTag)) {
			btn_me.setBackgroundColor(getResources().getColor(R.color.blue_deep));
			btn_show.setBackgroundColor(getResources().getColor(R.color.blue_index_buttom_bg));
			btn_momment.setBackgroundColor(getResources().getColor(R.color.blue_index_buttom_bg));
		}
	}

	/**
	 * Returns null for any other tag, which showFragmentByTag treats as a no-op.
	 */
	private Fragment createFragmentByTag(String toTag) {
		Fragment fragment = null;
		if (FRAG_Show.equals(toTag)) {
			fragment = new FragShow();
		} else if (FRAG_Me.equals(toTag)) {
			fragment = new FragMe();
		} else if (FRAG_Momment.equals(toTag)) {
			fragment = new FragMomment();

		}
		return fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_index:
			// Clicking the tab that is already shown does nothing.
			if (!currentFragmentTag.equals(FRAG_Show)) {
				showFragmentByTag(FRAG_Show);
				changeBtns(FRAG_Show);
			}
			break;
		case R.id.btn_buz:
			if (!currentFragmentTag.equals(FRAG_Momment)) {
				showFragmentByTag(FRAG_Momment);
				changeBtns(FRAG_Momment);
			}
			break;

		case R.id.btn_per_center:
			if (!currentFragmentTag.equals(FRAG_Me)) {
				showFragmentByTag(FRAG_Me);
				changeBtns(FRAG_Me);
			}
			break;
		default:
			break;
		}
	}

	class MainBDLocationListner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location != null) {
				// Only these four fix types count as success. Any other result is dropped, but the
				// client is still stopped below.
				int type = location.getLocType();
				if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeOffLineLocation
						|| type == BDLocation.TypeCacheLocation || type == BDLocation.TypeNetWorkLocation) {
					L.d("定位成功");
					CacheLocation.saveLocation(location, MainActivity.this);
					Fragment show = mfragmentManager.findFragmentByTag(MainActivity.FRAG_Show);
					if (show != null && show instanceof FragShow) {
						FragShow index = (FragShow) show;
						index.onLocation(location);
					}
					uploadLocation();// 上传位置信息
				}
			}
			// Stops after every callback, even a null or failed one, so each startLocation yields
			// a single fix attempt.
			MankaApplocation.getInstance().getmLocationClient().stop();
		}
	}

	/**
	 * 单页面退出操作
	 */
	private long firstTime;
	/**
	 * firstTime holds the time of the last back press that showed the exit toast. ifExit becomes
	 * true only when the next press on the home tab comes within 2000 ms of it.
	 */
	private Boolean ifExit;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handExit;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 参展页先交给fragment处理返回键
			if (FRAG_Momment.equals(currentFragmentTag)) {
				Fragment fragment = mfragmentManager.findFragmentByTag(FRAG_Momment);
				if (fragment instanceof FragMomment) {
					FragMomment fragMomment = ((FragMomment) fragment);
					if (fragMomment.onBackPress()) {
						return true;
					}
				}

			}
			handExit = handExit();
		} else {
			// Keys other than back keep the default behaviour.
			handExit = super.onKeyDown(keyCode, event);
		}
		return handExit;
	}

	private boolean handExit() {
		// From any other tab, back returns to the home tab instead of counting toward exit.
		if (!FRAG_Show.equals(currentFragmentTag)) {
			showFragmentByTag(FRAG_Show);
		} else {
			// Example: a first press at t=10000 sets firstTime and shows the toast. A press at
			// t=11500 gives 1500 < 2000 and exits, while a press at t=12500 gives 2500, which
			// resets firstTime and shows the toast again.
			if (System.currentTimeMillis() - firstTime < 2000) {
				ifExit = true;
			} else {
				firstTime = System.currentTimeMillis();
				ifExit = false;

				ApplicationInfo appInfo = null;
				try {
					appInfo = getPackageManager()//
							.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// Stays without a label if the package lookup failed.
				String appLabel = "";
				if (appInfo != null) {
					appLabel = getResources().getString(appInfo.labelRes);
				}
				Toast.makeText(MainActivity.this, "再按一次退出" + appLabel, Toast.LENGTH_SHORT).show();
			}
			if (ifExit) {
				AppManager.getInstance().exitApp(MainActivity.this);
			}
		}

		// Always true, so the system never handles the back key itself.
		return true;
	}

	/**
	 * These activity-level callbacks do nothing. Each request in this class passes its own
	 * anonymous callback instead.
	 */
	@Override
	public void OnRequestSucced(String requestKey, Object data) {

	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws if the receiver is not registered, which the empty catches
			// absorb.
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(ackMessageReceiver);
		} catch (Exception e) {
		}
		// Removes the listener added in onCreate so it no longer calls back into this destroyed
		// activity.
		EMChatManager.getInstance().removeConnectionListener(connectionListener);

	}

	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 发送者
			String from = intent.getStringExtra("from");
			// 根据消息ID获取消息
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// If ChatActivity is open on the same conversation, it returns without aborting so the
			// broadcast reaches the chat screen. A group message is matched by its target and a
			// single chat by its sender.
			if (ChatActivity.activityInstance != null) {
				// 正在与该会话聊天时交给聊天界面处理
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					if (message.getTo().equals(ChatActivity.activityInstance.getToChatUsername())) {
						return;
					}
				} else {
					if (from.equals(ChatActivity.activityInstance.getToChatUsername())) {
						return;
					}
				}
			}
			// 拦截广播，否则在ChatActivity中会收到这个广播
			abortBroadcast();
			// 发送消息更新conversation页面
			Intent intent2 = new Intent(action_update_conversation);
			// Because the broadcast is aborted, this action and the refresh below are what tell
			// the conversation list and the FragMe tab to reload.
			sendBroadcast(intent2);

			if (mfragmentManager != null) {
				Fragment frag_center = mfragmentManager.findFragmentByTag(FRAG_Me);
				if (frag_center != null && frag_center instanceof BaseFrag) {
					BaseFrag center = (BaseFrag) frag_center;
					center.onRefresh();
				}
			}

		}
	}

	/**
	 * 消息回执BroadcastReceiver
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 拦截广播
			abortBroadcast();

			// The ack broadcast is always aborted first, so lower-priority receivers never see it,
			// even when the message is left unmarked.
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			if (conversation != null) {
				// 把message设为已回执
				EMMessage msg = conversation.getMessage(msgid);

				if (msg != null) {

					// 正在与对方单聊时不标记
					if (ChatActivity.activityInstance != null) {
						// Only a single chat whose sender is open in ChatActivity is skipped.
						// Group messages are always marked.
						if (msg.getChatType() == EMMessage.ChatType.Chat) {
							if (from.equals(ChatActivity.activityInstance.getToChatUsername()))
								return;
						}
					}

					msg.isAcked = true;
				}
			}

		}
	};
	private ProgressDialog progressDialog;

	/**
	 * 连接监听listener
	 * 
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Connection state is only logged and disconnects are ignored. onResume is
					// where the chat login is retried.
					L.d("onConnected");
				}

			});
		}

		@Override
		public void onDisconnected(final int error) {
		}

	}

	/**
	 * MyGroupChangeListener
	 * 
	 */
	private class MyGroupChangeListener implements GroupChangeListener {

		@Override
		public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
			// Invitations to groups missing from the local group list are ignored.
			boolean hasGroup = false;
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (group.getGroupId().equals(groupId)) {
					hasGroup = true;
					break;
				}
			}
			if (!hasGroup)
				return;

			// 被邀请
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			// A received text message with a random UUID is saved into the group conversation, so
			// the invitation shows in chat history and raises a notification.
			msg.setChatType(EMMessage.ChatType.GroupChat);
			msg.setFrom(inviter);
			msg.setTo(groupId);
			msg.setMsgId(UUID.randomUUID().toString());
			msg.addBody(new TextMessageBody(inviter + "邀请你加入了群聊"));
			// 保存邀请消息
			EMChatManager.getInstance().saveMessage(msg);
			// 提醒新消息
			EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});

		}

		@Override
		public void onInvitationAccpted(String groupId, String inviter, String reason) {

		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee, String reason) {

		}

		@Override
		public void onUserRemoved(String groupId, String groupName) {
			// 用户被移出群
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
			// 群被解散
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});

		}

		@Override
		public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {

		}

		@Override
		public void onApplicationAccept(String groupId, String groupName, String accepter) {
			// 被接受入群申请

			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			// Same pattern as for invitations, here recording an accepted join request in the
			// group conversation.
			msg.setChatType(EMMessage.ChatType.GroupChat);
			msg.setFrom(accepter);
			msg.setTo(groupId);
			msg.setMsgId(UUID.randomUUID().toString());
			msg.addBody(new TextMessageBody(accepter + "同意了你的群聊申请"));
			// 保存同意消息
			EMChatManager.getInstance().saveMessage(msg);
			// 提醒新消息
			EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});

		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
			// 被拒绝入群申请
		}

	}

	/**
	 * 联系人变化listener
	 * 
	 */
	private class MyContactListener implements EMContactListener {

		@Override
		public void onContactAdded(List<String> usernameList) {
			// Contact changes are only logged. A null list logs an empty size instead of failing.
			L.d("新增联系人 size = " + (usernameList == null ? "" : usernameList.size()));
		}

		@Override
		public void onContactDeleted(final List<String> usernameList) {
			// 被删除
			L.d("删除联系人 size = " + (usernameList == null ? "" : usernameList.size()));
		}

		@Override
		public void onContactInvited(String username, String reason) {
			// Besides logging, a friend invitation also raises the new-message notification.
			L.d("好友邀请  " + username + "请求加你为好友,reason: " + reason);
			// 提醒新消息
			EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
		}

		@Override
		public void onContactAgreed(String username) {
			L.d("同意 加好友  " + username + "同意了你的好友请求");
		}

		@Override
		public void onContactRefused(String username) {
			L.d("拒绝加好友   " + username + "拒绝了你的好友请求");
		}

	}

}
