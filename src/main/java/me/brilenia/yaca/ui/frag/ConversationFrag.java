/*
 * Shows the signed-in user's one-to-one chat conversations as a list, newest last message first,
 * and opens a chat when a row is tapped. onCreateView sets up the adapter and calls
 * requestConversation. That method loads the chat SDK's local conversations, joins the non-group
 * user names, and asks the server for their user details. OnRequestSucced then turns the details
 * into rows for the adapter and reports the outcome to the host MessageListActivity. A tap goes
 * through enterChat, which logs in to the chat server first if it is not connected, then through
 * startChatActivity.
 */
package me.brilenia.yaca.ui.frag;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.exceptions.EaseMobException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import me.brilenia.utils.CommomUtil;
import me.brilenia.utils.L;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.ConversationAdapter;
import me.brilenia.yaca.http.FriendRequest;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.AddFriendRequest;
import me.brilenia.yaca.pojo.ConversationBean;
import me.brilenia.yaca.pojo.UserDetail;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.ChatActivity;
import me.brilenia.yaca.ui.me.MessageListActivity;

import org.json.JSONObject;

/**
 * The host activity must be a MessageListActivity, since load results are reported by casting
 * getActivity() to it.
 */
public class ConversationFrag extends BaseFrag {

	@ViewInject(R.id.list)
	PullToRefreshListView list;

	/**
	 * Both response branches fill this adapter: the user-detail branch replaces its rows, and the
	 * friend-request branch appends to them.
	 */
	private ConversationAdapter conversationAdapter;

	private FriendRequest friendRequest;

	/**
	 * Read from the application's user info when the view is created; userId is sent with each
	 * server request.
	 */
	private String userId, nickName;

