// Stands in for Easemob's IM SDK entry point.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/** Starts the in-process IM afresh, as a new app process would find it. */
	public void init(Context context) {
		EMChatManager.instance = new EMChatManager(context);
	}

	public void setAppInited() {
	}
}
