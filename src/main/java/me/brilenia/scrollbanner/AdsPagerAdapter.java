/*
 * Turns a list of ads into ViewPager pages, each a center-cropped ImageView that loads the ad's
 * display URL through the shared ImageLoader at the size given to setWidth and setHeight. The
 * ImageView is both the page view and the object the pager keeps for it, so isViewFromObject
 * compares them by identity and destroyItem only has to remove it. Width and height are read as
 * each page is created, so they should be set before the pager first builds pages; pages already
 * built keep the size they were loaded at.
 */
package me.brilenia.scrollbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

/**
 * One image page per ad, loaded at the banner's width and height; a click on a page is handed to
 * the listener with its ad.
 */
public class AdsPagerAdapter extends PagerAdapter {
	private Context context;
	private List<AdBean> ads;
	private OnAdClickListener listener;
	private int width;
	private int height;

	public AdsPagerAdapter(Context context, List<AdBean> ads, OnAdClickListener listener) {
		this.context = context;
		this.ads = ads;
		this.listener = listener;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getListSize() {
		return ads.size();
	}

	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// ad is final so that the click listener made below keeps this page's ad, not whatever
		// position is built next.
		final AdBean ad = ads.get(position);
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAdItemClicked(v, ad);
			}
		});
		container.addView(image);
		ImageLoader.getInstance().displayImage(ad.getDisplayUrl(), image, new ImageSize(width, height));
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public interface OnAdClickListener {
		void onAdItemClicked(View v, AdBean ad);
	}
}