	/**
	 * Built on the thread that creates the fragment, and used to move SDK callbacks back onto that
	 * thread before touching the UI.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.frag_conversasions, null);
		ViewUtils.inject(this, content);

		friendRequest = new FriendRequest();

		UserInfo myUserInfo = MankaApplocation.getInstance().getUserInfo();
		userId = myUserInfo.getId();
		nickName = myUserInfo.getNickname();

		// Pull gestures are off, so reloads go through onRefresh; setRefreshing shows the loading
		// state meanwhile.
		list.setMode(PullToRefreshBase.Mode.DISABLED);
		list.setRefreshing();
		conversationAdapter = new ConversationAdapter(getActivity(), new ArrayList<ConversationBean>());
		list.setAdapter(conversationAdapter);

		requestConversation();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts its header row as position 0, so the adapter
				// index is position minus one.
				ConversationBean item = conversationAdapter.getItem(position - 1);

				enterChat(item);
			}
		});

		return content;
	}

	@Override
	public void OnRequestSucced(String requestKey, Object data) {
		// As on failure, a response that lands after the fragment is detached has no screen to
		// update.
		if (null == getActivity()) {
			return;
		}
		Bundle b = null;
		if (URL.user_detail_by_chatname.equals(requestKey)) {
			b = ResponseParser.paresUserDetailList((JSONObject) data);
			if (200 == b.getInt("status")) {
				List<UserDetail> result = (List<UserDetail>) b.getSerializable("results");
				// Each returned detail is matched to a local conversation by its chat user name.
				Hashtable<String, EMConversation> conHashtable = EMChatManager.getInstance().getAllConversations();

				if (null != result && 0 < result.size()) {
					List<ConversationBean> list = new ArrayList<ConversationBean>();
					int size = result.size();
					UserDetail ud;
					ConversationBean bean;
					EMConversation conversation;
					for (int i = 0; i < size; i++) {
						ud = result.get(i);
						conversation = conHashtable.get(ud.getChat_username());
						// Details with no local conversation get no row.
						if (null != conversation) {
							bean = new ConversationBean();
							bean.setDetail(ud);
							// A conversation with no last message gets time 0, so it sorts after
							// every conversation that has one.
							bean.setLastMsgTime(null == conversation.getLastMessage() ? 0L : conversation
									.getLastMessage().getMsgTime());
							list.add(bean);
						}
					}

					// 根据最后一条消息的时间排序
					Collections.sort(list, new Comparator<ConversationBean>() {

						@Override
						public int compare(ConversationBean conbean1, ConversationBean conbean2) {
							// Arguments are reversed for descending order: with times 500 and 900,
							// compare(500, 900) returns Long.compare(900, 500) = 1, so the 900 row
							// comes first.
							return Long.compare(conbean2.getLastMsgTime(), conbean1.getLastMsgTime());
						}
					});

					// The rows are replaced only when the result is non-empty; an empty result
					// keeps the old rows but still reports success.
					conversationAdapter.clear();
					conversationAdapter.addDataList(list);
				}

				((MessageListActivity) getActivity()).load(true);
			} else {
				CommomUtil.toastLong(getActivity(), b.getString("message"));
				((MessageListActivity) getActivity()).load(false);
			}

		} else if (URL.add_notify_list.equals(requestKey)) {
			// Friend requests are appended as extra rows after whatever the adapter already holds.
			b = ResponseParser.paresAddRequestList((JSONObject) data);
			if (200 == b.getInt("status")) {
				List<AddFriendRequest> result = (List<AddFriendRequest>) b
						.getSerializable("results");
				if (null != result && 0 < result.size()) {
					List<ConversationBean> list = new ArrayList<ConversationBean>();
					List<String> uids = new ArrayList<String>();
					int size = result.size();
					AddFriendRequest request;
					ConversationBean bean;
					for (int i = 0; i < size; i++) {
						request = result.get(i);
						// Duplicate requests from the same chat user name keep only the first; the
						// contains check scans the list, so cost grows quadratically with the
						// count.
						if (!uids.contains(request.getChat_username())) {
							bean = new ConversationBean();
							bean.setAddFriendRequest(request);
							list.add(bean);
							uids.add(request.getChat_username());
						}
					}
					conversationAdapter.addDataList(list);
				}

			} else {
				CommomUtil.toastLong(getActivity(), b.getString("message"));
			}
		}
	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {
		// Skipped when detached; otherwise the host is told the load failed and a toast is shown.
		if (null != getActivity()) {
			((MessageListActivity) getActivity()).load(false);
			CommomUtil.toastLong(getActivity(), R.string.tip_load_failed);
		}
	}

	/**
	 * Sends acceptance ("1") for the request's notify id. On any server reply it toasts the
	 * message and opens a chat with the requester, passing an empty head. On a transport failure
	 * it only toasts.
	 */
	protected void agreeRequest(final AddFriendRequest addFriendRequest) {
		friendRequest.friend_agree_request(getActivity(), userId, addFriendRequest.getNotify_id(), "1",
				new IRequestCallBack() {

					@Override
					public void onRequestFailed(String requestKey, Object data) {
						CommomUtil.toastLong(getActivity(), R.string.tip_load_failed);
					}

					@Override
					public void OnRequestSucced(String requestKey, Object data) {
						// Parsed with the user-detail parser; only status and message are read
						// from the result.
						Bundle b = ResponseParser.paresUserDetailList((JSONObject) data);
						CommomUtil.toastLong(getActivity(), b.getString("message"));
						if (200 == b.getInt("status")) {
							Intent i = new Intent(getActivity(), ChatActivity.class);
							i.putExtra("userId", addFriendRequest.getChat_username());
							i.putExtra("nickName", addFriendRequest.getNickname());
							i.putExtra("head", "");
							i.putExtra("id", addFriendRequest.getUser_id());
							startActivity(i);
						} else {
							Intent i = new Intent(getActivity(), ChatActivity.class);
							i.putExtra("userId", addFriendRequest.getChat_username());
							i.putExtra("nickName", addFriendRequest.getNickname());
							i.putExtra("head", "");
							i.putExtra("id", addFriendRequest.getUser_id());
							startActivity(i);
						}
					}
				});
	}

	/**
	 * The list is requested with this fragment as callback, so the results arrive in
	 * OnRequestSucced.
	 */
	private void requestAddRequest() {
		friendRequest.friend_request_list(getActivity(), userId, this);
	}

