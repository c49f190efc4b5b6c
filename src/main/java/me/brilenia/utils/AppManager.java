/*
 * Keeps weak references to registered activities, so the registry never holds a closed one in
 * memory. exitApp finishes each one that is still alive and not already finishing, clears the list
 * and then kills the app's own process, so nothing after that call runs.
 */
package me.brilenia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity，退出时全部关闭并结束进程
 */
public class AppManager {
	private static AppManager instance;
	private List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	public void exitApp(Context context) {
		for (WeakReference<Activity> ref : activities) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
		Process.killProcess(Process.myPid());
	}
}
