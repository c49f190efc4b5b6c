/*
 * Gives the app's Robolectric tests a shared base for working against AppServer, which is started
 * before each test class. Replies come back on other threads, so every helper that waits drives
 * the main looper in a poll loop instead of blocking. waitUntil does the polling, call sends one
 * of the app's requests and waits on it, and signIn chains two calls. signIn then writes the
 * account into the IM client, preferences and MankaApplocation. Tests open screens afterwards
 * against that signed-in state.
 */
package me.brilenia.yaca;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import me.brilenia.utils.ShareUtil;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.MeRequest;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.util.ThreeDes;

/** Base of the app's tests: the server stand-in runs once per JVM; the looper is driven while requests are in flight. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * The one password every test account is registered and signed in with; signIn also stores its
	 * ThreeDes form.
	 */
	protected static final String PASS = "123456";

	@BeforeClass
	public static void startServer() {
		// Called before any test of a subclass sends a request.
		AppServer.start();
	}

	/** Runs the main looper until the condition holds (the server answers on other threads). */
	protected static void waitUntil(Callable<Boolean> condition) {
		try {
			// At most 200 polls, 50 ms apart, which is about ten seconds, before the timeout
			// assertion fails.
			for (int i = 0; i < 200; i++) {
				// Idling first runs callbacks already posted to the main thread, so a reply
				// delivered there is seen by the condition in the same pass.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			// An exception from the condition, or an interrupt during the sleep, fails the test at
			// once instead of retrying.
			throw new AssertionError(e);
		}
		// Reached only after all 200 polls returned false.
		assertTrue("timed out waiting", false);
	}

	/** Lets requests that nothing waits for explicitly come back. */
	protected static void settle() {
		// A fixed pause of 20 rounds of 50 ms, about one second, with no early exit; the final
		// idle runs whatever arrived during the last sleep.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the pause early and skips the final idle.
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the panel image at a point given in the image's own 720-wide coordinates. */
	protected static void tap(Activity activity, float x, float y) {
		View panel = activity.findViewById(R.id.iv_panel);
		// Both axes use the width scale: on a 1080-pixel-wide panel the scale is 1.5, so a tap at
		// (100, 200) lands at (150, 300).
		float scale = panel.getWidth() / 720f;
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at the same point, 50 ms apart with no MOVE between them, so the panel gets
		// a single tap.
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * scale, y * scale, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x * scale, y * scale, 0));
	}

	/** A name no other test uses, for the server keeps its state for the whole JVM. */
	protected static String freshName(String prefix) {
		// Keeps the low nine digits of nanoTime, so "bob" becomes "bob" followed by up to nine
		// digits.
		return prefix + System.nanoTime() % 1000000000L;
	}

	/** Posts a request through the app's own request classes and waits for the reply. */
	protected static JSONObject call(Request request) {
		// A one-element array lets the anonymous callback hand its result back to this method;
		// null means no reply yet.
		final JSONObject[] reply = new JSONObject[1];
		request.send(RuntimeEnvironment.getApplication(), new IRequestCallBack() {
			@Override
			public void OnRequestSucced(String requestKey, Object response) {
				reply[0] = (JSONObject) response;
			}

			@Override
			public void onRequestFailed(String requestKey, Object requestExtra) {
				// A failure becomes an empty object, so the wait still ends and the caller gets a
				// JSONObject with no keys instead of null.
				reply[0] = new JSONObject();
			}
		});
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply[0] != null;
			}
		});
		return reply[0];
	}

	/**
	 * Lets a test pass any of the app's request methods as a lambda that takes the context and
	 * callback call supplies.
	 */
	protected interface Request {
		void send(Context context, IRequestCallBack callBack);
	}

	/** Registers a new account and signs it in as LoginActivity does on success: server, IM, saved account. */
	protected static UserInfo signIn(final String name) {
		// Registration's reply is not checked, so login with PASS follows whatever it returned.
		call(new Request() {
			public void send(Context c, IRequestCallBack cb) {
				new MeRequest().register(c, name, PASS, cb);
			}
		});
		JSONObject reply = call(new Request() {
			public void send(Context c, IRequestCallBack cb) {
				new MeRequest().login(c, name, PASS, cb);
			}
		});
		// The user record is read from the login reply's "results" object and mapped onto UserInfo
		// by Gson.
		UserInfo info = new Gson().fromJson(reply.optJSONObject("results").toString(), UserInfo.class);
		Context c = RuntimeEnvironment.getApplication();
		// The IM login outcome is ignored; settle below gives it time to finish.
		EMChatManager.getInstance().login(info.getChat_username(), PASS, new EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
			}
		});
		// Screens that read is_login, user_name and user_pass then see this account as the
		// remembered one.
		ShareUtil.saveBoolean(c, true, "is_login");
		ShareUtil.saveString(c, name, "user_name");
		ShareUtil.saveString(c, ThreeDes.getDes(PASS), "user_pass");
		// The last signIn call replaces the current user, so the most recently signed-in account
		// is the one the following screens act as.
		MankaApplocation.getInstance().setUserInfo(info);
		settle();
		return info;
	}
}
