/*
 * Drives page changes from a Runnable posted on the view itself: startAutoScroll posts scrollTask,
 * which moves one page and reposts itself after interval. A touch while auto scrolling removes the
 * task, and its release starts it again. The slower animation comes from swapping ViewPager's
 * private scroller, by reflection, for a FactorScroller whose duration scale scrollOnce raises
 * only around its own setCurrentItem call. An adapter must be set before the first tick, since
 * scrollOnce reads its count.
 */
package me.brilenia.scrollbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that moves to the next page every interval, wraps from the last page to the first
 * when cycling, pauses while touched, and makes its own page moves slower by the duration factor.
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval;
	private boolean cycle;
	private boolean borderAnimation;
	private boolean stopScrollWhenTouch;
	private double scrollDurationFactor = 1;
	private FactorScroller scroller;
	private boolean stoppedByTouch;
	private boolean autoScroll;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			// Reposted after every tick, so the chain runs until removeCallbacks; it keeps ticking
			// even when a pager that does not cycle has reached its last page and scrollOnce no
			// longer moves.
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	/**
	 * Whether the wrap from the last page to the first is animated.
	 */
	public void setBorderAnimation(boolean borderAnimation) {
		this.borderAnimation = borderAnimation;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	/**
	 * Mode 2 leaves a drag past the first or last page to the parent. This ViewPager (support-v4
	 * r7) never keeps its parent from intercepting, so that is already how it behaves.
	 */
	public void setSlideBorderMode(int slideBorderMode) {
	}

	public void setScrollDurationFactor(double scrollDurationFactor) {
		this.scrollDurationFactor = scrollDurationFactor;
		// The scroller is installed only once; later calls just change the factor. It reuses
		// ViewPager's own interpolator, so the easing curve stays the same and only the length
		// changes.
		if (scroller == null) {
			try {
				Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
				interpolator.setAccessible(true);
				scroller = new FactorScroller(getContext(), (Interpolator) interpolator.get(null));
				Field field = ViewPager.class.getDeclaredField("mScroller");
				field.setAccessible(true);
				field.set(this, scroller);
			} catch (Exception e) {
				// On failure the default scroller stays, and the factor is then never applied.
				scroller = null;
				e.printStackTrace();
			}
		}
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first keeps a second start from running two chains at once, which would double
		// the pace.
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, interval);
	}

	private void stopAutoScroll() {
		autoScroll = false;
		removeCallbacks(scrollTask);
	}

	private void scrollOnce() {
		int next = getCurrentItem() + 1;
		// Only moves made here are slowed; a swipe settles at the usual speed.
		if (scroller != null) scroller.factor = scrollDurationFactor;
		// Example: with 3 pages and page 2 showing, next is 3, which is not below 3, so with cycle
		// it jumps to 0 (animated only with borderAnimation) and without cycle nothing happens.
		if (next < getAdapter().getCount()) {
			setCurrentItem(next, true);
		} else if (cycle) {
			setCurrentItem(0, borderAnimation);
		}
		if (scroller != null) scroller.factor = 1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			// The mask drops the pointer-index bits, so multi-touch events compare by their action
			// alone.
			int action = ev.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN && autoScroll) {
				// stoppedByTouch records that this touch paused scrolling, so only that release
				// restarts it and a tap never starts a pager that was not scrolling.
				stoppedByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
				stoppedByTouch = false;
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private static class FactorScroller extends Scroller {
		double factor = 1;

		FactorScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Example: with factor 3, a 200 ms page move lasts 600 ms; the cast drops any
			// fraction.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
