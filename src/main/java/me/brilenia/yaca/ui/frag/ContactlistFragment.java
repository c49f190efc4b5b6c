/*
 * Shows the signed-in user's friends and pending friend requests in one list, fetched from the
 * server through FriendRequest and parsed by ResponseParser. requestContacts stores the friend
 * list in the application object. It then rebuilds the adapter from those friends plus the request
 * rows kept in addList_after, and requestAddRequest refills addList_after and rebuilds the adapter
 * the same way. After each rebuild the adapter starts with a '#' row whose isFriend is "0".
 * Tapping a row with isFriend "0" opens the request screen; tapping any other row opens a chat,
 * logging in to the chat server first if the connection is down.
 */
package me.brilenia.yaca.ui.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.brilenia.utils.CommomUtil;
import me.brilenia.utils.L;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.ContactAdapter;
import me.brilenia.yaca.db.UserDao;
import me.brilenia.yaca.http.FriendRequest;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.pojo.AddFriendRequest;
import me.brilenia.yaca.pojo.ShowDetailBean;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.ChatActivity;
import me.brilenia.yaca.ui.me.AddReqsListActivity;
import me.brilenia.yaca.ui.me.FriendsListActivity;
import me.brilenia.yaca.widget.Sidebar;

import org.json.JSONObject;

/**
 * 联系人列表页
 */
