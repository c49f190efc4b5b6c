// Stands in for Easemob's listener that gives a new-message notification the intent its tap starts.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {

	Intent onNotificationClick(EMMessage message);
}