	private void requestConversation() {
		// Runs on a new thread and only logs the contact names; an SDK exception is printed and
		// does not affect the list load.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 联系人列表
					L.d("friends = " + EMContactManager.getInstance().getContactUserNames().toString());
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}).start();

		// Loading is asynchronous; success leads to the server detail request, error reports
		// failure to the host.
		EMChatManager.getInstance().loadAllConversations(new EMCallBack() {

			@Override
			public void onSuccess() {
				Hashtable<String, EMConversation> conHashtable = EMChatManager.getInstance().getAllConversations();
				L.d("getAllConversations size = " + conHashtable.size());
				EMConversation conversation;
				final StringBuilder users = new StringBuilder();
				// Joins names with commas: conversations "a", "b" and one group give "a,b".
				Iterator<String> it = conHashtable.keySet().iterator();
				while (it.hasNext()) {
					conversation = conHashtable.get(it.next());

					// 过滤群聊
					if (!conversation.isGroup()) {
						// A comma goes before every name except the first.
						if (0 < users.length())
							users.append(",");
						users.append(conversation.getUserName());
					}
				}

				if (0 < users.length()) {
					// The request is posted to the handler so that it and its UI updates run on
					// the fragment's thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							friendRequest.get_user_detail_by_chatname(getActivity(), userId, users.toString(),
									ConversationFrag.this);
						}
					});
				} else {
					// With no one-to-one conversations no request is sent, and the host is told
					// the load succeeded with the list unchanged.
					handler.post(new Runnable() {

						@Override
						public void run() {
							((MessageListActivity) getActivity()).load(true);
						}
					});
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				// An SDK load error is reported to the host on the handler's thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						((MessageListActivity) getActivity()).load(false);
					}
				});
			}
		});
	}

	@Override
	public void onRefresh() {
		requestConversation();
	}

	/**
	 * Redraws the current rows without reloading them; it does nothing before onCreateView has
	 * built the adapter.
	 */
	public void notifyDataChange() {
		if (null != conversationAdapter) {
			conversationAdapter.notifyDataSetChanged();
			L.d("有新消息，调用会话列表刷新");
		}
	}

	public void enterChat(final ConversationBean bean) {
		UserInfo myUserInfo = MankaApplocation.getInstance().getUserInfo();
		// When disconnected, a dialog is shown while the fragment logs in, and the chat opens only
		// after a successful login.
		if (!EMChatManager.getInstance().isConnected()) {
			final ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.show();

			EMChatManager.getInstance().login(myUserInfo.getChat_username(), "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {
				@Override
				public void onSuccess() {
					progressDialog.cancel();
					// The login callback may run off the UI thread, so the activity is started
					// through runOnUiThread.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							L.e("登录环信成功");
							startChatActivity(bean);
						}
					});
				}

				@Override
				public void onProgress(int arg0, String arg1) {
					// Login goes on; onSuccess or onError closes the dialog.
					L.e("登录环信 onProgress  int = " + arg0 + "  string = " + arg1);
				}

				@Override
				public void onError(int arg0, String arg1) {
					// On a login error the dialog closes, a toast is shown, and no chat opens.
					progressDialog.cancel();
					L.e("登录环信 onError  int = " + arg0 + "  string = " + arg1);
					CommomUtil.toastShort(getActivity(), "连接不到聊天服务器");
				}
			});
		} else {
			startChatActivity(bean);
		}
	}

	/**
	 * Opens ChatActivity with the row's chat name, nickname and head, then clears that
	 * conversation's unread count.
	 */
	public void startChatActivity(ConversationBean item) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("userId", item.getChat_name());
		intent.putExtra("nickName", item.getNickName());
		intent.putExtra("head", item.getHead());
		startActivity(intent);

		EMConversation conversation = EMChatManager.getInstance().getConversation(item.getChat_name());
		conversation.resetUnsetMsgCount();
		// Redraws the list so the row shows the reset unread count.
		conversationAdapter.notifyDataSetChanged();
	}

}
