package me.brilenia.yaca.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import me.brilenia.yaca.R;
import me.brilenia.yaca.http.URL;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pages through a list of remote photos with a ViewPager and shows a "current/total" counter. The
 * start page is the position of the url extra within the images extra, or the first page when that
 * url is absent. Pages come from getImageView, which inflates each position once and keeps it in
 * photoViews. The adapter adds and removes these cached views rather than creating new ones, and
 * tapping any photo closes the screen.
 */
public class BigPhotoActivity2 extends Activity implements PhotoViewAttacher.OnViewTapListener {
	private List<String> images;

	/**
	 * Page views cached by position, so a url listed twice gets a page of its own each time. Each
	 * page is inflated and its image requested once for the activity's lifetime.
	 */
	private HashMap<Integer, View> photoViews;
	@ViewInject(R.id.photo_pager)
	ViewPager photo_pager;

	@ViewInject(R.id.tx_index)
	TextView tx_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_bigphoto_list);
		ViewUtils.inject(this);
		images = (List<String>) getIntent().getSerializableExtra("images");
		String url = getIntent().getStringExtra("url");
		// Without a list there is nothing to page through, so the screen closes before any pager
		// setup.
		if (images == null) {
			finish();
			return;
		}
		// indexOf gives the first occurrence: for images [a, b, c] and url b, pos is 1 and the
		// counter reads "2/3".
		int pos = images.indexOf(url);
		photoViews = new HashMap<Integer, View>();
		photo_pager.setAdapter(new MyPagerAdapter());
		photo_pager.setCurrentItem(pos == -1 ? 0 : pos);
		tx_index.setText((photo_pager.getCurrentItem() + 1) + "/" + images.size());
		photo_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				tx_index.setText((pos + 1) + "/" + images.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	public View getImageView(int position) {
		View v = photoViews.get(position);
		if (v == null) {
			// Inflated with no parent because the pager adds it in instantiateItem; the same
			// "/200/" to "/1000/" rewrite as the single-photo screen applies.
			v = LayoutInflater.from(this).inflate(R.layout.competition_big_photo, null);
			PhotoView photoView = (PhotoView) v.findViewById(R.id.iv_photo);
			String url = images.get(position);
			if (url.contains("/200/")) {
				ImageLoader.getInstance().displayImage(URL.fixImgUrl(url.replace("/200/", "/1000/")), photoView);
			} else {
				ImageLoader.getInstance().displayImage(URL.fixImgUrl(url), photoView);
			}
			photoView.setOnViewTapListener(this);
			photoViews.put(position, v);
		}
		return v;
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		finish();
	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the page view itself as the key
			// object.
			return view == object;
		}

		/**
		 * The view is removed from the pager but kept in photoViews, so returning to that page
		 * re-adds it without reloading the image.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(getImageView(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = getImageView(position);
			((ViewPager) container).addView(v);
			return v;
		}

		/**
		 * Keeps the default result, so existing pages are treated as unchanged when
		 * notifyDataSetChanged is called.
		 */
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}
}
