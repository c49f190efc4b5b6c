/*
 * Holds process-wide state: a static instance, the logged-in user, the friend list, the moments
 * list and one location client. onCreate sets up the image loader, Global and the chat SDK. When
 * the current process name can be found, it also sets up chat notifications: their text, icon and
 * the screen opened on a tap. Moments are kept newest-date-first by addMomments, and addMomment
 * merges by id. startLocation reuses the client created lazily by getmLocationClient.
 */
package me.brilenia.yaca;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import me.brilenia.utils.L;
import me.brilenia.utils.ShareUtil;
import me.brilenia.yaca.db.UserDao;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.MommentBean;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.ChatActivity;
import me.brilenia.yaca.ui.DBUtil;
import me.brilenia.yaca.ui.me.ConversationActivity;
import me.brilenia.yaca.util.Global;

public class MankaApplocation extends Application {

	private static MankaApplocation instance;

	private UserInfo userInfo;

	private List<UserInfo> friends;

	private LocationClient mLocationClient;
	
	private List<MommentBean> mommentBeans;
	
	private UserDao userDao;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance and the notification listeners below can use it.
		instance = this;

		mommentBeans = new ArrayList<MommentBean>();
		
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));

		Global.init(getApplicationContext());

		EMChat.getInstance().init(getApplicationContext());

		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);

		// getAppName returns null when no running process matches the pid or every match fails its
		// lookup; then notification options are left unset.
		if (processAppName != null && !processAppName.equals("")) {
			Log.d("DemoApplication", "Initialize EMChat SDK");

			EMChat.getInstance().init(instance);
			EMChatOptions options = EMChatManager.getInstance()
					.getChatOptions();

			options.setAcceptInvitationAlways(false);

			options.setNotificationEnable(true);

			options.setNoticeBySound(true);

			options.setNoticedByVibrate(true);

			options.setUseSpeaker(true);

			options.setNotifyText(new OnMessageNotifyListener() {

				@Override
				public String onSetNotificationTitle(EMMessage message) {
					return "Manka";
				}

				@Override
				public String onNewMessageNotify(EMMessage message) {
					// The sender's nick_name attribute is used, falling back to the sender id.
					return "你的好基友 "
							+ message.getStringAttribute("nick_name", message.getFrom())
							+ " 发来了一条消息哦";
				}

				@Override
				public String onLatestMessageNotify(EMMessage message,
						int fromUsersNum, int messageNum) {
					// Two senders with five messages give "2个基友，发来了5条消息".
					return fromUsersNum + "个基友，发来了" + messageNum + "条消息";
				}

				@Override
				public int onSetSmallIcon(EMMessage message) {
					return R.drawable.ic_launcher;
				}

			});

			options.setOnNotificationClickListener(new OnNotificationClickListener() {

				@Override
				public Intent onNotificationClick(EMMessage message) {
					Intent intent = new Intent(
							MankaApplocation.instance,
							ChatActivity.class);
					EMMessage.ChatType chatType = message.getChatType();
					// Single chats open ChatActivity with the sender's id, nick name and head. Any
					// other chat type replaces the intent with ConversationActivity, which gets no
					// extras.
					if (chatType == EMMessage.ChatType.Chat) {
						intent.putExtra("userId", message.getFrom());
						intent.putExtra("chatType", 1);
						intent.putExtra("nickName", message.getStringAttribute("nick_name", message.getFrom()));
						intent.putExtra("head", message.getStringAttribute("head", message.getFrom()));
					} else {
						intent = new Intent(MankaApplocation.instance,
								ConversationActivity.class);

					}
					return intent;
				}
			});
		}
	}

	public static MankaApplocation getInstance() {
		return instance;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		// Raw types are used, so each element is cast below.
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					// The label result is discarded; the lookup only throws for a process name
					// that is not an installed package name, and the catch then skips that
					// process.
					pm.getApplicationLabel(pm.getApplicationInfo(
							info.processName,
							PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}
	
	/**
	 * Registers the listener on the shared client, then starts it in high-accuracy mode with gcj02
	 * coordinates and address lookup.
	 */
	public void startLocation(BDLocationListener bdLocationListener) {
		mLocationClient = getmLocationClient();
		mLocationClient.registerLocationListener(bdLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 设置坐标类型为gcj02

		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		L.e("--开始定位--");
	}
	
	public LocationClient getmLocationClient() {
		// Created lazily, so every caller shares one client.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext());
		}
		return mLocationClient;
	}

	public List<UserInfo> getFriends() {
		// A null list yields a fresh empty list that is not stored, so changes to it are lost.
		return friends == null ? new ArrayList<UserInfo>(): friends;
	}

	public void setFriends(List<UserInfo> friends) {
		this.friends = friends;
	}

	//添加好友信息
	public void insertFriends(List<UserInfo> friends) {
		// The list is reloaded from the DAO after saving, so memory matches what was stored.
		if (userDao == null) userDao = new UserDao(instance);
		userDao.saveContactList(friends);
		this.friends = userDao.getContactList();
	}
	public List<MommentBean> getMommentBeans() {
		return mommentBeans;
	}

	public void addMomments(List<MommentBean> beans) {
		// The caller's list object is stored and sorted in place, so the caller also sees the new
		// order.
		mommentBeans = beans;
		// One formatter serves every comparison of this sort.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Collections.sort(mommentBeans, new Comparator<MommentBean>() {
			@Override
			public int compare(MommentBean lhs, MommentBean rhs) {
				int result = 0;
				try {
					// Comparing rhs to lhs sorts in descending order, so a later day comes before
					// an earlier one. An unparseable date compares as equal (0).
					result = sdf.parse(rhs.getDate()).compareTo(sdf.parse(lhs.getDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return result;
			}
			
		});
	}
	
	public void addMomment(MommentBean bean) {
		// A matching id updates the stored item field by field, so references held elsewhere see
		// the new values. A new id is appended at the end without re-sorting.
		String id = bean.getId();
		int size = mommentBeans.size();
		for (int i = 0; i < size; i++) {
			MommentBean item = mommentBeans.get(i);
			if (item.getId().equals(id)) {
				item.setComment(bean.getComment());
				item.setComment_count(bean.getComment_count());
				item.setContent(bean.getContent());
				item.setDate(bean.getDate());
				item.setHead(bean.getHead());
				item.setImg(bean.getImg());
				item.setLike_count(bean.getLike_count());
				item.setNickname(bean.getNickname());
				item.setUser_id(bean.getUser_id());
				return;
			}
		}
		mommentBeans.add(bean);
	}
	
	public void removeMomment(int i) {
		// i must be a valid index into the current list.
		mommentBeans.remove(i);
	}
	public void updateUserInfo(UserInfo savingUserInfo) {
		 // setUserInfo must have been called first; the fields are copied onto the existing
		 // object.
		 userInfo.setAbout(savingUserInfo.getAbout());
		 userInfo.setBirthday(savingUserInfo.getBirthday());
		 userInfo.setCity(savingUserInfo.getCity());
		 userInfo.setCity_id(savingUserInfo.getCity_id());
		 userInfo.setEmail(savingUserInfo.getEmail());
		 userInfo.setHead(savingUserInfo.getHead());
		 userInfo.setNickname(savingUserInfo.getNickname());
		 userInfo.setPhone(savingUserInfo.getPhone());
		 userInfo.setSex(savingUserInfo.getSex());
		 userInfo.setTag(savingUserInfo.getTag());
		 // Then calls DBUtil.insertOrUpdate with the login URL joined to the user_name saved
		 // through ShareUtil, plus an empty string.
		 DBUtil.insertOrUpdate(this, URL.login + ShareUtil.getString(this, "", "user_name"), "");
	}

}
