/*
 * Runs the home tab's show listing and the screens it leads to under Robolectric, against the
 * sample data the inherited helpers sign in to. Lists are read by rebuilding each adapter row, and
 * a started screen is taken from the shadow's started intents, then built with that intent.
 * Location comes from a last known fix set through the shadow LocationManager, and the city choice
 * is checked in what ShareUtil stores. Server state such as want-to-go marks, points and
 * friendships is set up and read back through the app's own request classes via call().
 */
package me.brilenia.yaca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.brilenia.utils.DeviceUtil;
import me.brilenia.utils.ShareUtil;
import me.brilenia.yaca.adp.DateAdapter;
import me.brilenia.yaca.http.FriendRequest;
import me.brilenia.yaca.http.MeRequest;
import me.brilenia.yaca.http.ShowRequest;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.AddrSelectActivity;
import me.brilenia.yaca.ui.ChatActivity;
import me.brilenia.yaca.ui.LoginActivity;
import me.brilenia.yaca.ui.MainActivity;
import me.brilenia.yaca.ui.SearchNewsActivity;
import me.brilenia.yaca.ui.WebActivity;
import me.brilenia.yaca.ui.me.FriendsListActivity;
import me.brilenia.yaca.ui.momment.PeopleDetailActivity;
import me.brilenia.yaca.ui.show.DateActivity;
import me.brilenia.yaca.ui.show.ShowDetailActivity;

/** The shows of the home tab: categories, city, banners, calendar, search, detail, want-to-go, check-in and sharing. */
public class ShowsTest extends AppTest {

