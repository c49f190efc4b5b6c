/*
 * Exercises the Me tab and the screens it leads to against AppServer, each test with freshly named
 * accounts. The screens cover tags, points, comments, want-go marks, finding and nearby users,
 * shake, adding friends, and cover and profile editing. Each test seeds server state through the
 * app's request classes via call, opens a screen with Robolectric and waits for its rows with
 * waitRows or waitUntil. It then checks rendered text, toasts, dialogs and started intents.
 * Picture flows are answered by writing a real PNG where the screen asked for output and feeding
 * back a result. profile signs in again to read what the server stored.
 */
package me.brilenia.yaca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import me.brilenia.utils.DeviceUtil;
import me.brilenia.utils.ShareUtil;
import me.brilenia.yaca.http.FriendRequest;
import me.brilenia.yaca.http.MeRequest;
import me.brilenia.yaca.http.MomentRequest;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.ShowRequest;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.LoginActivity;
import me.brilenia.yaca.ui.MainActivity;
import me.brilenia.yaca.ui.momment.PeopleDetailActivity;
import me.brilenia.yaca.ui.me.MeCommentsActivity;
import me.brilenia.yaca.ui.me.MeFindActivity;
import me.brilenia.yaca.ui.me.MeFindNearByActivity;
import me.brilenia.yaca.ui.me.MeMyPointsActivity;
import me.brilenia.yaca.ui.me.MeWantGoActivity;
import me.brilenia.yaca.ui.me.ModifyTagsActivity;
import me.brilenia.yaca.ui.me.SetActivity;
import me.brilenia.yaca.ui.me.ShakeActivity;
import me.brilenia.yaca.ui.me.ShakeResultActivity;
import me.brilenia.yaca.ui.show.ShowDetailActivity;
import me.brilenia.yaca.widget.TagsView;

/**
 * Screens are built directly, not through MainActivity, so the setup below prepares what they
 * need.
 */
public class MeTabTest extends AppTest {

