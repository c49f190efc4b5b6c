/*
 * Caches the screen width and density from the display metrics; sp2px instead reads the scaled
 * density fresh on each call.
 */
package me.brilenia.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕参数，使用前需先init
 */
public class DeviceUtil {
	public static int widthPixels;
	private static float density;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		widthPixels = dm.widthPixels;
		density = dm.density;
	}

	public static int dip2px(float dp) {
		// Rounds half up: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5. Before init, density is 0,
		// so every result is 0.
		return (int) (dp * density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