	/** The texts of one view id (0: the row itself) over the rows the list's adapter builds. */
	private static List<String> texts(ListView list, int id) {
		// getView with a null convert view builds every row fresh, including rows not laid out.
		// With id 0 the row itself must be the TextView, as in the category dialog.
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next screen the activity started of that class (others, like the login screen, are skipped). */
	private static Intent started(Activity a, Class<?> screen) {
		// Intents for other classes are consumed on the way and lost; when the queue runs out the
		// assertion fails. For example, a banner tap while signed out starts the login screen,
		// which this finds after any earlier intents.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			if (i.getComponent().getClassName().equals(screen.getName())) {
				return i;
			}
		}
		throw new AssertionError("not started: " + screen.getSimpleName());
	}

	private static void waitToast(final String text) {
		// Only the latest toast is compared, so a wait succeeds at once if the same text was
		// already the last toast.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The home tab with its first category's first page shown. */
	private static MainActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.list_show);
		// The first page of the first category holds five shows.
		waitUntil(() -> texts(list, R.id.tx_title).size() == 5);
		// with the categories cached by an earlier run, the cached and the fresh list each load page 1
		settle();
		return main;
	}

	/** The pull gesture on the home tab's scroll view: down from its top, or up from its end. */
	private static void pull(Activity main, boolean up) {
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) main.findViewById(R.id.ptr_view);
		// Scrolling far past the end puts the view at its bottom for a pull up; a value too large
		// for the content is clamped by the scroll view.
		ptr.getRefreshableView().scrollTo(0, up ? 100000 : 0);
		// Twenty moves of 30 pixels: a pull down drags from 300 to 900, a pull up from 300 to
		// -300.
		int step = up ? -30 : 30;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		for (int i = 1; i <= 20; i++) {
			// Moves are one millisecond apart; the main looper is not idled here, so callers wait
			// for the load themselves.
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, 300 + i * step, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 21, MotionEvent.ACTION_UP, 50, 300 + 20 * step, 0));
	}

	/** A last known fix for the location stand-in, which gives it the nearest place's address. */
	private static void fix(double lat, double lng) {
		Context c = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The fix is stamped with the current time so it reads as fresh.
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Enabling the provider and simulating the location makes the fix the last known one for
		// GPS.
		shadowOf(lm).simulateLocation(l);
	}

	/** The city picker with its provinces loaded and the fix matched against them. */
	private static AddrSelectActivity picker() {
		AddrSelectActivity addr = Robolectric.buildActivity(AddrSelectActivity.class).setup().get();
		// The picker lists four provinces once loaded; settle then lets the fix be matched against
		// them.
		waitUntil(() -> ((ListView) addr.findViewById(R.id.list_addrs)).getCount() == 4);
		settle();
		return addr;
	}

	private static ShowDetailActivity detail(String id) {
		ShowDetailActivity d = Robolectric.buildActivity(ShowDetailActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		// The page fills asynchronously, so a non-empty title marks a finished load.
		waitUntil(() -> text(d, R.id.tx_title).length() > 0);
		return d;
	}

	@Test
	public void browseShowsByCategoryPageByPageAndOpenOne() {
		MainActivity main = home();
		ListView list = (ListView) main.findViewById(R.id.list_show);
		assertEquals("全国", text(main, R.id.tx_top_city));
		assertEquals("漫展", text(main, R.id.tx_select_category));
		// Three banners and one dot for each.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.jazzy_ads)).getAdapter().getCount());
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.jazzy_ads_dots)).getChildCount());
		assertEquals("深圳原创手办模型展", texts(list, R.id.tx_title).get(0));
		assertEquals("0想去", texts(list, R.id.tx_like).get(0));

		pull(main, true);
		// The first pull up loads a page holding one more show.
		waitUntil(() -> list.getCount() == 6);
		pull(main, true);
		// The second pull up finds nothing more; the toast is shown and the count stays 6.
		waitToast("没有更多了");
		assertEquals(6, list.getCount());

		main.findViewById(R.id.btn_select_category).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.typeListView);
		assertEquals(Arrays.asList("漫展", "展览", "演出"), texts(types, 0));
		// Position 1 is the second category; its list holds four shows.
		types.performItemClick(null, 1, 0);
		waitUntil(() -> list.getCount() == 4);
		assertEquals("展览", text(main, R.id.tx_select_category));

		pull(main, false);
		// A pull down resets the category to the first one and reloads its five shows.
		waitUntil(() -> list.getCount() == 5 && "漫展".equals(text(main, R.id.tx_select_category)));

		list.performItemClick(null, 1, 0);
		// The second row carries show id 1.
		assertEquals("1", started(main, ShowDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void chooseACityFromTheProvincesAndTheListReloadsForIt() {
		MainActivity main = home();
		main.findViewById(R.id.btn_top_location).performClick();
		Intent pick = started(main, AddrSelectActivity.class);
		AddrSelectActivity addr = Robolectric.buildActivity(AddrSelectActivity.class, pick).setup().get();
		ListView addrs = (ListView) addr.findViewById(R.id.list_addrs);
		waitUntil(() -> texts(addrs, R.id.tx_addr).size() == 4);
		// Position 2 is a province with cities of its own; clicking it replaces the list with the
		// whole-province entry followed by its cities.
		addrs.performItemClick(null, 2, 0);
		assertEquals(Arrays.asList("全省", "广州", "深圳"), texts(addrs, R.id.tx_addr));
		// Back from a city list returns to the provinces without finishing the picker.
		addr.findViewById(R.id.layout_base_back).performClick();
		assertEquals(Arrays.asList("北京", "上海", "广东", "浙江"), texts(addrs, R.id.tx_addr));
		assertTrue(!addr.isFinishing());
		// "全省" stands for the whole province: its name is shown and the province's shows are listed
		addrs.performItemClick(null, 3, 0);
		// Position 3 opens the next province, and entry 0 of its city list chooses the whole
		// province, which finishes the picker and caches the province's id.
		addrs.performItemClick(null, 0, 0);
		assertTrue(addr.isFinishing());
		assertEquals("40", ShareUtil.getString(addr, "", "cache_city_id"));
		// The picker's result is handed to the main screen, which reloads the list for the chosen
		// place.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(addr).getResultIntent());
		ListView list = (ListView) main.findViewById(R.id.list_show);
		waitUntil(() -> texts(list, R.id.tx_title).equals(Arrays.asList("西湖漫画节·冬")));
		assertEquals("浙江", text(main, R.id.tx_top_city));
	}

	@Test
	public void theLocatedCityIsOfferedOnlyWhenItIsInTheList() {
		// With no fix the located city is not offered.
		assertEquals(View.GONE, picker().findViewById(R.id.btn_use_lbs).getVisibility());
		fix(30.6, 104.1);
		// A fix that matches no city in the list leaves the button hidden too.
		assertEquals(View.GONE, picker().findViewById(R.id.btn_use_lbs).getVisibility());

		fix(23.13, 113.26);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_top_location).performClick();
		Intent pick = started(main, AddrSelectActivity.class);
		AddrSelectActivity addr = Robolectric.buildActivity(AddrSelectActivity.class, pick).setup().get();
		// With a fix inside a listed city, the button appears once the picker has matched it.
		waitUntil(() -> addr.findViewById(R.id.btn_use_lbs).getVisibility() == View.VISIBLE);
		assertEquals("广州", text(addr, R.id.tx_location));
		addr.findViewById(R.id.btn_use_lbs).performClick();
		// Using the located city returns that city's id and caches its name.
		assertEquals("31", shadowOf(addr).getResultIntent().getStringExtra("city_id"));
		assertEquals("广州", ShareUtil.getString(addr, "", "cache_city"));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(addr).getResultIntent());
		ListView list = (ListView) main.findViewById(R.id.list_show);
		waitUntil(() -> texts(list, R.id.tx_title).equals(Arrays.asList("岭南动漫游戏嘉年华")));
		assertEquals("广州", text(main, R.id.tx_top_city));
	}

	@Test
	public void bannerTapsOpenTheShowTheWebPageOrSignInForTheDay() {
		MainActivity main = home();
		ViewPager banner = (ViewPager) main.findViewById(R.id.jazzy_ads);
		PagerAdapter ads = banner.getAdapter();
		((View) ads.instantiateItem(banner, 0)).performClick();
		assertEquals("1", started(main, ShowDetailActivity.class).getStringExtra("id"));
		((View) ads.instantiateItem(banner, 1)).performClick();
		assertTrue(started(main, WebActivity.class).getStringExtra("url").endsWith("/app/files/welcome.html"));
		((View) ads.instantiateItem(banner, 2)).performClick();
		// The third banner needs a signed-in user, so signed out it starts the login screen.
		started(main, LoginActivity.class);

		signIn(freshName("daily"));
		// The daily sign-in also needs a fix.
		fix(31.2, 121.5);
		((View) ads.instantiateItem(banner, 2)).performClick();
		waitToast("签到成功，积分+5");
		((View) ads.instantiateItem(banner, 2)).performClick();
		// A second sign-in on the same day is refused.
		waitToast("今天已经签到过了");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics for the weekday row
	public void theCalendarMarksTheDaysOfTheListedShows() {
		MainActivity main = home();
		main.findViewById(R.id.btn_select_date).performClick();
		DateActivity date = Robolectric.buildActivity(DateActivity.class, started(main, DateActivity.class)).setup().get();
		// Gives the month pager 200 ms of main-looper time to lay out its pages.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ViewPager pager = (ViewPager) date.findViewById(R.id.ViewPager1);
		// Page 4 is the current month's page.
		assertEquals(4, pager.getCurrentItem());
		// the weekday names stand on one line: 三, sized through its own text view, as 二 beside it
		int[] wednesday = new int[2], tuesday = new int[2];
		TextView three = (TextView) date.findViewById(R.id.textView4);
		TextView two = (TextView) ((ViewGroup) date.findViewById(R.id.linearLayout3)).getChildAt(0);
		three.getLocationOnScreen(wednesday);
		two.getLocationOnScreen(tuesday);
		// Equal baselines on screen mean the weekday names stand on one line.
		assertEquals(tuesday[1] + two.getBaseline(), wednesday[1] + three.getBaseline());
		// The shows listed run from 2026-11-28 to 2027-01-11: turn to December 2026 (8 months around today are paged).
		Calendar now = Calendar.getInstance();
		// Months are counted as year * 12 + month index (January is 0), so this is the target
		// month's index minus today's. If today is three months earlier, months is 3 and the loop
		// clicks next three times; a negative value clicks previous instead.
		int months = 2026 * 12 + 11 - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
		for (int i = 0; i < Math.abs(months); i++) {
			date.findViewById(months > 0 ? R.id.btn_next_month : R.id.btn_pre_month).performClick();
		}
		assertEquals("2026年12月", text(date, R.id.top_date));
		// The pager tags each page view with its position, which finds the current page's list of
		// week rows.
		ListView days = (ListView) pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.listView1);
		List<String> marked = new ArrayList<String>();
		View first = null, none = null;
		for (int r = 0; r < days.getAdapter().getCount(); r++) {
			ViewGroup row = (ViewGroup) days.getAdapter().getView(r, null, days);
			for (int c = 0; c < 7; c++) {
				ViewGroup cell = (ViewGroup) row.getChildAt(c);
				String day = ((TextView) cell.getChildAt(0)).getText().toString();
				// Today's cell shows a label instead of its number, so it is mapped back to the
				// day of the month to keep the list comparable.
				day = "今天".equals(day) ? "" + now.get(Calendar.DAY_OF_MONTH) : day;
				// Child 1 of a cell is the marker that shows only on a day with a listed show.
				if (cell.getChildAt(1).getVisibility() == View.VISIBLE) {
					marked.add(day);
					first = first == null ? cell : first;
				} else if ("10".equals(day)) {
					// An unmarked cell showing 10 is kept to check the empty case.
					none = cell;
				}
			}
		}
		// Sunday first: the page runs from Nov 29 to Jan 9
		assertEquals(Arrays.asList("29", "19", "20", "26", "27", "1", "2", "9"), marked);
		first.performClick();
		// The first marked day opens show 5.
		assertEquals("5", started(date, ShowDetailActivity.class).getStringExtra("id"));
		none.performClick();
		// Tapping a day with no show gives a toast instead of a screen.
		assertEquals("没有找到任何展汇信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void aMondayFirstCalendarPageHoldsTheFirstOfTheMonth() {
		// November 2026 begins on a Sunday: its page runs from Monday, October 26
		Calendar now = Calendar.getInstance();
		// The same month-index arithmetic as above, with month index 10, gives the offset from the
		// current month that DateAdapter takes.
		int months = 2026 * 12 + 10 - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
		ListView days = new ListView(RuntimeEnvironment.getApplication());
		// The adapter is built straight away with the offset; row 0 is the page's first week, with
		// child 0 its first cell and child 6 its last.
		ViewGroup week = (ViewGroup) new DateAdapter(days.getContext(), months, days, null).getView(0, null, days);
		assertEquals("26", ((TextView) ((ViewGroup) week.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals("1", ((TextView) ((ViewGroup) week.getChildAt(6)).getChildAt(0)).getText().toString());
	}

	@Test
	public void searchShowsByKeywordAndOpenAResult() {
		// Signed out, the search screen finishes at once.
		assertTrue(Robolectric.buildActivity(SearchNewsActivity.class).setup().get().isFinishing());
		signIn(freshName("seeker"));
		SearchNewsActivity search = Robolectric.buildActivity(SearchNewsActivity.class).setup().get();
		EditText key = (EditText) search.findViewById(R.id.et_content);
		// The search action with an empty keyword is refused with a toast.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("搜索关键词不能为空", ShadowToast.getTextOfLatestToast());
		key.setText("上海");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = (ListView) search.findViewById(R.id.list_results);
		waitUntil(() -> results.getCount() == 4);
		assertEquals(Arrays.asList("二次元插画艺术展", "冬季动漫嘉年华", "动漫金曲交响音乐会", "新年Cosplay大赛"),
				texts(results, R.id.tx_title));
		// Position 1 is the second result, whose detail then shows that result's title.
		results.performItemClick(null, 1, 0);
		ShowDetailActivity d = Robolectric.buildActivity(ShowDetailActivity.class,
				started(search, ShowDetailActivity.class)).setup().get();
		waitUntil(() -> "冬季动漫嘉年华".equals(text(d, R.id.tx_title)));
	}

	@Test
	public void showDetailShowsTheShowAndWhoIsGoing() {
		UserInfo fan = signIn(freshName("fan"));
		// Another user marks show 2 as wanted first, so the detail page lists one person going.
		call((c, cb) -> new ShowRequest().wantGo(c, fan.getId(), "2", cb));
		signIn(freshName("viewer"));
		ShowDetailActivity d = detail("2");
		assertEquals("北京同人创作展", text(d, R.id.tx_title));
		assertEquals("2026-12-26 至 2026-12-27", text(d, R.id.tx_date));
		assertEquals("国家会议中心 E馆", text(d, R.id.tx_loactin));
		assertEquals("票价：    60元", text(d, R.id.tx_price));
		assertTrue(text(d, R.id.tx_intro).startsWith("四百多个同人社团"));
		TextView intro = (TextView) d.findViewById(R.id.tx_intro);
		d.findViewById(R.id.layout_open_detail).performClick();
		// Opening the intro lifts its line limit to 1000.
		assertEquals(1000, intro.getMaxLines());
		View picture = d.findViewById(R.id.iv_detail);
		// the picture (360x240) is shown at the page's width, in its own proportions
		float width = d.getResources().getDisplayMetrics().widthPixels - DeviceUtil.dip2px(16);
		// The height is the available width scaled by 240/360 and truncated; for an available
		// width of 464 pixels that is 309.33, so 309.
		waitUntil(() -> picture.getLayoutParams().height == (int) (width / 360 * 240));
		assertEquals("1", text(d, R.id.tx_counts));
		ViewGroup heads = (ViewGroup) d.findViewById(R.id.layout_people_heads);
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_other_people).getVisibility());
		assertEquals(1, heads.getChildCount());
		heads.getChildAt(0).performClick();
		// Tapping the head opens that user's profile, with their id in the "data" extra.
		assertEquals(fan.getId(), started(d, PeopleDetailActivity.class).getStringExtra("data"));
		// a show the server no longer has: the page stops loading and shows the failure
		ShowDetailActivity gone = Robolectric.buildActivity(ShowDetailActivity.class,
				new Intent().putExtra("id", "999")).setup().get();
		// An id the server does not know leads to the load-failure view.
		waitUntil(() -> gone.findViewById(R.id.view_load_fail).getVisibility() == View.VISIBLE);
	}

	@Test
	public void wantToGoIsMarkedOnTheServerOnce() {
		UserInfo me = signIn(freshName("goer"));
		ShowDetailActivity d = detail("3");
		d.findViewById(R.id.btn_want_go).performClick();
		waitToast("已加入想去");
		JSONObject list = call((c, cb) -> new MeRequest().go_list(c, me.getId(), cb));
		// The server's want-to-go list now holds the show.
		assertEquals("岭南动漫游戏嘉年华", list.optJSONArray("results").optJSONObject(0).optString("title"));
		d.findViewById(R.id.btn_want_go).performClick();
		// A second mark is refused with a different toast.
		waitToast("已经在你的想去列表里了");
	}

	@Test
	public void checkInAtTheShowIsRecordedAndTheButtonTurnsDone() {
		UserInfo me = signIn(freshName("visitor"));
		fix(31.2080, 121.5646);
		// the city picker takes a fix of its own first
		picker();
		ShowDetailActivity d = detail("1");
		d.findViewById(R.id.btn_feeds).performClick();
		// Checking in at the show's site succeeds, and the points list records it under the show's
		// title.
		waitToast("签到成功，积分+10");
		assertEquals("已签到", text(d, R.id.btn_feeds));
		JSONObject points = call((c, cb) -> new MeRequest().myPoints(c, me.getId(), "get", cb));
		assertTrue(points.toString().contains("展会签到：冬季动漫嘉年华"));
	}

	@Test
	public void checkInIsRefusedWithoutAFixOrAwayFromTheShow() {
		signIn(freshName("faraway"));
		ShowDetailActivity d = detail("1");
		d.findViewById(R.id.btn_feeds).performClick();
		// With no fix at all the check-in is refused.
		waitToast("定位失败，无法签到");
		fix(39.9, 116.4);
		d.findViewById(R.id.btn_feeds).performClick();
		// A fix away from the show is refused too, and the button text stays unchanged.
		waitToast("你不在展会现场，不能签到");
		assertEquals("签到", text(d, R.id.btn_feeds));
	}

	@Test
	public void shareAShowWithAFriendInTheChat() {
		UserInfo bob = signIn(freshName("bob"));
		UserInfo alice = signIn(freshName("alice"));
		// The second signed-in user asks the first to be friends, addressed by the first user's
		// chat username.
		call((c, cb) -> new FriendRequest().friend_add_request(c, alice.getId(), bob.getChat_username(), "加个好友吧", "4", cb));
		String notify = call((c, cb) -> new FriendRequest().friend_request_list(c, bob.getId(), cb))
				.optJSONArray("results").optJSONObject(0).optString("notify_id");
		// The first user accepts with the notify id taken from their request list, so the two are
		// friends.
		call((c, cb) -> new FriendRequest().friend_agree_request(c, bob.getId(), notify, "1", cb));
		ShowDetailActivity d = detail("1");
		d.findViewById(R.id.btn_friends).performClick();
		Activity friends = Robolectric.buildActivity(FriendsListActivity.class,
				started(d, FriendsListActivity.class)).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.list);
		// The friend list holds two entries once loaded; position 1 is the one clicked.
		waitUntil(() -> list.getCount() == 2);
		list.performItemClick(null, 1, 0);
		// Building the chat screen with the intent the friend list started sends the show share.
		Robolectric.buildActivity(ChatActivity.class, started(friends, ChatActivity.class)).setup();
		settle();
		// The share is read as the last message of the conversation kept for the friend's chat
		// username.
		String sent = ((TextMessageBody) EMChatManager.getInstance().getConversation(bob.getChat_username())
				.getLastMessage().getBody()).getMessage();
		assertTrue(sent.startsWith("分享活动：冬季动漫嘉年华"));
	}
}
