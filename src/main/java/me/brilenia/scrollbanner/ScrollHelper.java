/*
 * Runs an auto-scrolling image banner with a row of indicator dots. init finds the pager and the
 * dot container inside the given view, sizes the pager and attaches a page listener. onNewData
 * then swaps in a new adapter over the supplied list and rebuilds one dot per item. When a page is
 * selected, its position is reduced modulo the list size, so the dots and adPageSelected follow
 * the real item. Subclasses supply the interval, the dot drawables and the callbacks; init must
 * run first, since the public methods use the views and adapter it sets.
 */
package me.brilenia.scrollbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class ScrollHelper {
	protected AutoScrollViewPager autoScrollAds;
	private AdsPagerAdapter adsPagerAdapter;
	private List<AdBean> adBeans;
	protected Context context;
	/**
	 * Number of ads from the last onNewData; it stays 0 until then, so init shows no dots.
	 */
	private int count = 0;
	/**
	 * Child index of the dot now showing the selected image, so refreshDots knows which dot to
	 * reset.
	 */
	private int currentIndex = 0;
	private LinearLayout dotsLayout;

	public void init(Context context, View view, int width, int height) {
		this.context = context;

		dotsLayout = (LinearLayout) view.findViewById(R.id.jazzy_ads_dots);
		autoScrollAds = (AutoScrollViewPager) view.findViewById(R.id.jazzy_ads);
		adBeans = new ArrayList<AdBean>();
		// This first adapter ignores clicks; only the adapter built in onNewData forwards them to
		// onAdClicked.
		adsPagerAdapter = new AdsPagerAdapter(context, adBeans, new AdsPagerAdapter.OnAdClickListener() {
			@Override
			public void onAdItemClicked(View v, AdBean ad) {
			}
		});
		adsPagerAdapter.setWidth(width);
		adsPagerAdapter.setHeight(height);

		// The cast requires the pager's parent to be a FrameLayout, because the parent decides the
		// layout params type.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) autoScrollAds
				.getLayoutParams();
		params.width = width;
		params.height = height;
		autoScrollAds.setLayoutParams(params);
		autoScrollAds.setInterval(getInterval());
		autoScrollAds.setAdapter(adsPagerAdapter);
		autoScrollAds.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int curPage) {
				// The page number can exceed the item count; with 3 items, page 7 gives 7 % 3 = 1,
				// the second ad.
				int index = curPage % adsPagerAdapter.getListSize();
				refreshDots(index);
				adPageSelected(adBeans.get(index));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// count is still 0 here, so this only empties the dot container.
		initDots();
		autoScrollAds.setCycle(true);
		autoScrollAds.setBorderAnimation(true);
		autoScrollAds.setStopScrollWhenTouch(true);
		autoScrollAds.setSlideBorderMode(2);
		autoScrollAds.setScrollDurationFactor(4);
		dotsLayout.setFocusable(true);
		dotsLayout.setFocusableInTouchMode(true);
		dotsLayout.requestFocus();
	}

	public void startAutoScroll() {
		// With fewer than two ads nothing would change, so scrolling is not started.
		if (adsPagerAdapter.getListSize() >= 2) autoScrollAds.startAutoScroll();
	}

	public void onNewData(List<AdBean> newAds) {
		// A null or empty list is ignored, keeping the current ads and dots.
		if (newAds == null || newAds.size() == 0) return;
		this.adBeans = newAds;
		// The cast needs the caller to pass an ArrayList; any other List type throws
		// ClassCastException.
		adsPagerAdapter = new AdsPagerAdapter(context, (ArrayList<AdBean>) newAds,
				new AdsPagerAdapter.OnAdClickListener() {
					@Override
					public void onAdItemClicked(View v, AdBean ad) {
						onAdClicked(v, ad);
					}
				});
		autoScrollAds.setAdapter(adsPagerAdapter);
		count = newAds.size();
		initDots();
	}

	private void initDots() {
		dotsLayout.removeAllViews();
		// Zero or one ad gets no dots.
		if (count == 0 || count == 1) return;
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(8, 0, 8, 0);
			ImageView v = new ImageView(context);
			v.setBackgroundResource(getNormalDot());
			dotsLayout.addView(v, params);
		}
		((ImageView) dotsLayout.getChildAt(0)).setImageResource(getDotSelected());
		currentIndex = 0;
	}

	private void refreshDots(int index) {
		if (count == 0 || count == 1) return;
		// Errors such as a missing child at the index are caught and printed, so a bad index never
		// stops page changes.
		try {
			ImageView ivOld = (ImageView) dotsLayout.getChildAt(this.currentIndex);
			ivOld.setImageResource(getNormalDot());
			ImageView ivNew = (ImageView) dotsLayout.getChildAt(index);
			ivNew.setImageResource(getDotSelected());
			currentIndex = index;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public abstract int getInterval();

	public abstract void onAdClicked(View v, AdBean ad);

	public abstract void adPageSelected(AdBean ad);

	public abstract int getNormalDot();

	public abstract int getDotSelected();
}
