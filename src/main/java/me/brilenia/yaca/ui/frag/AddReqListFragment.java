/*
 * Shows the signed-in user's pending friend requests in a list, lets the user accept or refuse
 * each one, and opens a chat for other rows. onActivityCreated builds the list, sidebar, adapter
 * and request helper, then requestAddRequest fetches the requests, keeps one per chat username and
 * hands them to sortAndSetList, which fills the adapter. Accepting or refusing removes the row
 * once the server answers with status 200. userId, progressDialog, friendRequest and adapter are
 * set in onActivityCreated and shared by every callback, so the other methods depend on it having
 * run first.
 */
package me.brilenia.yaca.ui.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import me.brilenia.yaca.adp.AddRequestContactAdapter;
import me.brilenia.yaca.db.UserDao;
import me.brilenia.yaca.http.FriendRequest;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.pojo.AddFriendRequest;
import me.brilenia.yaca.pojo.ShowDetailBean;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.ChatActivity;
import me.brilenia.yaca.widget.Sidebar;

import org.json.JSONObject;

/**
 * 好友请求列表页
 * 
 */
public class AddReqListFragment extends Fragment {

	private ListView listView;
	private Sidebar sidebar;
	private AddRequestContactAdapter adapter;
	/**
	 * Deduplicated requests from the last successful fetch; requestContacts merges them after the
	 * friend list, so they are kept beyond a single response.
	 */
	private List<UserInfo> addList_after = new ArrayList<UserInfo>();
	/**
	 * One loading dialog shared by every request in this fragment; each callback shown cancels it.
	 */
	ProgressDialog progressDialog;
	/**
	 * Sent with every server call; stays empty until onCreateView reads the signed-in user's id.
	 */
	private String userId = "";
	private FriendRequest friendRequest;
	/**
	 * Last value passed to onHiddenChanged, so onResume does not refresh while the fragment is
	 * hidden.
	 */
	private boolean hidden;
	/**
	 * Passed to ChatActivity; when it is non-null, opening a chat also finishes the host activity.
	 */
	private ShowDetailBean showDetail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before the view exists; onActivityCreated reads it again.
		userId = MankaApplocation.getInstance().getUserInfo().getId();
		return inflater.inflate(R.layout.fragment_contact_list, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On a failed second read the exception is printed and userId keeps the value from
		// onCreateView.
		try {
			 userId = MankaApplocation.getInstance().getUserInfo().getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.tip_loading));
		friendRequest = new FriendRequest();
		// getView() is non-null here because onCreateView returned the inflated layout.
		listView = (ListView) getView().findViewById(R.id.list);
		sidebar = (Sidebar) getView().findViewById(R.id.sidebar);
		sidebar.setListView(listView);
		// The adapter starts empty; rows arrive from requestAddRequest.
		adapter = new AddRequestContactAdapter(getActivity(),
				R.layout.row_contact, new ArrayList<UserInfo>(), sidebar);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final UserInfo info = adapter.getItem(position);
				// requestAddRequest sets isFriend to "0" on every request it adds, so the cast
				// holds for the rows it supplies.
				if ("0".equals(info.getIsFriend())) {
					showAddFriend((AddFriendRequest) info);
				} else {
					enterChat(info);
				}
			}

		});
		progressDialog.show();
		requestAddRequest();
	}

	/**
	 * Both buttons call friend_agree_request with the request's notify id, "0" for refuse and "1"
	 * for accept. A row is removed only on status 200; any other status or a failed request shows
	 * a toast and keeps the row.
	 */
	protected void showAddFriend(final AddFriendRequest info) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setMessage("同意  " + info.getNickname() + " 的好友请求")
				.setTitle("好友请求").setNegativeButton("拒绝", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the refuse path shows the loading dialog before its call; both
						// paths cancel it in their callbacks.
						progressDialog.show();
						friendRequest.friend_agree_request(getActivity(),
								userId, info.getNotify_id(), "0", new IRequestCallBack() {
									
									@Override
									public void onRequestFailed(String requestKey, Object data) {
										progressDialog.cancel();
										CommomUtil.toastShort(getActivity(), "操作失败");
									}
									
									@Override
									public void OnRequestSucced(String requestKey, Object data) {
										progressDialog.cancel();
										Bundle bundle = ResponseParser.checkStatus((JSONObject)data);
										if(bundle.getInt("status") == 200){
											adapter.remove(info);
										}else {
											CommomUtil.toastShort(getActivity(), "操作失败");
										}
									}
								});
					}
				})
				.setPositiveButton("同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						friendRequest.friend_agree_request(getActivity(),
								userId, info.getNotify_id(), "1", new IRequestCallBack() {
									
									@Override
									public void onRequestFailed(String requestKey, Object data) {
										progressDialog.cancel();
										CommomUtil.toastShort(getActivity(), "操作失败");
									}
									
									@Override
									public void OnRequestSucced(String requestKey, Object data) {
										progressDialog.cancel();
										Bundle bundle = ResponseParser.checkStatus((JSONObject)data);
										if(bundle.getInt("status") == 200){
											adapter.remove(info);
											// Only acceptance sets RESULT_OK on the host activity,
											// so whatever started that activity sees the result
											// when it finishes.
											getActivity().setResult(Activity.RESULT_OK);
										}else {
											CommomUtil.toastShort(getActivity(), "操作失败");
										}
									}
								});
					}
				}).create();
		alertDialog.show();
	}

	
	/**
	 * A failed request only cancels the dialog; a non-200 status shows the server's message as a
	 * long toast.
	 */
	private void requestAddRequest() {
		progressDialog.show();
		friendRequest.friend_request_list(getActivity(),
				userId, new IRequestCallBack() {
					
					@Override
					public void onRequestFailed(String requestKey, Object data) {
						progressDialog.cancel();
					}
					
					@Override
					public void OnRequestSucced(String requestKey, Object data) {
						progressDialog.cancel();
						Bundle bundle = ResponseParser
								.paresAddRequestList((JSONObject)data);
						if (200 == bundle.getInt("status")) {
							List<AddFriendRequest> addList = (List<AddFriendRequest>)bundle
									.getSerializable("results");
							// A null or empty result returns early, so the adapter keeps whatever
							// rows it showed before.
							if (addList == null || addList.size() <= 0) {
								return;
							}
							// contacts holds the chat usernames already kept, and the first
							// request per username wins: requests A, B, A keep the first A and B.
							// The lookup is linear, so this pass is quadratic in the list size.
							ArrayList<String> contacts = new ArrayList<String>();
							int size = addList.size();
							addList_after.clear();
							for(int i = 0;i < size;i++){
								AddFriendRequest item = addList.get(i);
								if (!contacts.contains(item.getChat_username())) {
									item.setIsFriend("0");
									// Every kept request gets the header "#", so the header sort
									// in sortAndSetList treats them all as equal.
									item.setHeader("#");
									addList_after.add(item);
									contacts.add(item.getChat_username());
								}
							}
							// sortAndSetList only appends, so the old rows are cleared first to
							// avoid duplicates.
							adapter.clear();
							sortAndSetList(new ArrayList<UserInfo>(), addList_after);
							adapter.notifyDataSetChanged();
						}else {
							CommomUtil.toastLong(getActivity(), bundle.getString("message"));
						}
					}
				});
	}
	

	/**
	 * Copies infos and then addList into a new list, sorts it by header with String.compareTo, and
	 * appends the result to the adapter. Collections.sort is stable, so entries with equal headers
	 * keep their joined order: friends before requests. A null header makes the sort throw.
	 * Callers clear the adapter first.
	 */
	protected void sortAndSetList(List<UserInfo> infos,List<UserInfo> addList){
		List<UserInfo> users = new ArrayList<UserInfo>();
		users.addAll(infos);
		users.addAll(addList);
		Collections.sort(users, new Comparator<UserInfo>() {

			@Override
			public int compare(UserInfo lhs, UserInfo rhs) {
				return lhs.getHeader().compareTo(rhs.getHeader());
			}
		});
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
	 * Removes the contact from the chat server and then from the local database on a new thread,
	 * then drops the row on the UI thread. The dialog cannot be closed by touching outside it and
	 * is dismissed on either outcome.
	 */
	public void deleteContact(final UserInfo tobeDeleteUser) {

		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("正在删除...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		new Thread(new Runnable() {
			public void run() {
				try {
					// The server removal runs first; if it throws, the database row is left in
					// place and the catch shows the error message.
					EMContactManager.getInstance().deleteContact(
							tobeDeleteUser.getUsername());
					// 删除db中此好友的数据
					UserDao dao = new UserDao(getActivity());
					dao.deleteContact(tobeDeleteUser.getUsername());
					// Dismissing the dialog and changing the adapter are done on the UI thread.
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
							Toast.makeText(activity,
									"删除失败: " + e.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
					});

				}

			}
		}).start();

	}

	/**
	 * Adds the user to the chat service's blacklist on a new thread, passing false as given. On
	 * success it shows a toast and refreshes; an EaseMobException shows a failure toast. Other
	 * exceptions are not caught here.
	 */
	private void moveToBlacklist(final String username) {
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("正在移入黑名单...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// 加入到黑名单
					EMContactManager.getInstance().addUserToBlackList(username,
							false);
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(getActivity(), "移入黑名单成功",
									Toast.LENGTH_SHORT).show();
							refresh();
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(getActivity(), "移入黑名单失败",
									Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		}).start();
	}

	/**
	 * Runs getContactList and notifyDataSetChanged on the UI thread. Any exception, including the
	 * one thrown when the fragment has no activity, is printed and ignored.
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
	 * Fetches the friend list, sorts it by id, stores it through insertFriends, then rebuilds the
	 * adapter from the stored friends followed by addList_after. A failed request shows a toast; a
	 * non-200 status or an empty result leaves the rows unchanged.
	 */
	private void requestContacts() {

		progressDialog.show();
		friendRequest.friend_list(getActivity(), userId,
				new IRequestCallBack() {

					@Override
					public void onRequestFailed(String requestKey, Object data) {
						progressDialog.cancel();
						CommomUtil.toastShort(getActivity(), "获取好友信息失败");
					}

					@Override
					public void OnRequestSucced(String requestKey, Object data) {
						progressDialog.cancel();
						JSONObject jsonObject = (JSONObject)data;
						Bundle bundle = ResponseParser.paresUserInfoList(jsonObject);
						// A missing status reads as 0 and counts as failure.
						boolean isOK = bundle.getInt("status",0) == 200;
						if(isOK){
							List<UserInfo> infos = (List<UserInfo>)bundle.getSerializable("results");
							if(infos != null && infos.size() > 0){
								Collections.sort(infos, new Comparator<UserInfo>() {

									@Override
									public int compare(UserInfo lhs, UserInfo rhs) {
										return lhs.getId().compareTo(rhs.getId());
									}
								});
								MankaApplocation.getInstance().insertFriends(infos);
								adapter.clear();
								sortAndSetList(MankaApplocation.getInstance().getFriends(),addList_after);
							}
						}
					}
				});
	}

	/**
	 * When the chat connection is down, logs in with the current user's chat username and opens
	 * the chat in onSuccess; otherwise the chat opens at once. onError cancels the dialog and
	 * shows a toast.
	 */
	private void enterChat(final UserInfo info) {
		final UserInfo myUserInfo = MankaApplocation.getInstance()
				.getUserInfo();
		if (!EMChatManager.getInstance().isConnected()) {
			progressDialog.show();
			EMChatManager.getInstance().login(myUserInfo.getChat_username(),
					"CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {
						@Override
						public void onSuccess() {
							progressDialog.cancel();
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									L.e("登录环信成功");
									startChatActivity(info);
								}
							});
						}

						@Override
						public void onProgress(int progress, String status) {
							// Login goes on; onSuccess or onError closes the dialog.
							L.e("登录环信 onProgress  int = " + progress
									+ "  string = " + status);
						}

						@Override
						public void onError(int code, String message) {
							progressDialog.cancel();
							L.e("登录环信 onError  int = " + code
									+ "  string = " + message);
							CommomUtil.toastShort(getActivity(), "连接不到聊天服务器");
						}
					});
		} else {
			startChatActivity(info);
		}
	}

	/**
	 * Passes the chat username as "userId", along with nickname, head and showDetail, then resets
	 * that conversation's unread count after the chat activity starts.
	 */
	private void startChatActivity(UserInfo info) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("userId", info.getChat_username());
		intent.putExtra("nickName", info.getNickname());
		intent.putExtra("head", info.getHead());
		intent.putExtra("showDetail", showDetail);
		startActivity(intent);
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(info.getChat_username());
		conversation.resetUnsetMsgCount();
		// With a showDetail bean set, the host activity closes, so going back from the chat skips
		// it.
		if(showDetail != null){
			getActivity().finish();

		}
	}

	/**
	 * Takes effect only for chats opened after this call.
	 */
	public void setShowDetaiBean(ShowDetailBean bean) {
		this.showDetail = bean;
	}

}
