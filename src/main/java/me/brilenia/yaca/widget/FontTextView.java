/*
 * A TextView whose three constructors all apply the app-wide typeface held in Global, creating
 * that shared typeface on first use.
 */
package me.brilenia.yaca.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import me.brilenia.yaca.util.Global;

public class FontTextView extends TextView {

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		 initFonts(context);
	}
	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFonts(context);
	}

	public FontTextView(Context context) {
		super(context);
		initFonts(context);
	}
	
	private void initFonts(Context context){
		// The typeface is set up only while the shared field is still null, and it is built from
		// the application context rather than this view's context.
		if (Global.app_type_face == null) {
			Global.initTypeFace(context.getApplicationContext());
		}
		setTypeface(Global.app_type_face);
	}


}
