/*
 * Draws a list of strings as rounded, filled tags that flow left to right and wrap to a new row
 * when the next tag would pass the view's width, and reports taps on them. onMeasure and drawTags
 * run the same placement arithmetic: the first uses it to size the height, the second to paint and
 * to store each tag's rectangle in tagsRect, which onTouchEvent hit-tests. The paints and tagsRect
 * are created by whichever of onMeasure or onDraw runs first.
 */
package me.brilenia.yaca.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.brilenia.utils.DeviceUtil;
import me.brilenia.yaca.R;
import me.brilenia.yaca.util.Global;

/**
 * 标签
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class TagsView extends View {

	/**
	 * Cap applied only by setTags; changing it later does not trim the current list, and the list
	 * constructor ignores it.
	 */
	private int maxLength = 100;//最大长度;
	private List<String> tags = null;
	private List<RectF> tagsRect = null;
	private Paint textPaint = null, bgPaint = null;
	/**
	 * Margin and padding are in dp, converted by DeviceUtil.dip2px; the text size is in sp.
	 */
	private int margrin = 3, padding = 4, sp = 13;
	private onTagClickListener onTagClickListner;

	public TagsView(Context context) {
		super(context);
	}

	public TagsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TagsView(Context context, List<String> tags) {
		super(context);
		this.tags = tags;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		// subList keeps the first maxLength items as a view over the caller's list, not a copy.
		if (null != tags && tags.size() > maxLength) {
			this.tags = tags.subList(0, maxLength);
		} else {
			this.tags = tags;
		}
		// The height depends on the tags, so a new layout is requested as well as a redraw.
		requestLayout();
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		if (null == textPaint) {
			initPaint();
		}
		drawTags(canvas);
	}

	private void drawTags(Canvas canvas) {
		if (null == tags || tags.size() <= 0)
			return;
		// The rectangles are rebuilt on every draw, so touch hit-testing matches the last painted
		// layout.
		tagsRect.clear();
		int size = tags.size();
		int fullwidth = getWidth();
		int px = DeviceUtil.dip2px(margrin);
		int pd = DeviceUtil.dip2px(padding);
		int line = 0;
		int position = 0;
		for (int i = 0; i < size; ++i) {
			String tag = tags.get(i);
			int width = 0; // 每Tag宽度
			int height = 0; // 每Tag高度

			// 获取tag的宽高位置
			Rect bouns = new Rect();
			textPaint.getTextBounds(tag, 0, tag.length(), bouns);
			width = bouns.width();
			height = bouns.height();

			// Each tag takes its text width plus 2*pd inside and 2*px outside. For example, with
			// px 3, pd 4 and a width of 300, 100-wide tags sit at 0 and 114, and the third wraps
			// because 100+228+14=342>300.
			if (width + position + pd * 2 + px * 2 > fullwidth) {
				position = 0;
				// The row advances by the height of the tag that wraps, not by the tallest tag in
				// the row.
				line = line + height + pd * 2 + px * 2;
			}
			// 目标的背景图
			RectF bgRect = new RectF(position + px, line + px, position
					+ width + pd * 2 + px, line + height + pd * 2 + px);
			tagsRect.add(bgRect);
			canvas.drawRoundRect(bgRect, 10, 10, bgPaint);
			canvas.drawText(tag, position + px + pd, line + height + pd,
					textPaint);
			position = position + width + pd * 2 + px * 2;
		}
	}

	// 初始化画笔
	private void initPaint() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(DeviceUtil.sp2px(getContext(), sp));
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTypeface(Global.app_type_face);
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setColor(getContext().getResources().getColor(R.color.blue));
		bgPaint.setStyle(Paint.Style.FILL);
		tagsRect = new ArrayList<RectF>();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 重新计算高度
		if (null == textPaint) {
			initPaint();
		}
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		if (null != tags) {
			int size = tags.size();
			int fullwidth = widthSize;
			int px = DeviceUtil.dip2px(margrin);
			int pd = DeviceUtil.dip2px(padding);
			int line = 0;
			int position = 0;
			int height = 0;
			// 字符串高度
			Rect txtRect = new Rect();
			// A fixed sample string sets the first row's height, so an empty but non-null list
			// still measures one row, while a null list measures zero.
			textPaint.getTextBounds("测试", 0, "测试".length(), txtRect);
			height = txtRect.height();
			line = line + height + pd * 2 + px * 2;
			for (int i = 0; i < size; ++i) {
				String tag = tags.get(i);
				int width = 0; // 每Tag宽度
				height = 0; // 每Tag高度

				// 获取tag的宽高位置
				Rect bouns = new Rect();
				textPaint.getTextBounds(tag, 0, tag.length(), bouns);
				width = bouns.width();
				height = bouns.height();

				if (width + position + pd * 2 + px * 2 > fullwidth) {
					position = 0;
					line = line + height + pd * 2 + px * 2;
				}
				position = position + width + pd * 2 + px * 2;
			}
			setMeasuredDimension(widthSize, line);
		} else {
			setMeasuredDimension(widthSize, 0);
		}

	}

	public boolean onTouchEvent(MotionEvent event) {
		if (null == tagsRect || tagsRect.size() <= 0)
			return false;
		int size = tagsRect.size();
		for (int i = 0; i < size; ++i) {
			RectF r = tagsRect.get(i);
			// The size check covers rectangles left over from a draw made before setTags shortened
			// the list.
			if (r.contains(event.getX(), event.getY()) && tags.size() > i
					&& null != getOnTagClickListner()) {
				getOnTagClickListner().onClick(tags.get(i));
				break;
			}
		}
		// Returning false leaves every event unconsumed, so after ACTION_DOWN the rest of the
		// gesture goes elsewhere, and the listener fires on the first event that lands on a tag.
		return false;
	}

	/**
	 * 监听器接口。
	 * 
	 */
	public interface onTagClickListener {
		public void onClick(String tag);
	}

	public onTagClickListener getOnTagClickListner() {
		return onTagClickListner;
	}

	public void setOnTagClickListner(onTagClickListener onTagClickListner) {
		this.onTagClickListner = onTagClickListner;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
