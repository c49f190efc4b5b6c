/*
 * A FrameLayout that creates two EditText instances in each constructor and takes its measured
 * size straight from the parent's measure specs. It also keeps a set of rectangles expressed in a
 * fixed 720 by 697 reference frame, plus a scale factor that starts at 1.0.
 */
package me.brilenia.yaca.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

public class LoginPanel extends FrameLayout {
	/**
	 * Reference width and height for the rectangle coordinates below: rect_qq and rect_sina reach
	 * the bottom edge at 697, and rect_sina reaches the right edge at 720.
	 */
	private static final float origin_width = 720, origin_height = 697;
	private Rect rect_user_name = new Rect(70, 160, 600, 235);
	private Rect rect_user_pass = new Rect(70, 287, 600, 360);
	private Rect rect_login_btn = new Rect(36, 405, 220, 480);
	private Rect rect_forget = new Rect(510, 405, 680, 480);
	private Rect rect_register = new Rect(340, 500, 680, 550);
	private Rect rect_qq = new Rect(152, 600, 425, 697);
	private Rect rect_sina = new Rect(448, 600, 720, 697);

	private EditText et_user_name, et_pass;
	private float scale = 1.0f;

	public LoginPanel(Context context) {
		super(context);
		// Every constructor makes the same two text fields from the given context; they are not
		// added as children here.
		et_user_name = new EditText(context);
		et_pass = new EditText(context);
	}

	public LoginPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		et_user_name = new EditText(context);
		et_pass = new EditText(context);
	}

	public LoginPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		et_user_name = new EditText(context);
		et_pass = new EditText(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// The size comes only from the measure specs. EXACTLY and AT_MOST give the spec size,
		// UNSPECIFIED gives the suggested minimum. Children are measured against the same specs.
		setMeasuredDimension(width, height);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

}
