/*
 * Scales a view's top margin and height by the ratio of current to original width, so 720 to 1080
 * gives 1.5 and turns 40 into 60.
 */
package me.brilenia.yaca.util;

import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

public class DemoUtil
{

	public static void setMargrinTop(Point originSize, Point currentSize,
			int originMagrin, int originHeight, View view)
	{
		float f = (float) currentSize.x / originSize.x;
		// The view's parent must use FrameLayout.LayoutParams, or this cast throws.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		lp.topMargin = (int) (originMagrin * f);
		lp.height = (int) (originHeight * f);
		view.setLayoutParams(lp);
	}

}
