/*
 * Drives the friend, chat and conversation screens end to end against AppServer and the IM client,
 * with several accounts signed in one after another. Each test seeds friend requests or messages
 * through the app's request classes or the IM client, then opens activities with Robolectric. It
 * checks what their adapters render, the intents they start and the notifications they post. A
 * test switches the acting user by calling signIn again or setUserInfo. Waits poll the main looper
 * because replies arrive on other threads.
 */
package me.brilenia.yaca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import me.brilenia.utils.ShareUtil;
import me.brilenia.yaca.adp.ConversationAdapter;
import me.brilenia.yaca.db.UserDao;
import me.brilenia.yaca.http.FriendRequest;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.MeRequest;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.AddFriendRequest;
import me.brilenia.yaca.pojo.ConversationBean;
import me.brilenia.yaca.pojo.UserDetail;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.ChatActivity;
import me.brilenia.yaca.ui.DBUtil;
import me.brilenia.yaca.ui.MainActivity;
import me.brilenia.yaca.ui.me.AddReqsListActivity;
import me.brilenia.yaca.ui.me.FriendsListActivity;
import me.brilenia.yaca.ui.me.MessageListActivity;

/** Friend requests, the friends list, chat and the conversation list. */
public class FriendsChatTest extends AppTest {

	/** The text of the view with this id in each row the list shows. */
	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Each row is built fresh with a null convertView, so the result follows the adapter's
		// count rather than the rows laid out on screen.
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(id);
			// Rows that lack the view, such as rows of another kind, add nothing.
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Sends from's request to to, addressed by to's chat username, with a fixed greeting and "4"
	 * as the fourth argument; the reply is not checked.
	 */
	private static void request(final UserInfo from, final UserInfo to) {
		call(new Request() {
			public void send(Context c, IRequestCallBack cb) {
				new FriendRequest().friend_add_request(c, from.getId(), to.getChat_username(), "加个好友吧", "4", cb);
			}
		});
	}

