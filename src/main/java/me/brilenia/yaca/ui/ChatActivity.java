/*
 * Shows one conversation from the chat SDK's local store and sends text into it. Every change,
 * whether opening the screen, sending, a send result or an incoming message, ends in refresh,
 * which copies all of the conversation's messages into the adapter and scrolls to the last one.
 * Incoming messages arrive as an ordered broadcast, which this screen claims only for its own
 * peer. The static activityInstance and the receiver are set in onCreate and undone in onDestroy,
 * so they exist only while the screen does.
 */
package me.brilenia.yaca.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.AbstracAdapter;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.ShowDetailBean;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.util.SmileUtils;
import me.brilenia.yaca.util.Util;

/**
 * Text chat with one user. Extras: "userId" (the other side's chat name), "nickName" (title),
 * "head" (avatar for received messages without one), and optionally "showDetail", a show that is
 * sent into the chat when the screen is first opened. "chatType" and "id" are not needed here.
 */
public class ChatActivity extends Activity implements EditController.OnTxtSendLisener {
	/** The open chat screen, or null; MainActivity leaves this chat's new messages to it. */
	public static ChatActivity activityInstance;
	/**
	 * Set before the receiver is registered, since onReceive compares against it.
	 */
	private String toChatUsername;
	private String head;
	private EMConversation conversation;
	private ListView list;
	private MessageAdapter adapter;
	private EditController editController;

	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Messages from other users go on to the receivers after this one.
			if (!toChatUsername.equals(intent.getStringExtra("from"))) {
				return;
			}
			// Stops lower-priority receivers from also handling a message this screen is already
			// showing.
			abortBroadcast();
			// The user is looking at the message, so it must not count as unread.
			conversation.resetUnsetMsgCount();
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity_chat);
		activityInstance = this;
		toChatUsername = getIntent().getStringExtra("userId");
		head = getIntent().getStringExtra("head");
		((TextView) findViewById(R.id.tx_base_title)).setText(getIntent().getStringExtra("nickName"));
		list = (ListView) findViewById(R.id.list);
		// The adapter starts empty and gets its own copy of the messages on each refresh.
		adapter = new MessageAdapter(this, new ArrayList<EMMessage>());
		list.setAdapter(adapter);
		editController = new EditController(this, findViewById(R.id.bar_bottom), this);

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Opening the chat marks its messages as read.
		conversation.resetUnsetMsgCount();
		refresh();

		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Below MainActivity's 3: it passes this chat's messages on and aborts the others.
		filter.setPriority(2);
		registerReceiver(msgReceiver, filter);

		ShowDetailBean show = (ShowDetailBean) getIntent().getSerializableExtra("showDetail");
		// A screen re-created from saved state has sent it already.
		if (show != null && savedInstanceState == null) {
			sendText("分享活动：" + show.getTitle() + "\n" + show.getTime() + " " + show.getLocal());
		}
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	@Override
	public void onSend(String txt) {
		// Blank input sends nothing and leaves the field as it is; the field is cleared only after
		// a send.
		if (TextUtils.isEmpty(txt)) {
			return;
		}
		sendText(txt);
		editController.clearText();
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		// setReceipt sets who the message goes to.
		message.setReceipt(toChatUsername);
		// The receiver's notification and chat rows show these.
		UserInfo me = MankaApplocation.getInstance().getUserInfo();
		message.setAttribute("nick_name", me.getNickname());
		message.setAttribute("head", me.getHead());
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				refreshOnUiThread();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				refreshOnUiThread();
			}
		});
		// Shows the new message at once, while it is still being sent; the callbacks refresh again
		// when the outcome is known, so a failed message shows its status mark.
		refresh();
	}

	private void refreshOnUiThread() {
		// refresh changes the adapter and the ListView, which must happen on the UI thread; the
		// send callbacks go through here rather than calling it directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	private void refresh() {
		adapter.setDataList(conversation.getAllMessages());
		// The last row is the newest message; this keeps the list scrolled to it.
		list.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onBackPressed() {
		// The edit bar gets the back press first; the screen goes back only when it returns false.
		if (!editController.handleBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so MainActivity no longer hands messages to a screen that is gone; the receiver
		// is removed to match its registration in onCreate.
		activityInstance = null;
		unregisterReceiver(msgReceiver);
	}

	class MessageAdapter extends AbstracAdapter<EMMessage> {
		private DisplayImageOptions options = Util.getRoundDisplayImageOptions();

		MessageAdapter(Context context, List<EMMessage> messages) {
			super(context, messages);
		}

		@Override
		public int getViewTypeCount() {
			// Two row layouts, sent and received. With two view types, ListView only recycles a
			// row into one of the same direction, which getView relies on when it skips inflating.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean sent = message.direct == EMMessage.Direct.SEND;
			if (convertView == null) {
				convertView = inflate(sent ? R.layout.chat_row_sent_message : R.layout.chat_row_received_message);
			}
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			// The cast expects every message in this conversation to have a text body, as sendText
			// creates; SmileUtils' result is set as spannable text.
			content.setText(SmileUtils.getSmiledText(context, ((TextMessageBody) message.getBody()).getMessage()),
					TextView.BufferType.SPANNABLE);
			// Each message carries its sender's head; the "head" extra stands in for received ones without it.
			String avatar = message.getStringAttribute("head", sent ? "" : head);
			ImageLoader.getInstance().displayImage(URL.fixImgUrl(avatar),
					(ImageView) convertView.findViewById(R.id.iv_userhead), options);
			// Only the sent layout has the status mark; it shows for a message whose send failed.
			if (sent) {
				convertView.findViewById(R.id.msg_status).setVisibility(
						message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
	}
}
