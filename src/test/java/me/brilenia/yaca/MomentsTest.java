/*
 * Runs the moments screens under Robolectric: the main screen's moments tab, the square, a
 * person's moments list, the moment detail, the post screen and the two photo viewers. Each test
 * signs in with the inherited helpers and seeds moments or comments through MomentRequest via
 * call(). It then drives the screens with clicks and synthetic touches, using waitUntil to wait
 * for asynchronous loads. Rows are found by rebuilding every adapter position and matching its
 * tx_content text, so a lookup does not depend on which rows are laid out. A click that starts a
 * screen is followed by reading the shadow's next started intent and building that activity with
 * it, and results travel back through receiveResult.
 */
package me.brilenia.yaca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.MomentRequest;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.BigPhotoActivity;
import me.brilenia.yaca.ui.BigPhotoActivity2;
import me.brilenia.yaca.ui.ChatActivity;
import me.brilenia.yaca.ui.LoginActivity;
import me.brilenia.yaca.ui.MainActivity;
import me.brilenia.yaca.ui.me.MeWantGoActivity;
import me.brilenia.yaca.ui.momment.HotMomentsActivity;
import me.brilenia.yaca.ui.momment.MommentAddActivity;
import me.brilenia.yaca.ui.momment.MommentDetailActivity;
import me.brilenia.yaca.ui.momment.PeopelMomentsActivity;
import me.brilenia.yaca.ui.momment.PeopleDetailActivity;
import me.brilenia.yaca.widget.TagsView;

public class MomentsTest extends AppTest {

	/** A moment of the server's sample data: xiaoyu's, with one photo and ahao's comment. */
	private static final String SEEDED = "上周的漫展太热闹了，返图来啦！";

	/** Posts a moment as the given user through the app's request class. */
	private static String post(final UserInfo me, final String text, final String imgs) {
		// The new moment's id is read from the response's results object; tests that comment on
		// the moment they post need it.
		return call(new Request() {
			public void send(Context c, IRequestCallBack cb) {
				new MomentRequest().publishMoment(c, me.getId(), text, imgs, cb);
			}
		}).optJSONObject("results").optString("id");
	}