	/** The texts of one view id over the rows the list's own adapter builds. */
	private static List<String> texts(AbsListView list, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A missing adapter gives an empty list, which waitRows treats as not loaded yet.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView t = (TextView) adapter.getView(i, null, list).findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	private static void waitRows(final AbsListView list, final int id) {
		// Ends once at least one built row carries a TextView with that id.
		waitUntil(() -> !texts(list, id).isEmpty());
	}

	/** A row as the list's adapter builds it, with the given text in the view id. */
	private static View row(AbsListView list, int id, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Returns a freshly built row rather than the one on screen, so a click on it reaches
			// the listeners the adapter attached while building it; null when no row matches.
			View row = list.getAdapter().getView(i, null, list);
			TextView t = (TextView) row.findViewById(id);
			if (t != null && text.equals(t.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static void tags(final UserInfo u, final String tag) {
		call((c, cb) -> new MeRequest().tags_save(c, u.getId(), tag, cb));
		// Mirrors the saved tag in the local UserInfo, since the server reply is not read.
		u.setTag(tag);
	}

	private static void locate(final UserInfo u, final String lat, final String lng) {
		// Coordinates are passed as strings, latitude before longitude.
		call((c, cb) -> new FriendRequest().save_user_location(c, u.getId(), lat, lng, cb));
	}

	/** The launcher (MainActivity) measures the screen before any of these screens opens. */
	@Before
	public void measureScreen() {
		// Runs before every test because the screens are opened on their own, never from
		// MainActivity.
		DeviceUtil.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void editTags() {
		UserInfo me = signIn(freshName("tags"));
		ModifyTagsActivity a = Robolectric.buildActivity(ModifyTagsActivity.class).setup().get();
		GridView hot = (GridView) a.findViewById(R.id.grid_hot);
		// Waits for the hot tags the server sends.
		waitRows(hot, R.id.tx_tag);
		String first = (String) hot.getAdapter().getItem(0);
		// Clicking hot tag 0 adds it to the selected tags.
		hot.performItemClick(null, 0, 0);
		TagsView tagsView = (TagsView) a.findViewById(R.id.tags_view);
		EditText custom = (EditText) a.findViewById(R.id.et_customize);
		View submit = a.findViewById(R.id.btn_submit);
		// With the custom box empty, submit is refused with a toast; a custom tag equal to one
		// already chosen is refused as well.
		submit.performClick();
		assertEquals("标签不能为空", ShadowToast.getTextOfLatestToast());
		custom.setText(first);
		submit.performClick();
		assertEquals("你已经有这个标签了", ShadowToast.getTextOfLatestToast());
		custom.setText("自己的");
		submit.performClick();
		// The new custom tag is appended after the hot one.
		assertEquals(Arrays.asList(first, "自己的"), tagsView.getTags());
		// The clicked hot tag's cell now shows the selected label.
		assertEquals("已选标签", ((TextView) hot.getAdapter().getView(0, null, hot).findViewById(R.id.tx_tag)).getText());
		// a tap on the first drawn tag asks before deleting it
		ShadowLooper.idleMainLooper();
		// Idling lays the view out, and drawing onto a bitmap of its size renders the tags, so the
		// touch at (5, 5) near the top-left lands on the first one drawn.
		tagsView.draw(new Canvas(Bitmap.createBitmap(tagsView.getWidth(), tagsView.getHeight(), Bitmap.Config.ARGB_8888)));
		tagsView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("自己的"), tagsView.getTags());
		// The title bar's right button saves, and the screen sets RESULT_OK once the server
		// replies.
		a.findViewById(R.id.tx_base_right).performClick();
		waitUntil(() -> shadowOf(a).getResultCode() == Activity.RESULT_OK);
		// Saved tags are one string with a comma before each tag, so the single remaining tag is
		// stored as ",自己的".
		assertEquals(",自己的", MankaApplocation.getInstance().getUserInfo().getTag());
		assertEquals(",自己的", profile(me).optString("tag"));
	}

	@Test
	public void myPoints() throws Exception {
		final UserInfo me = signIn(freshName("points"));
		// One daily sign-in and one sign-in at show 1 produce the points checked below.
		call((c, cb) -> new ShowRequest().sign_app(c, "31.2", "121.5", me.getId(), cb));
		call((c, cb) -> new ShowRequest().sign(c, "1", "31.2079", "121.5645", me.getId(), cb));
		MeMyPointsActivity a = Robolectric.buildActivity(MeMyPointsActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.point_pager);
		ListView in = (ListView) pager.getChildAt(0);
		waitRows(in, R.id.tx_title);
		// 15 is the 10 for the show sign-in plus the 5 for the daily one, matching the +10 and +5
		// rows.
		assertEquals("15", text(a, R.id.tx_my_score));
		assertEquals(Arrays.asList("展会签到：冬季动漫嘉年华", "每日签到"), texts(in, R.id.tx_title));
		assertEquals(Arrays.asList("+10", "+5"), texts(in, R.id.tx_extra));
		// nothing was spent: the "used" tab asks the server and stays empty
		a.findViewById(R.id.btn_out).performClick();
		settle();
		// line_out becomes visible as the marker of the selected tab.
		assertEquals(View.VISIBLE, a.findViewById(R.id.line_out).getVisibility());
		assertTrue(texts((ListView) pager.getChildAt(1), R.id.tx_title).isEmpty());
		// an ok reply with no points record parses as ok, with no total
		assertEquals(200, ResponseParser.paresMyPoints(new JSONObject("{\"status\":\"ok\"}")).getInt("status"));
	}

	@Test
	public void commentsAboutMe() {
		final UserInfo friend = signIn(freshName("critic"));
		final UserInfo me = signIn(freshName("author"));
		// The id from the publish reply's results is the moment the comment is attached to.
		final String moment = call((c, cb) -> new MomentRequest().publishMoment(c, me.getId(), "今天去漫展", "", cb))
				.optJSONObject("results").optString("id");
		// Me signed in last, so me is the current user when the comments screen opens.
		call((c, cb) -> new MomentRequest().publish_comment(c, friend.getId(), "拍得真好", moment, cb));
		MeCommentsActivity a = Robolectric.buildActivity(MeCommentsActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list_me_comments)).getRefreshableView();
		waitRows(list, R.id.tx_content);
		assertEquals(Arrays.asList("拍得真好"), texts(list, R.id.tx_content));
		assertEquals(Arrays.asList(friend.getNickname()), texts(list, R.id.tx_title));
		// The head image of the matching row opens the commenter's profile, with their user id as
		// the data extra.
		row(list, R.id.tx_content, "拍得真好").findViewById(R.id.iv_head).performClick();
		Intent person = next(a);
		assertEquals(PeopleDetailActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(friend.getId(), person.getStringExtra("data"));
	}

	@Test
	public void wantGoList() {
		final UserInfo me = signIn(freshName("footprint"));
		// Marks show "4" as a want-go for me.
		call((c, cb) -> new ShowRequest().wantGo(c, me.getId(), "4", cb));
		MeWantGoActivity a = Robolectric.buildActivity(MeWantGoActivity.class,
				new Intent().putExtra("id", me.getId())).setup().get();
		ListView list = (ListView) a.findViewById(R.id.ptr_view);
		waitRows(list, R.id.tx_title);
		// The title is set by the screen, and the single row is the server's record for show 4.
		assertEquals("足迹", text(a, R.id.tx_base_title));
		assertEquals(Arrays.asList("西湖漫画节·冬"), texts(list, R.id.tx_title));
		// Row 0 opens ShowDetailActivity for show "4".
		list.performItemClick(null, 0, 0);
		Intent show = next(a);
		assertEquals(ShowDetailActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("4", show.getStringExtra("id"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics for the search box
	public void findFriends() {
		// A fresh tag shared by only these two accounts, with the same leading comma the saved
		// tags use.
		String tag = "," + freshName("tag");
		UserInfo fan = signIn(freshName("fan"));
		tags(fan, tag);
		UserInfo me = signIn(freshName("finder"));
		tags(me, tag);
		MeFindActivity a = Robolectric.buildActivity(MeFindActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		waitRows(list, R.id.tx_user_name);
		// the user sharing a tag is recommended first
		assertEquals(fan.getNickname(), texts(list, R.id.tx_user_name).get(0));
		EditText key = (EditText) a.findViewById(R.id.et_key_words);
		// The search box must be tall enough for one line of text plus its compound padding.
		assertTrue(key.getCompoundPaddingTop() + key.getLineHeight() + key.getCompoundPaddingBottom() <= key.getHeight());
		key.setText("linlin");
		// IME_ACTION_SEARCH runs the search as the keyboard's search key would, and the keyword is
		// expected to match exactly one user on the server.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> Arrays.asList("琳琳").equals(texts(list, R.id.tx_user_name)));
	}

	@Test
	public void nearbyPeople() {
		UserInfo far = signIn(freshName("far"));
		// All three share latitude 45.0; near sits 0.005 degrees of longitude east of me and far
		// sits 0.02 degrees east.
		locate(far, "45.0", "100.02");
		UserInfo near = signIn(freshName("near"));
		locate(near, "45.0", "100.005");
		UserInfo me = signIn(freshName("here"));
		locate(me, "45.0", "100.0");
		MeFindNearByActivity a = Robolectric.buildActivity(MeFindNearByActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
		waitRows(list, R.id.tx_user_name);
		// The nearest user comes first; subList(0, 2) ignores any further rows.
		assertEquals(Arrays.asList(near.getNickname(), far.getNickname()), texts(list, R.id.tx_user_name).subList(0, 2));
		// At latitude 45 a degree of longitude is roughly 78.6 km, so 0.005 and 0.02 degrees come
		// to about 393 m and 1.57 km, shown as "393m" and "1.5km".
		assertEquals(Arrays.asList("393m", "1.5km"), texts(list, R.id.tx_location).subList(0, 2));
	}

	@Test
	public void shakeFindsUsersByTag() {
		String tag = "," + freshName("tag");
		UserInfo fan = signIn(freshName("shaken"));
		UserInfo me = signIn(freshName("shaker"));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Registering an accelerometer lets the screen's listener receive the events sent below.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// Every sound source gets a 600 ms length and no preparation delay, so playback started by
		// a shake can run under the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
		ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		// An acceleration of 30 along x, with y and z at 0.
		SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 0, 0}).build();
		// without tags of my own the server refuses and the screen waits for the next shake
		shadowOf(sensors).sendSensorEventToListeners(shake);
		assertEquals("正在为您搜寻基友", text(a, R.id.tx_tag));
		// Advancing the main looper by one second runs any delayed step between the shake and the
		// search.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitUntil(() -> "摇一摇，找基友".equals(text(a, R.id.tx_tag)));
		assertEquals("请先设置你的标签", ShadowToast.getTextOfLatestToast());
		// My tag is now set so the search can run, but no one else has it yet.
		tags(me, tag);
		shadowOf(sensors).sendSensorEventToListeners(shake);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitUntil(() -> "没有找到和你标签相同的人".equals(ShadowToast.getTextOfLatestToast()));
		// Once fan shares the tag, the search finds fan and opens ShakeResultActivity.
		tags(fan, tag);
		shadowOf(sensors).sendSensorEventToListeners(shake);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent found = next(a);
		assertEquals(ShakeResultActivity.class.getName(), found.getComponent().getClassName());
		ShakeResultActivity result = Robolectric.buildActivity(ShakeResultActivity.class, found).setup().get();
		assertEquals(Arrays.asList(fan.getNickname()), texts((ListView) result.findViewById(R.id.list), R.id.tx_user_name));
	}

	@Test
	public void addFriendFromList() {
		String tag = "," + freshName("tag");
		UserInfo fan = signIn(freshName("wanted"));
		tags(fan, tag);
		final UserInfo me = signIn(freshName("adder"));
		tags(me, tag);
		MeFindActivity a = Robolectric.buildActivity(MeFindActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		waitRows(list, R.id.tx_user_name);
		// The action icon on fan's row starts as the add drawable.
		ImageView action = (ImageView) row(list, R.id.tx_user_name, fan.getNickname()).findViewById(R.id.iv_action);
		assertEquals(R.drawable.btn_action_add, shadowOf(action.getDrawable()).getCreatedFromResId());
		action.performClick();
		// Rows are rebuilt on each poll until fan's icon becomes the ok drawable.
		waitUntil(() -> R.drawable.btn_action_ok == shadowOf(((ImageView) row(list, R.id.tx_user_name, fan.getNickname())
				.findViewById(R.id.iv_action)).getDrawable()).getCreatedFromResId());
		// The server's pending requests for fan name me as the sender.
		JSONArray requests = call((c, cb) -> new FriendRequest().friend_request_list(c, fan.getId(), cb)).optJSONArray("results");
		assertEquals(me.getId(), requests.optJSONObject(0).optString("user_id"));
	}

	/** A real small picture where a camera or crop screen would write it. */
	private static void writePicture(Uri to) {
		try {
			File file = new File(to.getPath());
			// Copies a PNG from the repository, replacing any file at the target; the path is
			// taken from the URI as it is, so a file URI is expected.
			Files.copy(Paths.get("stubs/server/files/show1.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Answers the last picture screen the activity (or its fragment) opened, after writing into its output. */
	private static Intent answerPicture(Activity a, String outputExtra, Intent data) {
		// Each call takes the next recorded request for a result, so calls must follow the order
		// in which the screens were asked for.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		// With no output extra, the screen gets its picture through the result data instead.
		if (outputExtra != null) {
			writePicture((Uri) asked.getParcelableExtra(outputExtra));
		}
		// The result goes back with the original request intent, so its request code matches.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
		return asked;
	}

	private static void pick(String choice) {
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.typeListView);
		// Row 0 of the chooser dialog is the gallery; any other choice picks row 1, the camera.
		types.performItemClick(null, "相册".equals(choice) ? 0 : 1, 0);
	}

	private static JSONObject profile(UserInfo u) {
		// Signing in again returns the user's current server record, so tests can read what the
		// server saved.
		return call((c, cb) -> new MeRequest().login(c, u.getUsername(), PASS, cb)).optJSONObject("results");
	}

	private static MainActivity meTab() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.btn_per_center).performClick();
		settle();
		// Drops the intents recorded while the tab loaded, so next returns only the ones the test
		// triggers.
		shadowOf(m).clearNextStartedActivities();
		return m;
	}

	@Test
	public void meTabSignedOutAndIn() {
		MainActivity out = meTab();
		// With no current user, the tab shows the login button and hides the signed-in layout.
		assertEquals(View.VISIBLE, out.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.GONE, out.findViewById(R.id.layout_user_logined).getVisibility());
		assertFalse(out.findViewById(R.id.tx_me_user_name).isShown());
		out.findViewById(R.id.btn_login_to_add).performClick();
		assertEquals(LoginActivity.class.getName(), next(out).getComponent().getClassName());

		final UserInfo friend = signIn(freshName("sender"));
		final UserInfo me = signIn(freshName("metab"));
		// Two tags in the saved form, each preceded by a comma.
		tags(me, ",漫画,同人");
		call((c, cb) -> new ShowRequest().sign_app(c, "31.2", "121.5", me.getId(), cb));
		// Three want-go marks, made in the order 1, 4, 3, so show 3 is the newest.
		for (final String show : new String[] {"1", "4", "3"}) {
			call((c, cb) -> new ShowRequest().wantGo(c, me.getId(), show, cb));
		}
		// An unread message from friend, waiting for me when the tab loads.
		EMMessage hello = EMMessage.createSendMessage(EMMessage.Type.TXT);
		hello.setFrom(friend.getChat_username());
		hello.setReceipt(me.getChat_username());
		hello.addBody(new TextMessageBody("你好"));
		EMChatManager.getInstance().sendMessage(hello, new EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
			}
		});
		MainActivity m = meTab();
		// The third slot turning visible means all three marks have loaded.
		waitUntil(() -> m.findViewById(R.id.layout_want_go_3).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, m.findViewById(R.id.btn_login).getVisibility());
		assertEquals(me.getNickname(), text(m, R.id.tx_me_user_name));
		assertEquals(Arrays.asList("漫画", "同人"), ((TagsView) m.findViewById(R.id.tags_view)).getTags());
		// 5 points from the single daily sign-in.
		assertEquals("5", text(m, R.id.tx_my_score));
		assertEquals("1", text(m, R.id.tx_msg_count));
		// the newest mark comes first; a row opens its show
		View first = m.findViewById(R.id.layout_want_go_1);
		assertEquals("岭南动漫游戏嘉年华", ((TextView) first.findViewById(R.id.tx_title)).getText().toString());
		// With three marks, the fourth slot stays hidden.
		assertEquals(View.GONE, m.findViewById(R.id.layout_want_go_4).getVisibility());
		first.performClick();
		// The first slot opens show "3", the latest mark.
		assertEquals("3", next(m).getStringExtra("id"));
		m.findViewById(R.id.btn_more_want_go).performClick();
		Intent more = next(m);
		assertEquals(MeWantGoActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(me.getId(), more.getStringExtra("id"));
	}

	@Test
	public void setCover() {
		// External storage is reported as mounted for the picture flows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final UserInfo me = signIn(freshName("cover"));
		MainActivity m = meTab();
		// a picked file that the media store cannot resolve is refused
		m.findViewById(R.id.btn_change_cover).performClick();
		pick("相册");
		// A file URI that the media store does not know: the screen shows a failure toast and goes
		// no further.
		answerPicture(m, null, new Intent().setData(Uri.fromFile(new File(m.getCacheDir(), "picked.png"))));
		assertEquals("选择失败", ShadowToast.getTextOfLatestToast());
		m.findViewById(R.id.btn_change_cover).performClick();
		pick("相册");
		ContentValues inGallery = new ContentValues();
		inGallery.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		// Inserting a media row gives a content URI that the screen accepts and passes on to
		// cropping.
		Uri media = m.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inGallery);
		answerPicture(m, null, new Intent().setData(media));
		// The crop screen writes to its "output" extra; the upload that follows stores the cover
		// under "cover" plus the user id.
		answerPicture(m, "output", null);
		waitUntil(() -> !ShareUtil.getString(m, "", "cover" + me.getId()).isEmpty());
		String first = ShareUtil.getString(m, "", "cover" + me.getId());
		// The saved cover value is the one the server now returns.
		assertEquals(first, profile(me).optString("cover"));

		m.findViewById(R.id.btn_change_cover).performClick();
		pick("拍照");
		// The camera path captures into EXTRA_OUTPUT, then crops to 720 pixels wide, then uploads.
		Intent camera = answerPicture(m, MediaStore.EXTRA_OUTPUT, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Intent crop = answerPicture(m, "output", null);
		assertEquals(720, crop.getIntExtra("outputX", 0));
		// A changed saved value shows that the second upload finished.
		waitUntil(() -> !first.equals(ShareUtil.getString(m, "", "cover" + me.getId())));
		String cover = ShareUtil.getString(m, "", "cover" + me.getId());
		assertEquals(cover, profile(me).optString("cover"));
		// the cover now shows the uploaded picture instead of the default
		ImageView shown = (ImageView) m.findViewById(R.id.iv_demo);
		// -1 means the drawable was not created from a resource, so a loaded picture has replaced
		// the default.
		waitUntil(() -> shadowOf(shown.getDrawable()).getCreatedFromResId() == -1);
	}

	@Test
	public void editProfile() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final UserInfo me = signIn(freshName("profile"));
		SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
		// The title bar's right button switches the screen between view and edit mode.
		TextView mode = (TextView) a.findViewById(R.id.tx_base_right);
		a.findViewById(R.id.iv_head).performClick();
		// Taps before entering edit mode are refused with a toast.
		assertEquals("非编辑状态，无法修改", ShadowToast.getTextOfLatestToast());
		mode.performClick();
		assertEquals("保存", mode.getText().toString());
		// head: a picture from the gallery, cropped, uploaded
		a.findViewById(R.id.iv_head).performClick();
		pick("相册");
		File picked = new File(a.getCacheDir(), "picked.png");
		writePicture(Uri.fromFile(picked));
		// Here the gallery returns a file URI with the picture already written, and cropping
		// writes through EXTRA_OUTPUT.
		answerPicture(a, null, new Intent().setData(Uri.fromFile(picked)));
		answerPicture(a, MediaStore.EXTRA_OUTPUT, null);
		// me is the same object signIn set as the current user, so the head path written after the
		// upload shows up here.
		waitUntil(() -> me.getHead().contains("upload/"));
		// area: the city chosen on the address screen
		a.findViewById(R.id.btn_location).performClick();
		// The address screen is answered directly with a city name and id.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("city_name", "杭州").putExtra("city_id", "41"));
		assertEquals("杭州", text(a, R.id.et_area));
		a.findViewById(R.id.btn_sex).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.typeListView)).performItemClick(null, 1, 0);
		assertEquals("女", text(a, R.id.et_sex));
		((EditText) a.findViewById(R.id.et_nick)).setText(" 新昵称 ");
		((EditText) a.findViewById(R.id.et_introduce)).setText("喜欢看展");
		EditText email = (EditText) a.findViewById(R.id.et_email);
		email.setText("not-an-email");
		// An invalid email blocks the save with a toast, and the screen stays in edit mode.
		mode.performClick();
		assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());
		email.setText("me@example.com");
		mode.performClick();
		// The button returns to its edit label once the server accepts the save.
		waitUntil(() -> "编辑".equals(mode.getText().toString()));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("新昵称", MankaApplocation.getInstance().getUserInfo().getNickname());
		JSONObject saved = profile(me);
		assertEquals("新昵称", saved.optString("nickname"));
		assertEquals("me@example.com", saved.optString("email"));
		assertEquals("喜欢看展", saved.optString("about"));
		assertEquals("杭州", saved.optString("city"));
		// Sex is stored as the code "2", with its label in sexStr.
		assertEquals("2", saved.optString("sex"));
		assertEquals("女", saved.optString("sexStr"));
		assertEquals(me.getHead(), saved.optString("head"));
	}
}
