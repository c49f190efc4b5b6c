package me.brilenia.yaca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.photoview.PhotoView;

import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.MomentRequest;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.BigPhotoActivity;
import me.brilenia.yaca.ui.BigPhotoActivity2;
import me.brilenia.yaca.ui.ChatActivity;
import me.brilenia.yaca.ui.LoginActivity;
import me.brilenia.yaca.ui.MainActivity;
import me.brilenia.yaca.ui.me.MeWantGoActivity;
import me.brilenia.yaca.ui.momment.HotMomentsActivity;
import me.brilenia.yaca.ui.momment.MommentDetailActivity;
import me.brilenia.yaca.ui.momment.PeopelMomentsActivity;
import me.brilenia.yaca.ui.momment.PeopleDetailActivity;
import me.brilenia.yaca.widget.TagsView;

public class MomentsTest extends AppTest {

	/** A moment of the server's sample data: xiaoyu's, with one photo and ahao's comment. */
	private static final String SEEDED = "上周的漫展太热闹了，返图来啦！";

	/** Posts a moment as the given user through the app's request class. */
	private static void post(final UserInfo me, final String text, final String imgs) {
		call(new Request() {
			public void send(Context c, IRequestCallBack cb) {
				new MomentRequest().publishMoment(c, me.getId(), text, imgs, cb);
			}
		});
	}