	/** Where the list shows the moment with the given text (built by the screen's own adapter), or -1. */
	private static int position(Activity a, String text) {
		// getView with a null convert view builds a fresh row for every adapter position, laid out
		// or not, so a moment far down the list is still found. The null-adapter guard makes a
		// screen that has not loaded yet give -1. For example, with three items whose second has
		// the text, the loop returns 1.
		ListView list = ptr(a).getRefreshableView();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView content = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tx_content);
			if (content != null && text.equals(content.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	private static View row(Activity a, String text) {
		ListView list = ptr(a).getRefreshableView();
		int i = position(a, text);
		// Every call builds a new, detached row from the adapter's current data, so tests fetch
		// the row again after each change instead of keeping an earlier view.
		return i < 0 ? null : list.getAdapter().getView(i, null, list);
	}

	/** The screen's pull-to-refresh list; on the main screen, the moments tab's. */
	private static PullToRefreshListView ptr(Activity a) {
		// Searching from root() rather than the window keeps the lookup on the moments tab's own
		// list when the activity is the main screen.
		return (PullToRefreshListView) root(a).findViewById(R.id.ptr_view);
	}

	private static View root(Activity a) {
		// On the main screen the moments list sits in the fragment tagged buz_center, so the
		// search starts from that fragment's view; other activities are searched from the whole
		// decor view.
		return a instanceof MainActivity ? ((MainActivity) a).getSupportFragmentManager().findFragmentByTag("buz_center")
				.getView() : a.getWindow().getDecorView();
	}

	private static View waitRow(final Activity a, final String text) {
		// The row is built twice, once in the condition and once for the return, so the returned
		// view reflects the data at the moment the wait ended.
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
		// getNextStartedActivity consumes the intent, so a second call on the same activity reads
		// the following started screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The activity is built with the very intent that was started, so its extras reach it as
		// they would on a device; setup takes it through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The app as it starts, switched to the moments tab. */
	private static MainActivity momentsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clicking btn_buz switches to the moments tab, and settle lets the switch and the tab's
		// first work run.
		main.findViewById(R.id.btn_buz).performClick();
		settle();
		// Any screen started while the app came up is dropped, so later reads of started intents
		// see only what the test itself causes.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	private static void pick(int item) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.typeListView);
		// The position is passed as the id too, and the null view means the click carries no row
		// view.
		list.performItemClick(null, item, item);
	}

	@Test
	public void feedAsksToSignInThenListsMoments() {
		MainActivity out = momentsTab();
		// The first main screen is built before signIn, so the tab shows its sign-in prompt
		// instead of a list.
		assertEquals(View.VISIBLE, root(out).findViewById(R.id.layout_need_login).getVisibility());
		root(out).findViewById(R.id.btn_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		// the footprints entry of the more menu asks for a sign-in too
		root(out).findViewById(R.id.iv_more).performClick();
		// Position 1 is the footprints entry; signed out, it leads to the login screen as well.
		pick(1);
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		UserInfo me = signIn(freshName("feed"));
		// The bracketed token is turned into an image span in the row, which the span count below
		// checks.
		String mine = "[ee_1]" + freshName("hi");
		post(me, mine, "");
		// A second main screen is built because the first one was created signed out.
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
		// The finger goes down at 50, moves through 80, 90 and 450, and lifts at 450: a downward
		// drag of 400 pixels from the list's top, which starts a reload. The moment posted after
		// the first load can only appear through that reload.
		touch(ptr(main), 50, 80, 90, 450, 450);
		waitRow(main, later);
	}

	@Test
	public void feedRowLikeCommentDeleteAndAllComments() {
		final UserInfo me = signIn(freshName("row"));
		final String mine = freshName("mine");
		final String id = post(me, mine, "");
		// Two comments are seeded first, so the count reads 2 before the screen adds any.
		for (int i = 0; i < 2; i++) {
			call(new Request() {
				public void send(Context c, IRequestCallBack cb) {
					new MomentRequest().publish_comment(c, me.getId(), "early", id, cb);
				}
			});
		}
		final MainActivity main = momentsTab();
		waitRow(main, mine).findViewById(R.id.layout_btn_like).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The row is rebuilt on every check, so the count shown is the adapter's current
				// data.
				return "1".equals(text(row(main, mine), R.id.tx_like));
			}
		});
		// an empty comment is not sent; a smiley and a word are
		row(main, mine).findViewById(R.id.layout_btn_comment).performClick();
		// The comment bar belongs to the main activity, not to the row, so it is looked up from
		// the activity.
		View bar = main.findViewById(R.id.bar_bottom);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Sending with an empty input must leave the count at 2.
		bar.findViewById(R.id.btn_send).performClick();
		settle();
		assertEquals("2", text(row(main, mine), R.id.tx_comments));
		bar.findViewById(R.id.iv_emoticons_normal).performClick();
		settle();
		((GridView) bar.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		((EditText) bar.findViewById(R.id.et_sendmessage)).append("赞");
		bar.findViewById(R.id.btn_send).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "3".equals(text(row(main, mine), R.id.tx_comments));
			}
		});
		// A successful send hides the comment bar again.
		assertEquals(View.GONE, bar.getVisibility());
		// the third comment shows under "more"
		row(main, mine).findViewById(R.id.btn_more_comment).performClick();
		// row() builds a fresh view, so layout_more being visible here means the adapter kept the
		// expanded state for this item. With two comments shown in the row itself, the third is
		// the first child of layout_more.
		ViewGroup more = (ViewGroup) row(main, mine).findViewById(R.id.layout_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals("[ee_1]赞", text(more.getChildAt(0), R.id.tx_comment_content));
		row(main, mine).findViewById(R.id.tx_delete).performClick();
		// Deleting one's own moment removes its row from the feed.
		waitGone(main, mine);
	}

	/** The gallery: every picture it is asked about is the file in path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can change the answer between picks; a null path yields a row holding
		 * null, which the post screen refuses.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			// The uri and selection are ignored: every query returns one row with the requested
			// columns, holding path in the first column.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * With no photo picked, the grid holds only the add icon, so this gives 0.
	 */
	private static int photos(Activity add) {
		// the grid's last cell is the add icon
		return ((GridView) add.findViewById(R.id.grid_photo)).getAdapter().getCount() - 1;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo screen decodes a local file
	public void postMomentWithPhotosFromCameraAndGallery() throws Exception {
		signIn(freshName("post"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = momentsTab();
		root(main).findViewById(R.id.iv_edit).performClick();
		final MommentAddActivity add = next(main, MommentAddActivity.class);
		// Sending with no text and no photo is refused with a toast.
		add.findViewById(R.id.btn_send).performClick();
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) add.findViewById(R.id.grid_photo);
		// Cell 0 is the add icon while no photo is picked; in the dialog, entry 1 is the camera
		// and entry 0 the gallery.
		grid.performItemClick(null, 0, 0);
		pick(1);
		Intent camera = shadowOf(add).getNextStartedActivity();
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera runs, so a sample picture is copied to the output file the screen asked the
		// camera to fill before the result is delivered.
		Files.copy(Paths.get("stubs/server/files/moment1.png"), Paths.get(shot.getPath()));
		// The result carries no data; the screen must read the picture from the output file it
		// chose.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return photos(add) == 1;
			}
		});
		// Registers the provider under the authority the content uris below use.
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		// a picture the gallery gives no file path for is refused
		Gallery.path = null;
		// With one photo at cell 0, the add icon is now cell 1.
		grid.performItemClick(null, 1, 1);
		pick(0);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.test/0")));
		assertEquals("选择失败", ShadowToast.getTextOfLatestToast());
		Gallery.path = new File("stubs/server/files/head1.png").getAbsolutePath();
		grid.performItemClick(null, 1, 1);
		pick(0);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.test/1")));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return photos(add) == 2;
			}
		});
		// a photo opened full size can be taken out again
		grid.performItemClick(null, 0, 0);
		// Cell 0 is now a picture, so the click opens the full-size viewer instead of the dialog.
		BigPhotoActivity photo = next(add, BigPhotoActivity.class);
		photo.findViewById(R.id.btn_delete).performClick();
		assertTrue(photo.isFinishing());
		// Robolectric does not pass a finished activity's result back by itself, so the viewer's
		// result code is handed to the post screen by hand; the count drops from 2 to 1.
		shadowOf(add).receiveResult(photo.getIntent(), shadowOf(photo).getResultCode(), null);
		assertEquals(1, photos(add));

		String text = freshName("posted");
		((EditText) add.findViewById(R.id.et_content)).setText(text);
		add.findViewById(R.id.btn_send).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// The post screen's result goes back to the main screen, which must then list the new
		// moment.
		shadowOf(main).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
		View row = waitRow(main, text);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_photo).getVisibility());
		// the new moment leads the older ones
		assertTrue(position(main, text) < position(main, SEEDED));
	}

	@Test
	public void squareAndFootprintMenu() {
		UserInfo me = signIn(freshName("menu"));
		MainActivity main = momentsTab();
		View more = root(main).findViewById(R.id.iv_more);
		more.performClick();
		pick(0);
		// Entry 0 of the more menu opens the square, which lists the sample moment.
		waitRow(next(main, HotMomentsActivity.class), SEEDED);
		more.performClick();
		pick(1);
		Intent steps = shadowOf(main).getNextStartedActivity();
		assertEquals(MeWantGoActivity.class.getName(), steps.getComponent().getClassName());
		// Signed in, the footprints entry opens the footprint screen for the signed-in user's own
		// id.
		assertEquals(me.getId(), steps.getStringExtra("id"));
	}

	@Test
	public void personMomentsListOpenAndDelete() {
		UserInfo me = signIn(freshName("pm"));
		final String first = freshName("first"), second = freshName("second");
		post(me, first, "");
		post(me, second, "");
		// one's own head in the feed opens one's moments
		MainActivity main = momentsTab();
		// Both moments belong to the signed-in user, so the head in either row opens the same
		// person's list.
		waitRow(main, first).findViewById(R.id.iv_head).performClick();
		final PeopelMomentsActivity page = next(main, PeopelMomentsActivity.class);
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
		// The delete button shows only on one's own moment.
		assertEquals(View.VISIBLE, row(page, second).findViewById(R.id.tx_delete).getVisibility());
		row(page, second).findViewById(R.id.tx_delete).performClick();
		waitGone(page, second);
		// Only the deleted moment leaves; the other stays in the list.
		assertNotNull(row(page, first));
	}

	@Test
	public void personMomentsKeepOneListWhenRecreated() {
		UserInfo me = signIn(freshName("rot"));
		String mine = freshName("kept");
		post(me, mine, "");
		ActivityController<PeopelMomentsActivity> turned = Robolectric.buildActivity(PeopelMomentsActivity.class,
				new Intent().putExtra("id", me.getId())).setup().recreate();
		waitRow(turned.get(), mine);
		// One child in the content container means the recreated activity did not add its list
		// fragment a second time.
		assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.content)).getChildCount());
	}

	@Test
	public void photoViewers() {
		UserInfo me = signIn(freshName("pv"));
		String one = freshName("one"), three = freshName("three"), twice = freshName("twice");
		post(me, one, "files/moment1.png");
		post(me, three, "files/head1.png,files/head2.png,files/head3.png");
		post(me, twice, "files/head2.png,files/head1.png,files/head2.png");
		PeopelMomentsActivity page = Robolectric.buildActivity(PeopelMomentsActivity.class,
				new Intent().putExtra("id", me.getId())).setup().get();
		// A moment with a single picture shows it in iv_photo, which opens the single-photo
		// viewer.
		waitRow(page, one).findViewById(R.id.iv_photo).performClick();
		BigPhotoActivity photo = next(page, BigPhotoActivity.class);
		final PhotoView full = (PhotoView) photo.findViewById(R.id.iv_photo);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return full.getDrawable() != null;
			}
		});
		// With one height given, touch sends a down and an up at the same point: a tap, which must
		// close the viewer.
		touch(full, 20, 20);
		assertTrue(photo.isFinishing());

		// Several pictures sit in a grid that is the first child of layout_grid_photos; child 1 is
		// the second picture, hence the index 2/3.
		ViewGroup grid = (ViewGroup) ((ViewGroup) row(page, three).findViewById(R.id.layout_grid_photos)).getChildAt(0);
		grid.getChildAt(1).performClick();
		BigPhotoActivity2 viewer = next(page, BigPhotoActivity2.class);
		TextView index = (TextView) viewer.findViewById(R.id.tx_index);
		assertEquals("2/3", index.getText().toString());
		((ViewPager) viewer.findViewById(R.id.photo_pager)).setCurrentItem(2);
		assertEquals("3/3", index.getText().toString());
		// a picture posted twice gets a page of its own each time
		grid = (ViewGroup) ((ViewGroup) row(page, twice).findViewById(R.id.layout_grid_photos)).getChildAt(0);
		grid.getChildAt(0).performClick();
		ViewPager pages = (ViewPager) next(page, BigPhotoActivity2.class).findViewById(R.id.photo_pager);
		pages.setCurrentItem(1);
		// ViewPager keeps one page on each side of the current one by default, so at page 1 pages
		// 0, 1 and 2 all exist. Three children means the repeated picture was not merged into one
		// page.
		assertEquals(3, pages.getChildCount());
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
		// Another user's moment shows its comments on the detail page but offers no delete.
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
		// The detail screen has its own edit bar, bar_edit, shown by the comment button.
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
		// After a successful send the new comment is listed, the count reads 1 and the bar hides.
		assertEquals(View.GONE, bar.getVisibility());
		// one's own moment can be deleted; the square drops it when the detail reports it
		d.findViewById(R.id.tx_delete).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Deleting finishes the detail with RESULT_OK, which is what the wait checks.
				return shadowOf(detail).getResultCode() == Activity.RESULT_OK;
			}
		});
		// Passing the detail's result intent to the square is what makes it drop the row; the
		// sample moment must stay.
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
				// The profile loads asynchronously, so the wait is on the name being filled.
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
		// The footprint screen is opened for the id the profile was started with, under the "data"
		// extra.
		assertEquals(person.getIntent().getStringExtra("data"), steps.getStringExtra("id"));
		assertEquals("Ta的足迹", steps.getStringExtra("title"));
	}

	/** The screen's load fails, reported as the request classes report it, while its spinner shows. */
	private static void failWhileRefreshing(Activity a, Fragment screen, String request) {
		// The spinner is started by hand so the test can check that the failure callback alone
		// stops it.
		ptr(a).setRefreshing();
		((IRequestCallBack) screen).onRequestFailed(request, "");
		assertFalse(ptr(a).isRefreshing());
	}

	@Test
	public void failedLoadsStopTheSpinner() {
		UserInfo me = signIn(freshName("fail"));
		MainActivity main = momentsTab();
		// On the main screen the moments fragment is tagged buz_center and loads with moment_hot.
		failWhileRefreshing(main, main.getSupportFragmentManager().findFragmentByTag("buz_center"), URL.moment_hot);
		HotMomentsActivity square = Robolectric.buildActivity(HotMomentsActivity.class).setup().get();
		// settle lets the screen's own first load run before the spinner is set by hand.
		settle();
		failWhileRefreshing(square, square.getSupportFragmentManager().findFragmentByTag("fragment"), URL.moment_hot);
		PeopelMomentsActivity page = Robolectric.buildActivity(PeopelMomentsActivity.class,
				new Intent().putExtra("id", me.getId())).setup().get();
		settle();
		// The person's list lives in the fragment placed in R.id.content and loads with
		// moment_user_list.
		failWhileRefreshing(page, page.getSupportFragmentManager().findFragmentById(R.id.content), URL.moment_user_list);
	}

	/** A finger down at the first height, moved through the others, lifted at the last; then a second passes. */
	private static void touch(View v, int... ys) {
		// Pending main-looper work for 100 ms runs before the finger goes down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Event times count from this clock: the down at t, the k-th move at t + 10k, the up at t
		// + 100. For heights 50, 80, 90, 450, 450 the moves are at 80, 90 and 450 and the finger
		// lifts at 450.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		// Only the heights between the first and last become moves; with one or two heights there
		// are none.
		for (int i = 1; i < ys.length - 1; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
		// The following second lets the list's animations and any load started by the gesture run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