public class ContactlistFragment extends Fragment {
	private ContactAdapter adapter;
	private InputMethodManager inputMethodManager;
	private ListView listView;
	/**
	 * Mirrors the last onHiddenChanged value, so onResume skips refreshing while the fragment is
	 * hidden.
	 */
	private boolean hidden;
	private Sidebar sidebar;
	/**
	 * Shared by the request fetch, the request answers and the chat login; each of their callbacks
	 * cancels it when done.
	 */
	ProgressDialog progressDialog;
	/**
	 * Id of the signed-in user, sent with every friend request call; it is read in onCreateView
	 * and again in onActivityCreated.
	 */
	private String userId = "";
	private FriendRequest friendRequest;
	/**
	 * Request rows kept between rebuilds. They are AddFriendRequest items stored as UserInfo, each
	 * with header '#' and isFriend "0", and sortAndSetList merges them with the friends.
	 */
	private List<UserInfo> addList_after = new ArrayList<UserInfo>();
	/**
	 * Passed to ChatActivity as an extra; when it is non-null, opening a chat also finishes the
	 * host activity.
	 */
	private ShowDetailBean showDetail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		userId = MankaApplocation.getInstance().getUserInfo().getId();
		return inflater.inflate(R.layout.fragment_contact_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If this throws, the exception is only printed and userId keeps the value set in
		// onCreateView.
		try {
			userId = MankaApplocation.getInstance().getUserInfo().getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.tip_loading));
		friendRequest = new FriendRequest();
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		listView = (ListView) getView().findViewById(R.id.list);
		sidebar = (Sidebar) getView().findViewById(R.id.sidebar);
		// The sidebar is given the list, and the adapter is given the sidebar, so the two stay
		// linked.
		sidebar.setListView(listView);
		// 设置adapter
		adapter = new ContactAdapter(getActivity(), R.layout.row_contact, new ArrayList<UserInfo>(), sidebar);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserInfo info = adapter.getItem(position);
				// Request rows and the leading placeholder carry isFriend "0", so they open the
				// request list; onActivityResult checks for code 2001 when it returns.
				if ("0".equals(info.getIsFriend())) {
					// 非好友关系
					Intent intent = new Intent(getActivity(), AddReqsListActivity.class);
					startActivityForResult(intent, 2001);
				} else {
					enterChat(info);
				}
			}

		});
		// The friend list is fetched each time the activity is created, while requestAddRequest is
		// only called after a request is accepted.
		requestContacts();
	}

	/**
	 * Public hook that appends a placeholder request row; the row appears at the next rebuild
	 * through sortAndSetList.
	 */
	public void addNotice() {
		AddFriendRequest item = new AddFriendRequest();
		item.setHeader("#");
		item.setIsFriend("0");
		// Adds a "#" placeholder to the request rows. The next successful request fetch clears it.
		addList_after.add(item);
	}

	/**
	 * 显示好友请求确认对话框
	 * 
	 * @param info 好友请求
	 */
	protected void showAddFriend(final AddFriendRequest info) {
		// The negative button sends answer "0" and the positive one sends "1" for the same notify
		// id. Both treat status 200 as success and show a toast otherwise.
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("同意  " + info.getNickname() + " 的好友请求").setTitle("好友请求").setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog.show();
				friendRequest.friend_agree_request(getActivity(), userId, info.getNotify_id(), "0", new IRequestCallBack() {
					@Override
					public void onRequestFailed(String requestKey, Object data) {
						progressDialog.cancel();
						CommomUtil.toastShort(getActivity(), "操作失败");
					}

					@Override
					public void OnRequestSucced(String requestKey, Object data) {
						progressDialog.cancel();
						if (200 == ResponseParser.checkStatus((JSONObject) data).getInt("status")) {
							// Either answer drops the request row and its pending entry, so a
							// later rebuild does not show it again. Accepting also reloads
							// contacts and pending requests so the new friend appears.
							addList_after.remove(info);
							adapter.remove(info);
						} else {
							CommomUtil.toastShort(getActivity(), "操作失败");
						}
					}
				});
			}
		}).setPositiveButton("同意", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				friendRequest.friend_agree_request(getActivity(), userId, info.getNotify_id(), "1", new IRequestCallBack() {
					@Override
					public void onRequestFailed(String requestKey, Object data) {
						progressDialog.cancel();
						CommomUtil.toastShort(getActivity(), "操作失败");
					}

					@Override
					public void OnRequestSucced(String requestKey, Object data) {
						progressDialog.cancel();
						if (200 == ResponseParser.checkStatus((JSONObject) data).getInt("status")) {
							addList_after.remove(info);
							adapter.remove(info);
							requestContacts();
							requestAddRequest();
						} else {
							CommomUtil.toastShort(getActivity(), "操作失败");
						}
					}
				});
			}
		}).create();
		alertDialog.show();
	}

	/**
	 * Fetches the pending requests, removes duplicates and rebuilds the whole adapter from the
	 * stored friends plus the new request rows.
	 */
	private void requestAddRequest() {
		progressDialog.show();
		friendRequest.friend_request_list(getActivity(), userId, new IRequestCallBack() {
			@Override
			public void onRequestFailed(String requestKey, Object data) {
				progressDialog.cancel();
			}

			@Override
			public void OnRequestSucced(String requestKey, Object data) {
				progressDialog.cancel();
				Bundle bundle = ResponseParser.paresAddRequestList((JSONObject) data);
				if (200 == bundle.getInt("status")) {
					// A missing results entry is treated as an empty list, which still clears the
					// old rows below.
					List<AddFriendRequest> addList = (List<AddFriendRequest>) bundle.getSerializable("results");
					if (addList == null) {
						addList = new ArrayList<AddFriendRequest>();
					}
					ArrayList<String> ids = new ArrayList<String>();
					int size = addList.size();
					// The old request rows are replaced by every response, an empty or missing
					// list too, so an answered request is not shown again.
					addList_after.clear();
					for (int i = 0; i < size; i++) {
						AddFriendRequest item = addList.get(i);
						// Keeps only the first request per chat username: for usernames u1, u2, u1
						// the third entry is dropped, so two rows are added.
						if (!ids.contains(item.getChat_username())) {
							item.setIsFriend("0");
							item.setHeader("#");
							addList_after.add(item);
							ids.add(item.getChat_username());
						}
					}
					// The adapter is cleared first because sortAndSetList only appends.
					adapter.clear();
					List<UserInfo> infos = MankaApplocation.getInstance().getFriends();
					sortAndSetList(infos, addList_after);
					adapter.notifyDataSetChanged();
				} else {
					// On a non-200 status the old rows stay on screen and the server's message is
					// shown.
					CommomUtil.toastLong(getActivity(), bundle.getString("message"));
				}
			}
		});
	}

	/**
	 * Merges the friends and request rows into a new list, sorts it by header with
	 * String.compareTo, puts a fresh '#' placeholder first and appends everything to the adapter.
	 * Every item needs a non-null header. Since '#' sorts below digits and letters, headers B, #,
	 * A come out as #, A, B, so request rows come right after the placeholder.
	 */
	protected void sortAndSetList(List<UserInfo> infos, List<UserInfo> addList) {
		List<UserInfo> users = new ArrayList<UserInfo>();
		users.addAll(infos);
		users.addAll(addList);
		// Collections.sort is stable, so among equal headers the friends stay ahead of the request
		// rows.
		Collections.sort(users, new Comparator<UserInfo>() {
			@Override
			public int compare(UserInfo lhs, UserInfo rhs) {
				return lhs.getHeader().compareTo(rhs.getHeader());
			}
		});
		AddFriendRequest item = new AddFriendRequest();
		item.setHeader("#");
		item.setIsFriend("0");
		users.add(0, item);
		adapter.addAll(users);
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * 删除联系人
	 * 
	 * @param tobeDeleteUser 要删除的联系人
	 */
	public void deleteContact(final UserInfo tobeDeleteUser) {
		// Removes the contact from the chat server and the local database on a worker thread, then
		// updates the adapter on the UI thread. The dialog cannot be dismissed by a touch outside
		// it while this runs.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("正在删除...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().deleteContact(tobeDeleteUser.getUsername());
					// 删除db中此用户的数据
					UserDao dao = new UserDao(getActivity());
					dao.deleteContact(tobeDeleteUser.getUsername());
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							adapter.remove(tobeDeleteUser);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (final Exception e) {
					// Once the user has left, the fragment has no activity and nothing is shown.
					final Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(activity, "删除失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 把user移入到黑名单
	 */
	private void moveToBlacklist(final String username) {
		// Adds the user to the chat server's blacklist on a worker thread, passing false as given,
		// then shows a toast and refreshes on the UI thread.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("正在移入黑名单...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// 加入到黑名单
					EMContactManager.getInstance().addUserToBlackList(username, false);
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(getActivity(), "移入黑名单成功", Toast.LENGTH_SHORT).show();
							refresh();
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(getActivity(), "移入黑名单失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Posts getContactList and a data-set notify to the UI thread. Any exception here, such as
	 * when getActivity returns null after detach, is only printed.
	 */
	public void refresh() {
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getContactList();
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void getContactList() {

	}

	/**
	 * 请求通信录列表
	 */
	private void requestContacts() {
		// Loads the friend list and reports the outcome to the host through load(true) or
		// load(false). The host activity must be a FriendsListActivity, since every path casts to
		// it.
		friendRequest.friend_list(getActivity(), userId, new IRequestCallBack() {
			@Override
			public void onRequestFailed(String requestKey, Object data) {
				CommomUtil.toastShort(getActivity(), "获取好友信息失败");
				((FriendsListActivity) getActivity()).load(false);
			}

			public void OnRequestSucced(String requestKey, Object data) {
				JSONObject jsonObject = (JSONObject) data;
				Bundle bundle = ResponseParser.paresUserInfoList(jsonObject);
				if (200 == bundle.getInt("status", 0)) {
					((FriendsListActivity) getActivity()).load(true);
					List<UserInfo> infos = (List<UserInfo>) bundle.getSerializable("results");
					if (infos == null) {
						infos = new ArrayList<UserInfo>();
					}
					// Friends are ordered by id before insertFriends stores them; sortAndSetList
					// sets the display order by header afterwards.
					Collections.sort(infos, new Comparator<UserInfo>() {
						@Override
						public int compare(UserInfo lhs, UserInfo rhs) {
							return lhs.getId().compareTo(rhs.getId());
						}
					});
					MankaApplocation.getInstance().insertFriends(infos);
					// The adapter is rebuilt for every friend list, an empty or missing one too,
					// so the request row 0 always shows.
					adapter.clear();
					// The rebuild reads the friends back from the application object rather than
					// using infos directly.
					sortAndSetList(MankaApplocation.getInstance().getFriends(), addList_after);
				} else {
					((FriendsListActivity) getActivity()).load(false);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the request list opened with code 2001 reloads the friends.
		if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
			requestContacts();
		}
	}

	/**
	 * 进入聊天页面
	 * */
	private void enterChat(final UserInfo info) {
		final UserInfo myUserInfo = MankaApplocation.getInstance().getUserInfo();
		// Without a live chat connection the user logs in first and the chat opens from onSuccess;
		// otherwise the chat opens at once.
		if (!EMChatManager.getInstance().isConnected()) {
			progressDialog.show();
			EMChatManager.getInstance().login(myUserInfo.getChat_username(), "<chat-password>", new EMCallBack() {
				@Override
				public void onSuccess() {
					progressDialog.cancel();
					// startChatActivity runs on the UI thread because it starts an activity and
					// may finish the host.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							L.e("登录环信成功");
							startChatActivity(info);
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
					progressDialog.cancel();
					L.e("登录环信 onError  int = " + arg0 + "  string = " + arg1);
					CommomUtil.toastShort(getActivity(), "连接不到聊天服务器");
				}
			});
		} else {
			startChatActivity(info);
		}

	}

	/**
	 * Opens ChatActivity for the row's chat username and resets that conversation's unread count.
	 * When a showDetail bean is set, the host activity is finished after the chat starts.
	 */
	private void startChatActivity(UserInfo info) {

		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("userId", info.getChat_username());
		intent.putExtra("nickName", info.getNickname());
		intent.putExtra("head", info.getHead());
		intent.putExtra("showDetail", showDetail);
		startActivity(intent);
		EMConversation conversation = EMChatManager.getInstance().getConversation(info.getChat_username());
		conversation.resetUnsetMsgCount();
		if (null != showDetail) {
			getActivity().finish();
		}
	}

	/**
	 * The only setter for showDetail; it must be called before a chat is opened for the bean to be
	 * passed along.
	 */
	public void setShowDetaiBean(ShowDetailBean bean) {
		showDetail = bean;
	}
}