	/** The list row (built by the screen's own adapter) whose text is the given one, or null. */
	private static View row(Activity a, String text) {
		ListView list = ptr(a).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView content = (TextView) row.findViewById(R.id.tx_content);
			if (content != null && text.equals(content.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/** The screen's pull-to-refresh list; on the main screen, the moments tab's. */
	private static PullToRefreshListView ptr(Activity a) {
		View root = a instanceof MainActivity ? ((MainActivity) a).getSupportFragmentManager().findFragmentByTag("buz_center")
				.getView() : a.getWindow().getDecorView();
		return (PullToRefreshListView) root.findViewById(R.id.ptr_view);
	}

	private static View waitRow(final Activity a, final String text) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row(a, text) != null;
			}
		});
		return row(a, text);
	}

	private static void waitGone(final Activity a, final String text) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row(a, text) == null;
			}
		});
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The app as it starts, switched to the moments tab. */
	private static MainActivity momentsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_buz).performClick();
		settle();
		return main;
	}

	private static void pick(int item) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.typeListView);
		list.performItemClick(null, item, item);
	}

	@Test
	public void feedAsksToSignInThenListsMoments() {
		MainActivity out = momentsTab();
		assertEquals(View.VISIBLE, out.findViewById(R.id.layout_need_login).getVisibility());
		shadowOf(out).clearNextStartedActivities();
		out.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		UserInfo me = signIn(freshName("feed"));
		String mine = "[ee_1]" + freshName("hi");
		post(me, mine, "");
		MainActivity main = momentsTab();
		TextView content = (TextView) waitRow(main, mine).findViewById(R.id.tx_content);
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
		assertEquals("0", text(row(main, mine), R.id.tx_like));
		View seeded = row(main, SEEDED);
		assertEquals("小雨", text(seeded, R.id.tx_user_name));
		assertEquals("2026-12-12 20:30", text(seeded, R.id.tx_time));
		assertEquals(View.VISIBLE, seeded.findViewById(R.id.iv_photo).getVisibility());
		View first = seeded.findViewById(R.id.comment1);
		assertEquals("阿豪", text(first, R.id.tx_comment_name));
		assertEquals("拍得真好！", text(first, R.id.tx_comment_content));
		// pull down reloads
		String later = freshName("later");
		post(me, later, "");
		ptr(main).setRefreshing();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitRow(main, later);
	}

	@Test
	public void feedRowLikeCommentDeleteAndAllComments() {
		final UserInfo me = signIn(freshName("row"));
		final String mine = freshName("mine");
		post(me, mine, "");
		final MainActivity main = momentsTab();
		final String id = MankaApplocation.getInstance().getMommentBeans().get(0).getId();
		for (int i = 0; i < 3; i++) {
			call(new Request() {
				public void send(Context c, IRequestCallBack cb) {
					new MomentRequest().publish_comment(c, me.getId(), "c" + c, id, cb);
				}
			});
		}
		waitRow(main, mine).findViewById(R.id.layout_btn_like).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(text(row(main, mine), R.id.tx_like));
			}
		});
		// empty text is not sent
		row(main, mine).findViewById(R.id.layout_btn_comment).performClick();
		View bar = main.findViewById(R.id.bar_bottom);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.findViewById(R.id.btn_send).performClick();
		settle();
		assertEquals(View.GONE, row(main, mine).findViewById(R.id.comment1).getVisibility());
		bar.findViewById(R.id.iv_emoticons_normal).performClick();
		settle();
		GridView smileys = (GridView) bar.findViewById(R.id.gridview);
		smileys.performItemClick(null, 0, 0);
		((EditText) bar.findViewById(R.id.et_sendmessage)).append("赞");
		bar.findViewById(R.id.btn_send).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "[ee_1]赞".equals(text(row(main, mine), R.id.tx_comment_content));
			}
		});
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void personMomentsListOpenAndDelete() {
		UserInfo me = signIn(freshName("pm"));
		final String first = freshName("first"), second = freshName("second");
		post(me, first, "");
		post(me, second, "");
		final PeopelMomentsActivity page = Robolectric.buildActivity(PeopelMomentsActivity.class,
				new Intent().putExtra("id", me.getId())).setup().get();
		waitRow(page, first);
		// the second row opens the detail of that very moment, not of the feed's row at that place
		waitRow(page, first).findViewById(R.id.layout_content).performClick();
		MommentDetailActivity detail = next(page, MommentDetailActivity.class);
		assertEquals(first, text(detail.getWindow().getDecorView(), R.id.tx_content));
		// like, then delete one's own moment: the row goes from this list
		View row = row(page, second);
		row.findViewById(R.id.layout_btn_like).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(text(row(page, second), R.id.tx_like));
			}
		});
		assertEquals(View.VISIBLE, row(page, second).findViewById(R.id.tx_delete).getVisibility());
		row(page, second).findViewById(R.id.tx_delete).performClick();
		waitGone(page, second);
		assertNotNull(row(page, first));
	}

	@Test
	public void photoViewers() {
		UserInfo me = signIn(freshName("pv"));
		String one = freshName("one"), three = freshName("three");
		post(me, one, "files/moment1.png");
		post(me, three, "files/head1.png,files/head2.png,files/head3.png");
		PeopelMomentsActivity page = Robolectric.buildActivity(PeopelMomentsActivity.class,
				new Intent().putExtra("id", me.getId())).setup().get();
		waitRow(page, one).findViewById(R.id.iv_photo).performClick();
		BigPhotoActivity photo = next(page, BigPhotoActivity.class);
		final PhotoView full = (PhotoView) photo.findViewById(R.id.iv_photo);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return full.getDrawable() != null;
			}
		});
		tap(full);
		assertTrue(photo.isFinishing());

		ViewGroup grid = (ViewGroup) ((ViewGroup) row(page, three).findViewById(R.id.layout_grid_photos)).getChildAt(0);
		grid.getChildAt(1).performClick();
		BigPhotoActivity2 viewer = next(page, BigPhotoActivity2.class);
		TextView index = (TextView) viewer.findViewById(R.id.tx_index);
		assertEquals("2/3", index.getText().toString());
		((ViewPager) viewer.findViewById(R.id.photo_pager)).setCurrentItem(2);
		assertEquals("3/3", index.getText().toString());
	}

	@Test
	public void momentDetailLikeCommentDelete() {
		UserInfo me = signIn(freshName("md"));
		final String mine = freshName("mine");
		post(me, mine, "");
		HotMomentsActivity square = Robolectric.buildActivity(HotMomentsActivity.class).setup().get();
		// another's moment: its comments are listed, and it has no delete button
		waitRow(square, SEEDED).findViewById(R.id.layout_content).performClick();
		View other = next(square, MommentDetailActivity.class).getWindow().getDecorView();
		assertEquals("拍得真好！", text(((ViewGroup) other.findViewById(R.id.layout_more)).getChildAt(0), R.id.tx_comment_content));
		assertEquals(View.GONE, other.findViewById(R.id.tx_delete).getVisibility());

		waitRow(square, mine).findViewById(R.id.layout_content).performClick();
		final MommentDetailActivity detail = next(square, MommentDetailActivity.class);
		final View d = detail.getWindow().getDecorView();
		d.findViewById(R.id.layout_btn_like).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(text(d, R.id.tx_like));
			}
		});
		d.findViewById(R.id.layout_btn_comment).performClick();
		View bar = d.findViewById(R.id.bar_edit);
		assertEquals(View.VISIBLE, bar.getVisibility());
		((EditText) bar.findViewById(R.id.et_sendmessage)).setText("好看");
		bar.findViewById(R.id.btn_send).performClick();
		final ViewGroup comments = (ViewGroup) d.findViewById(R.id.layout_more);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getChildCount() == 1;
			}
		});
		assertEquals("好看", text(comments.getChildAt(0), R.id.tx_comment_content));
		assertEquals("1", text(d, R.id.tx_comments));
		assertEquals(View.GONE, bar.getVisibility());
		// one's own moment can be deleted; the square drops it when the detail reports it
		d.findViewById(R.id.tx_delete).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(detail).getResultCode() == Activity.RESULT_OK;
			}
		});
		shadowOf(square).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertNull(row(square, mine));
		assertNotNull(row(square, SEEDED));
	}

	@Test
	public void personProfileFromHead() {
		signIn(freshName("pd"));
		HotMomentsActivity square = Robolectric.buildActivity(HotMomentsActivity.class).setup().get();
		waitRow(square, SEEDED).findViewById(R.id.iv_head).performClick();
		final PeopleDetailActivity person = next(square, PeopleDetailActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "小雨".equals(text(person.getWindow().getDecorView(), R.id.tx_me_user_name));
			}
		});
		View p = person.getWindow().getDecorView();
		assertEquals("女", text(p, R.id.tx_sex));
		assertEquals("上海", text(p, R.id.tx_local));
		assertEquals("周末常跑漫展", text(p, R.id.tx_about));
		assertEquals("[cosplay, 动漫, 摄影]", ((TagsView) p.findViewById(R.id.view_tags)).getTags().toString());
		p.findViewById(R.id.btn_gouda).performClick();
		Intent chat = shadowOf(person).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("小雨", chat.getStringExtra("nickName"));
		assertNotNull(chat.getStringExtra("userId"));
		p.findViewById(R.id.btn_zuji).performClick();
		Intent steps = shadowOf(person).getNextStartedActivity();
		assertEquals(MeWantGoActivity.class.getName(), steps.getComponent().getClassName());
		assertEquals(person.getIntent().getStringExtra("data"), steps.getStringExtra("id"));
		assertEquals("Ta的足迹", steps.getStringExtra("title"));
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, 20, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