	private static void answer(ListView list, int row, int button) {
		// The item click must show its dialog at once, because the latest dialog's button is
		// clicked right after.
		list.performItemClick(null, row, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/** A text message from another user, as the IM server hands it to this app while it runs. */
	private static void receive(UserInfo from, UserInfo to, String text) {
		// Built as an outgoing message with from and receipt set by hand, so the receiving user
		// gets it as if from had sent it while the app runs.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setFrom(from.getChat_username());
		message.setReceipt(to.getChat_username());
		message.addBody(new TextMessageBody(text));
		// The nick_name attribute carries the sender's nickname along with the message.
		message.setAttribute("nick_name", from.getNickname());
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
			}
		});
		// The send callback is ignored; settle gives the message time to arrive and be handled by
		// the app.
		settle();
	}

	@Test
	public void requestsAreRefusedOrAcceptedAndFriendsListedOpenTheChat() {
		// Three accounts are signed in with bob last, so bob is the current user when the friends
		// list opens.
		UserInfo alice = signIn(freshName("alice")), carol = signIn(freshName("carol"));
		UserInfo bob = signIn(freshName("bob"));
		// Alice's request is sent first, which is the order the request list is expected to show.
		request(alice, bob);
		request(carol, bob);

		// with no friends yet, the requests row still shows
		FriendsListActivity friends = Robolectric.buildActivity(FriendsListActivity.class).setup().get();
		final ListView list = (ListView) friends.findViewById(R.id.list);
		// The single row is the fixed first entry, shown even with no friends.
		waitUntil(() -> list.getCount() == 1);
		assertEquals(Arrays.asList("申请与通知"), rows(list, R.id.name));

		// Robolectric only records started activities, so the recorded intent is used to build the
		// request screen for real.
		list.performItemClick(null, 0, 0);
		Intent toRequests = shadowOf(friends).getNextStartedActivity();
		Activity requests = Robolectric.buildActivity(AddReqsListActivity.class, toRequests).setup().get();
		final ListView requestList = (ListView) requests.findViewById(R.id.list);
		waitUntil(() -> requestList.getCount() == 2);
		assertEquals(Arrays.asList(alice.getNickname(), carol.getNickname()), rows(requestList, R.id.name));
		// Row 1 (carol) is refused with the negative button, leaving one; then row 0 (alice) is
		// accepted with the positive button, leaving none.
		answer(requestList, 1, AlertDialog.BUTTON_NEGATIVE);
		waitUntil(() -> requestList.getCount() == 1);
		answer(requestList, 0, AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> requestList.getCount() == 0);

		// Handing the request screen's result code back to the friends list makes it reload, and
		// alice appears as a second row.
		shadowOf(friends).receiveResult(toRequests, shadowOf(requests).getResultCode(), null);
		waitUntil(() -> list.getCount() == 2);
		assertEquals(Arrays.asList("申请与通知", alice.getNickname()), rows(list, R.id.name));
		// The fixed entry sits under the "#" header and alice's row under "A".
		assertEquals(Arrays.asList("#", "A"), rows(list, R.id.header));
		// The accepted friend is also saved to the local contacts store as the only entry.
		assertEquals(1, new UserDao(friends).getContactList().size());
		// With the IM connection gone, the tap signs in to the IM again before the chat opens.
		EMChatManager.getInstance().logout();
		// Tapping the friend row starts ChatActivity with alice's chat username as the userId
		// extra.
		list.performItemClick(null, 1, 0);
		Intent chat = shadowOf(friends).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(alice.getChat_username(), chat.getStringExtra("userId"));

		// Switching the current user to alice without a new signIn shows that the friendship holds
		// on her side too.
		MankaApplocation.getInstance().setUserInfo(alice);
		ListView alicesList = (ListView) Robolectric.buildActivity(FriendsListActivity.class).setup().get().findViewById(R.id.list);
		waitUntil(() -> alicesList.getCount() == 2);
		assertEquals(Arrays.asList("申请与通知", bob.getNickname()), rows(alicesList, R.id.name));
	}

	@Test
	public void messageSentInTheChatReachesTheOtherUserOnSignIn() {
		// Bob's name is kept so that bob can sign in again later.
		String bobName = freshName("bob");
		UserInfo bob = signIn(bobName), alice = signIn(freshName("alice"));
		Intent toBob = new Intent().putExtra("userId", bob.getChat_username()).putExtra("nickName", bob.getNickname());
		ActivityController<ChatActivity> chatScreen = Robolectric.buildActivity(ChatActivity.class, toBob).setup();
		ChatActivity chat = chatScreen.get();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好 [ee_1]");
		chat.findViewById(R.id.btn_send).performClick();
		ListView messages = (ListView) chat.findViewById(R.id.list);
		assertEquals(Arrays.asList("你好 [ee_1]"), rows(messages, R.id.tv_chatcontent));
		Spanned shown = (Spanned) ((TextView) messages.getAdapter().getView(0, null, messages).findViewById(R.id.tv_chatcontent)).getText();
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		// Sending clears the input box.
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
		// The chat screen is torn down before the test switches users.
		chatScreen.pause().stop().destroy();

		// Signing in as bob again makes him the current user and logs the IM client in as him, so
		// alice's message is waiting for him.
		signIn(bobName);
		// a list left before the server's details of its chats arrive
		ActivityController<MessageListActivity> left = Robolectric.buildActivity(MessageListActivity.class).create().start().resume();
		// One idle lets the list start its request, and the list is destroyed before the reply
		// arrives; settle then lets that late reply land before a new list opens.
		shadowOf(Looper.getMainLooper()).idle();
		left.pause().stop().destroy();
		settle();
		MessageListActivity messageList = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		final ListView conversations = ((PullToRefreshListView) messageList.findViewById(R.id.list)).getRefreshableView();
		// Only rows that carry a name view are counted, so the wait ends when alice's conversation
		// row is built.
		waitUntil(() -> rows(conversations, R.id.name).size() == 1);
		assertEquals(Arrays.asList(alice.getNickname()), rows(conversations, R.id.name));
		assertEquals(Arrays.asList("你好 [ee_1]"), rows(conversations, R.id.message));
		// One unread message from alice.
		assertEquals(Arrays.asList("1"), rows(conversations, R.id.unread_msg_number));
		assertEquals(View.VISIBLE, messageList.findViewById(R.id.layout_base_content).getVisibility());

		// The click goes to position 1, where alice's row sits after a leading row that has no
		// name view.
		conversations.performItemClick(null, 1, 0);
		Intent opened = shadowOf(messageList).getNextStartedActivity();
		assertEquals(alice.getChat_username(), opened.getStringExtra("userId"));
		// Opening the chat clears the row's unread count to an empty text.
		assertEquals(Arrays.asList(""), rows(conversations, R.id.unread_msg_number));
		ChatActivity bobsChat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
		assertEquals(alice.getNickname(), ((TextView) bobsChat.findViewById(R.id.tx_base_title)).getText().toString());
		// Bob's chat shows alice's earlier message from its history.
		assertEquals(Arrays.asList("你好 [ee_1]"), rows((ListView) bobsChat.findViewById(R.id.list), R.id.tv_chatcontent));
	}

	@Test
	public void everyMessageWaitingAtSignInArrivesAndIsCounted() {
		String bobName = freshName("bob");
		// Bob signs in first and alice second, so alice is the current user while her three
		// messages go to bob.
		UserInfo bob = signIn(bobName), alice = signIn(freshName("alice"));
		for (String text : Arrays.asList("在吗", "周末去漫展吗", "回我一下")) {
			receive(alice, bob, text);
		}
		// With the IM client logged out, the three messages wait for bob's next IM sign-in.
		EMChatManager.getInstance().logout();
		// B's account as a sign-in through LoginActivity saved it, in an app started again at its launcher
		ShareUtil.saveString(MankaApplocation.getInstance(), bobName, "user_name");
		// MainActivity starts with no current user and only the saved user name and the cached
		// login reply, stored under URL.login plus bob's name.
		DBUtil.insertOrUpdate(MankaApplocation.getInstance(), URL.login + bobName,
				call((c, cb) -> new MeRequest().login(c, bobName, PASS, cb)).toString());
		MankaApplocation.getInstance().setUserInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_per_center).performClick();
		settle();
		// All three waiting messages are counted on the Me tab.
		assertEquals("3", ((TextView) main.findViewById(R.id.tx_msg_count)).getText().toString());

		MessageListActivity messageList = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		final ListView conversations = ((PullToRefreshListView) messageList.findViewById(R.id.list)).getRefreshableView();
		waitUntil(() -> rows(conversations, R.id.name).size() == 1);
		assertEquals(Arrays.asList(alice.getNickname()), rows(conversations, R.id.name));
		// The same three count as unread on alice's single conversation.
		assertEquals(Arrays.asList("3"), rows(conversations, R.id.unread_msg_number));
	}

	@Test
	public void incomingMessagesUpdateTheMeTabAndConversationsAndTheNotificationOpensTheChat() {
		// Bob signs in last, so he is the current user receiving alice's messages.
		UserInfo alice = signIn(freshName("alice")), bob = signIn(freshName("bob"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens the Me tab, where the unread count view lives.
		main.findViewById(R.id.btn_per_center).performClick();
		settle();
		receive(alice, bob, "在吗");
		TextView unread = (TextView) main.findViewById(R.id.tx_msg_count);
		assertEquals("1", unread.getText().toString());

		MessageListActivity messageList = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		final ListView conversations = ((PullToRefreshListView) messageList.findViewById(R.id.list)).getRefreshableView();
		waitUntil(() -> rows(conversations, R.id.name).size() == 1);
		// getChildAt reads the row already laid out, so the checks below see it updated in place
		// rather than rebuilt.
		assertEquals("在吗", ((TextView) conversations.getChildAt(1).findViewById(R.id.message)).getText().toString());
		receive(alice, bob, "晚上去漫展吗");
		// A second message updates both the tab count and the shown row without reopening the
		// list.
		assertEquals("2", unread.getText().toString());
		assertEquals("晚上去漫展吗", ((TextView) conversations.getChildAt(1).findViewById(R.id.message)).getText().toString());
		assertEquals("2", ((TextView) conversations.getChildAt(1).findViewById(R.id.unread_msg_number)).getText().toString());

		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification posted for the incoming messages; its PendingIntent's saved
		// intent is opened as ChatActivity to see where it leads.
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
		assertEquals(alice.getNickname(), ((TextView) chat.findViewById(R.id.tx_base_title)).getText().toString());
		ListView chatList = (ListView) chat.findViewById(R.id.list);
		assertEquals(Arrays.asList("在吗", "晚上去漫展吗"), rows(chatList, R.id.tv_chatcontent));
		// While the chat with the sender is open, its new messages go straight to the chat, read.
		receive(alice, bob, "好啊");
		// Three laid-out rows: the two earlier messages plus the new one.
		assertEquals(3, chatList.getChildCount());
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
	}

	@Test
	public void aRequestRowInARecycledChatRowShowsNoMessageTime() {
		UserInfo alice = signIn(freshName("alice")), bob = signIn(freshName("bob"));
		// Alice's message gives her conversation a last message with a time.
		receive(alice, bob, "在吗");
		ConversationBean chat = new ConversationBean(), request = new ConversationBean();
		// A chat row built from a user detail holding only alice's chat username, and a request
		// row from a friend request holding only a message.
		chat.setDetail(new Gson().fromJson("{\"chat_username\":\"" + alice.getChat_username() + "\"}", UserDetail.class));
		request.setAddFriendRequest(new Gson().fromJson("{\"message\":\"加个好友吧\"}", AddFriendRequest.class));
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		ConversationAdapter adapter = new ConversationAdapter(list.getContext(), Arrays.asList(chat, request));
		// Row 0 is the chat, whose time view is filled from its last message.
		View row = adapter.getView(0, null, list);
		TextView time = (TextView) row.findViewById(R.id.time);
		assertNotEquals("", time.getText().toString());
		// The adapter reuses the passed row for the request, and the same time view must then be
		// cleared instead of keeping the chat's time.
		assertEquals(row, adapter.getView(1, row, list));
		assertEquals("", time.getText().toString());
	}

	@Test
	public void friendsListShowsTheFailureWhenTheServerRefuses() {
		// Id "0" belongs to no registered account, and the friends list request for it is expected
		// to fail.
		UserInfo unknown = new UserInfo();
		unknown.setId("0");
		MankaApplocation.getInstance().setUserInfo(unknown);
		final FriendsListActivity friends = Robolectric.buildActivity(FriendsListActivity.class).setup().get();
		// A failed load shows the failure view while the content stays invisible.
		waitUntil(() -> friends.findViewById(R.id.view_load_fail).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, friends.findViewById(R.id.layout_base_content).getVisibility());
	}
}
