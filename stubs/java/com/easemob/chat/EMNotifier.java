// Stands in for Easemob's new-message alert (sound, vibration): does nothing visible.
package com.easemob.chat;

import android.content.Context;

public class EMNotifier {

	private static final EMNotifier instance = new EMNotifier();

	public static EMNotifier getInstance(Context context) {
		return instance;
	}

	public void notifyOnNewMsg() {
	}
}
