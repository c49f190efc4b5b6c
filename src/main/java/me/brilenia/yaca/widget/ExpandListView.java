/*
 * Measures at full content height by swapping the height spec for a huge AT_MOST one, so the
 * scrolling parent does the scrolling instead of the list.
 */
package me.brilenia.yaca.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for the show list inside the home tab's scroll view.
 */
public class ExpandListView extends ListView {

	public ExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size fits in the 30 bits a MeasureSpec leaves for it. With AT_MOST the list's height
		// becomes the sum of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
