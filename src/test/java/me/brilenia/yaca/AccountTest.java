/*
 * Drives the app's start and account screens under Robolectric through the app's own request
 * classes. Helpers register or log in with MeRequest, build activities, type into fields, send
 * back presses and wait for toasts or finishing. Each test then checks the visible UI, the saved
 * preferences, the encrypted stored password and the chat session. Checks done on input alone are
 * asserted at once, while results that need a server reply are waited for.
 */
package me.brilenia.yaca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import me.brilenia.utils.ShareUtil;
import me.brilenia.yaca.http.FriendRequest;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.MeRequest;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.DBUtil;
import me.brilenia.yaca.ui.LoginActivity;
import me.brilenia.yaca.ui.MainActivity;
import me.brilenia.yaca.ui.RegisterActivity;
import me.brilenia.yaca.ui.me.ModifyPassActivity;
import me.brilenia.yaca.ui.me.SetActivity;
import me.brilenia.yaca.ui.me.VerifyPhoneActivity;
import me.brilenia.yaca.util.ThreeDes;

/** The start and the account: start, tabs, location, sign-in, QQ/Weibo, register and phone, password, log-out. */
public class AccountTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test so a chat session left by an earlier test cannot make a fresh start
	 * look signed in.
	 */
	@Before
	public void imLoggedOut() {
		EMChatManager.getInstance().logout();
	}

	@Test
	public void startOpensShowTabAndLoginWithoutAccount() {
		// setup() runs the activity through create, start and resume and makes it visible, so the
		// first tab and any sign-in redirect have already happened.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(tab(main, MainActivity.FRAG_Show).isVisible());
		// With no saved account the app starts LoginActivity, which is read from the shadow's
		// started intents.
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void startSignsInWithSavedAccount() throws Exception {
		String name = freshName("auto");
		UserInfo info = signIn(name);
		JSONObject reply = login(name, PASS);
		// The cached reply gets a marked nickname so the test can tell the cached data apart from
		// the later refresh.
		reply.getJSONObject("results").put("nickname", "cached");
		DBUtil.insertOrUpdate(app, URL.login + name, reply.toString());
		// Clears the in-memory user, the is_login flag and the chat session, so only the cache and
		// the saved account can bring them back.
		MankaApplocation.getInstance().setUserInfo(null);
		ShareUtil.saveBoolean(app, false, "is_login");
		EMChatManager.getInstance().logout();

		// Only create() runs here, and the cached nickname and chat user must already be in place
		// after it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
		assertEquals("cached", MankaApplocation.getInstance().getUserInfo().getNickname());
		assertEquals(info.getChat_username(), EMChatManager.getInstance().getCurrentUser());
		// After start and resume the refresh replaces the cached nickname. The reply arrives
		// asynchronously, so waitUntil polls for the change.
		c.start().resume().visible();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !"cached".equals(MankaApplocation.getInstance().getUserInfo().getNickname());
			}
		});
		assertEquals(name, MankaApplocation.getInstance().getUserInfo().getUsername());
		assertTrue(ShareUtil.getBoolean(app, false, "is_login"));
		// No LoginActivity is started when the saved account works.
		assertNull(next(c.get()));
	}

	@Test
	public void tabsSwitchAndBackReturnsThenExits() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_buz).performClick();
		settle();
		assertTrue(tab(main, MainActivity.FRAG_Momment).isVisible());
		assertFalse(tab(main, MainActivity.FRAG_Show).isVisible());
		main.findViewById(R.id.btn_per_center).performClick();
		settle();
		assertTrue(tab(main, MainActivity.FRAG_Me).isVisible());
		assertFalse(tab(main, MainActivity.FRAG_Momment).isVisible());

		// Back on another tab returns to the Show tab instead of leaving.
		back(main);
		assertTrue(tab(main, MainActivity.FRAG_Show).isVisible());
		assertFalse(tab(main, MainActivity.FRAG_Me).isVisible());
		back(main);
		// Back on the Show tab first only warns with a toast that names the app, and the activity
		// stays open.
		assertEquals("再按一次退出" + main.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A further back press then finishes the activity and the process is marked killed.
		back(main);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void locationAtStartIsSavedAndUploaded() throws Exception {
		final UserInfo other = signIn(freshName("near"));
		// The other user is placed at latitude 30.27. This device will report 30.26 at the same
		// longitude, 0.01° further south.
		call(new Request() {
			public void send(Context c, IRequestCallBack cb) {
				new FriendRequest().save_user_location(c, other.getId(), "30.27", "120.13", cb);
			}
		});
		final UserInfo me = signIn(freshName("loc"));
		// The permission and a GPS last-known fix are set before MainActivity starts, because the
		// fix is read during startup.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.26);
		fix.setLongitude(120.13);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// The latitude is saved as text. City and address are saved from the app's lookup of the
		// same fix.
		assertEquals("30.26", ShareUtil.getString(app, "", "lbs_lati"));
		assertEquals("杭州市", ShareUtil.getString(app, "", "lbs_city"));
		assertEquals("浙江省杭州市西湖区", ShareUtil.getString(app, "", "lbs_addr"));
		JSONObject near = call(new Request() {
			public void send(Context c, IRequestCallBack cb) {
				new FriendRequest().search_near_user(c, other.getId(), cb);
			}
		});
		JSONObject first = near.getJSONArray("results").getJSONObject(0);
		assertEquals(me.getId(), first.getString("id"));
		// The two points differ by 0.01° of latitude only, about 1.11 km, which is why the
		// expected distance is "1112".
		assertEquals("1112", first.getString("distance"));
	}

	@Test
	public void signInWithNameAndPassword() {
		String name = freshName("login");
		register(name);
		LoginActivity login = panel(LoginActivity.class);
		type(login, R.id.et_user_name, name);
		type(login, R.id.et_pass, PASS);
		// Taps the sign-in button by its screen position, so moving the button in the layout means
		// changing these coordinates.
		tap(login, 128, 442);
		waitFinished(login);
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		UserInfo info = MankaApplocation.getInstance().getUserInfo();
		assertEquals(name, info.getUsername());
		assertEquals(info.getChat_username(), EMChatManager.getInstance().getCurrentUser());
		assertTrue(ShareUtil.getBoolean(app, false, "is_login"));
		assertEquals(name, ShareUtil.getString(app, "", "user_name"));
		// The stored password is not the typed one, but it decrypts back to it with ThreeDes.
		String saved = ShareUtil.getString(app, "", "user_pass");
		assertNotEquals(PASS, saved);
		assertEquals(PASS, ThreeDes.getUnDes(saved));
	}

	@Test
	public void signInRefusesEmptyFieldsAndWrongPassword() {
		String name = freshName("bad");
		register(name);
		LoginActivity login = panel(LoginActivity.class);
		// The empty-field checks run before any request, so their toasts are read at once. The
		// wrong password needs a server reply, hence waitToast.
		tap(login, 128, 442);
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_user_name, name);
		tap(login, 128, 442);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_pass, "wrong");
		tap(login, 128, 442);
		waitToast("登陆失败");
		assertFalse(login.isFinishing());
		assertFalse(ShareUtil.getBoolean(app, false, "is_login"));
	}

	@Test
	public void signInWithQqAndWeibo() {
		LoginActivity login = panel(LoginActivity.class);
		// Taps the QQ button by position. The saved user name takes the form prefix plus platform
		// id, as in "qq_qq-1001".
		tap(login, 288, 648);
		waitFinished(login);
		assertEquals("qq_qq-1001", ShareUtil.getString(app, "", "user_name"));
		assertEquals("qq user", MankaApplocation.getInstance().getUserInfo().getNickname());

		// The chat is logged out between the two sign-ins so the second LoginActivity does a full
		// sign-in.
		EMChatManager.getInstance().logout();
		login = panel(LoginActivity.class);
		tap(login, 584, 648);
		waitFinished(login);
		assertEquals("wb_wb-2002", ShareUtil.getString(app, "", "user_name"));
		assertTrue(ShareUtil.getBoolean(app, false, "is_login"));
	}

	@Test
	public void registerThenVerifyPhone() throws Exception {
		String name = freshName("reg");
		RegisterActivity reg = panel(RegisterActivity.class);
		type(reg, R.id.et_user_name, name);
		type(reg, R.id.et_pass, PASS);
		type(reg, R.id.et_pass_comfirm, PASS);
		tap(reg, 127, 854);
		waitFinished(reg);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// A successful registration starts phone verification, and that intent is reused to build
		// VerifyPhoneActivity.
		Intent verify = next(reg);
		assertEquals(VerifyPhoneActivity.class.getName(), verify.getComponent().getClassName());

		VerifyPhoneActivity phone = Robolectric.buildActivity(VerifyPhoneActivity.class, verify).setup().get();
		// Builds an 11-digit number from "139" and 8 zero-padded digits taken from nanoTime, so
		// 4321 gives 13900004321 and runs rarely repeat a number.
		String number = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		type(phone, R.id.et_phone, number);
		// The verification code is printed to stdout, so output is captured while sending and
		// restored in finally even if the wait fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			phone.findViewById(R.id.btn_send_code).performClick();
			waitToast("发送验证码成功");
		} finally {
			System.setOut(out);
		}
		// The send button turns into a countdown and shows 29 by the time the success toast is
		// seen.
		assertEquals("29", ((TextView) phone.findViewById(R.id.btn_send_code)).getText().toString());
		// Takes the digits after the word that follows the phone number in the captured log line.
		// "SMS to 139…: code 123456" gives 123456.
		Matcher code = Pattern.compile("SMS to " + number + ": \\S+ (\\d+)").matcher(log.toString("UTF-8"));
		assertTrue(code.find());
		type(phone, R.id.et_code, code.group(1));
		phone.findViewById(R.id.btn_verify_code).performClick();
		waitFinished(phone);
		assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
		// A fresh login shows the verified number stored on the account.
		assertEquals(number, login(name, PASS).getJSONObject("results").getString("phone"));
	}

	@Test
	public void registerAndPhoneRefuseBadInput() {
		String taken = freshName("taken");
		register(taken);
		RegisterActivity reg = panel(RegisterActivity.class);
		// Meets each check in turn: empty name, empty password, mismatched confirmation, then a
		// name already taken. Only the last one needs the server.
		tap(reg, 127, 854);
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_user_name, taken);
		tap(reg, 127, 854);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_pass, PASS);
		type(reg, R.id.et_pass_comfirm, "other");
		tap(reg, 127, 854);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_pass_comfirm, PASS);
		tap(reg, 127, 854);
		waitToast("用户名已存在");
		assertFalse(reg.isFinishing());

		VerifyPhoneActivity phone = Robolectric.buildActivity(VerifyPhoneActivity.class,
				new Intent(app, VerifyPhoneActivity.class).putExtra("user_id", "0")).setup().get();
		// A 7-digit number fails the format check before anything is sent.
		type(phone, R.id.et_phone, "1391234");
		phone.findViewById(R.id.btn_send_code).performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(phone, R.id.et_code, "000000");
		phone.findViewById(R.id.btn_verify_code).performClick();
		// A wrong code is refused by the server, and the activity stays open.
		waitToast("验证码错误");
		assertFalse(phone.isFinishing());
	}

	@Test
	public void changePassword() throws Exception {
		String name = freshName("pass");
		signIn(name);
		ModifyPassActivity modify = openModifyPass();
		type(modify, R.id.et_old_pass, PASS);
		type(modify, R.id.et_new_pass, "654321");
		type(modify, R.id.et_comfirm, "654321");
		modify.findViewById(R.id.btn_submit).performClick();
		waitFinished(modify);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// A successful change also re-saves the new password, encrypted.
		assertEquals("654321", ThreeDes.getUnDes(ShareUtil.getString(app, "", "user_pass")));
		assertEquals("ok", login(name, "654321").optString("status"));
	}

	@Test
	public void changePasswordRefusesMismatchAndWrongOld() {
		signIn(freshName("pass"));
		ModifyPassActivity modify = openModifyPass();
		type(modify, R.id.et_old_pass, PASS);
		type(modify, R.id.et_new_pass, "654321");
		// The confirmation differs by one digit and is caught locally, without a request.
		type(modify, R.id.et_comfirm, "654320");
		modify.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入两次相同的新密码", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.et_old_pass, "wrong");
		type(modify, R.id.et_comfirm, "654321");
		modify.findViewById(R.id.btn_submit).performClick();
		waitToast("原密码错误");
		assertFalse(modify.isFinishing());
		// A refused change leaves the stored password as it was.
		assertEquals(PASS, ThreeDes.getUnDes(ShareUtil.getString(app, "", "user_pass")));
	}

	@Test
	public void logOutFromMeTab() {
		signIn(freshName("out"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		main.findViewById(R.id.btn_per_center).performClick();
		settle();
		View logout = main.findViewById(R.id.btn_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		assertFalse(EMChatManager.getInstance().isConnected());
		// Defaults opposite to the expected values (true and "x") prove these keys were actually
		// written, not just missing.
		assertFalse(ShareUtil.getBoolean(app, true, "is_login"));
		assertEquals("", ShareUtil.getString(app, "x", "user_name"));
		assertEquals("", ShareUtil.getString(app, "x", "user_pass"));
		// The logout button hides once the user is signed out.
		assertEquals(View.GONE, logout.getVisibility());
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}

	private ModifyPassActivity openModifyPass() {
		// Opens settings, clicks change password, and builds ModifyPassActivity from the intent
		// that SetActivity started.
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.btn_change_pass).performClick();
		ModifyPassActivity modify = Robolectric.buildActivity(ModifyPassActivity.class, next(set)).setup().get();
		settle();
		return modify;
	}

	private static void register(final String name) {
		call(new Request() {
			public void send(Context c, IRequestCallBack cb) {
				new MeRequest().register(c, name, PASS, cb);
			}
		});
	}

	/**
	 * Returns the raw reply JSON, which lets tests read fields such as status or phone.
	 */
	private static JSONObject login(final String name, final String pass) {
		return call(new Request() {
			public void send(Context c, IRequestCallBack cb) {
				new MeRequest().login(c, name, pass, cb);
			}
		});
	}

	private static <T extends Activity> T panel(Class<T> type) {
		T activity = Robolectric.buildActivity(type).setup().get();
		settle();
		return activity;
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void back(Activity activity) {
		// Sends the key straight to onKeyDown, where these screens handle back.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}

	private static Fragment tab(MainActivity main, String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static Intent next(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start,
		// and it returns null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Polls until the activity calls finish, which these screens do after a successful request.
	 */
	private static void waitFinished(final Activity activity) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	private static void waitToast(final String text) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
