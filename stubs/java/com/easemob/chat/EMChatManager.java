// Stands in for Easemob's chat manager and, in this process, the IM server: messages per user name, delivered at once or at the receiver's next login.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class EMChatManager {

	static EMChatManager instance = new EMChatManager(null);

	private final Context context;
	private final EMChatOptions options = new EMChatOptions();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	/** Each user name's conversations, by peer. */
	private final HashMap<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	/** Received copies kept until their receiver logs in. */
	private final List<EMMessage> pending = new ArrayList<EMMessage>();
	/** Whether a chain of waiting-message deliveries is under way. */
	private boolean delivering;
	private String user;

	EMChatManager(Context context) {
		this.context = context;
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	/** Any non-empty user name logs in; the password is not checked. */
	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username)) {
			callback.onError(-1, "no user name");
			return;
		}
		user = username;
		// A logged-in user's messages are delivered as they are sent, so only a running chain can hold theirs.
		if (!delivering) {
			deliverPending();
		}
		for (EMConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
		// The callback runs on the caller's thread before login returns; Easemob's logs in on its
		// own thread and calls back from there.
		callback.onSuccess();
	}

	public void logout() {
		user = null;
	}

	public boolean isConnected() {
		// True exactly while a user is logged in here; Easemob's reports the live server
		// connection, which can drop while the user stays logged in.
		return user != null;
	}

	public String getCurrentUser() {
		return user;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public String getAckMessageBroadcastAction() {
		return "easemob.ackmsg";
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		Hashtable<String, EMConversation> all = conversations.get(user);
		return all == null ? new Hashtable<String, EMConversation>() : all;
	}

	public void loadAllConversations(EMCallBack callback) {
		// Nothing is loaded here: conversations live only in this manager's memory and are lost
		// when EMChat.init makes a new one, whereas Easemob's reads them from local storage.
		callback.onSuccess();
	}

	public EMConversation getConversation(String username) {
		return conversation(user, username);
	}

	private EMConversation conversation(String owner, String peer) {
		Hashtable<String, EMConversation> all = conversations.get(owner);
		if (all == null) {
			all = new Hashtable<String, EMConversation>();
			conversations.put(owner, all);
		}
		EMConversation c = all.get(peer);
		if (c == null) {
			c = new EMConversation(peer);
			all.put(peer, c);
		}
		return c;
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation c : getAllConversations().values()) {
			EMMessage m = c.getMessage(msgId);
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation c : getAllConversations().values()) {
			count += c.unread;
		}
		return count;
	}

	/** Saves a message in the logged-in user's conversation with its peer (the group for a group message). */
	public void saveMessage(EMMessage message) {
		boolean toPeer = message.getChatType() == EMMessage.ChatType.GroupChat || message.direct == EMMessage.Direct.SEND;
		getConversation(toPeer ? message.to : message.from).messages.add(message);
	}

	/** Sends from the logged-in user, or from the message's own sender when one is set. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (user == null) {
			message.status = EMMessage.Status.FAIL;
			callback.onError(-1, "not logged in");
			return;
		}
		if (message.from == null) {
			message.from = user;
		}
		message.status = EMMessage.Status.SUCCESS;
		conversation(message.from, message.to).messages.add(message);
		if (message.to.equals(user)) {
			deliver(message.received());
		} else {
			pending.add(message.received());
		}
		// The callback runs before sendMessage returns; Easemob's sends on its own thread and
		// calls back from there.
		callback.onSuccess();
	}

	/**
	 * Delivers the logged-in user's next waiting message, one chain at a time, as Android sends ordered broadcasts.
	 * The host hands a receiver one ordered broadcast at a time, and skips the final result receiver of an aborted one:
	 * the next waiting message is sent from the main looper, after the receivers have taken this one.
	 */
	private void deliverPending() {
		delivering = false;
		for (EMMessage m : pending) {
			if (user != null && user.equals(m.to)) {
				pending.remove(m);
				delivering = true;
				deliver(m);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliverPending();
					}
				});
				return;
			}
		}
	}

	private void deliver(EMMessage m) {
		EMConversation c = getConversation(m.from);
		c.messages.add(m);
		c.unread++;
		context.sendOrderedBroadcast(new Intent(getNewMessageBroadcastAction()).putExtra("from", m.from).putExtra("msgid", m.msgId), null);
		if (options.notificationEnable) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel("chat", "Chat", NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, "chat");
			} else {
				builder = new Notification.Builder(context);
			}
			OnMessageNotifyListener text = options.notifyListener;
			builder.setContentTitle(text.onSetNotificationTitle(m)).setContentText(text.onNewMessageNotify(m))
					.setSmallIcon(text.onSetSmallIcon(m)).setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, 0, options.clickListener.onNotificationClick(m),
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			manager.notify(1, builder.build());
		}
	}
}
