/*
 * Draws 27 index letters in equal slots down its height and turns touches into list jumps. The
 * touch's y picks a slot, and scrollToLetter finds that letter among the adapter's sections and
 * selects the section's first position. setListView must be called before the first touch.
 */
package me.brilenia.yaca.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Index bar "#", A–Z beside a contact list. Touching a letter scrolls the list to the first row
 * of that letter; the list's adapter must be a SectionIndexer whose sections are the letters.
 */
public class Sidebar extends View {
	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private Paint paint;
	private ListView listView;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter gets an equal slot; a bar 540 px high gives 20 px per letter.
		float itemHeight = (float) getHeight() / LETTERS.length();
		// Text fills 80% of a slot, capped at 14sp.
		paint.setTextSize(Math.min(itemHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < LETTERS.length(); i++) {
			// The baseline sits 0.8 of a slot below the slot's top. With 20 px slots, "A" in slot
			// 1 is drawn at 20 × 1.8 = 36.
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, itemHeight * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Turns y into a slot. y = 50 on a 540 px bar gives 50 / 540 × 27 = 2.5, which
			// truncates to slot 2, "B".
			int index = (int) (event.getY() / getHeight() * LETTERS.length());
			// Clamps to 0..26, since a drag can leave the bar above or below it.
			index = Math.max(0, Math.min(LETTERS.length() - 1, index));
			scrollToLetter(LETTERS.substring(index, index + 1));
		}
		// Consuming every event keeps ACTION_MOVE events arriving after the DOWN.
		return true;
	}

	private void scrollToLetter(String letter) {
		SectionIndexer indexer = (SectionIndexer) listView.getAdapter();
		Object[] sections = indexer.getSections();
		for (int i = 0; i < sections.length; i++) {
			// If a letter has no section, the list stays where it is.
			if (letter.equals(sections[i])) {
				listView.setSelection(indexer.getPositionForSection(i));
				return;
			}
		}
	}
}
