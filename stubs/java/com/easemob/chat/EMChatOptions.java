// Stands in for Easemob's chat options; of them the stand-in uses the notification switch and listeners.
package com.easemob.chat;

public class EMChatOptions {

	boolean notificationEnable;
	OnMessageNotifyListener notifyListener;
	OnNotificationClickListener clickListener;

	/**
	 * Ignored here; Easemob uses it to decide whether contact invitations are auto-accepted.
	 */
	public void setAcceptInvitationAlways(boolean always) {
	}

	public void setNotificationEnable(boolean enable) {
		notificationEnable = enable;
	}

	public void setNoticeBySound(boolean sound) {
	}

	public void setNoticedByVibrate(boolean vibrate) {
	}

	public void setUseSpeaker(boolean speaker) {
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		clickListener = listener;
	}
}
