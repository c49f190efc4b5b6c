/*
 * Loads app_typeface.ttc from assets into the shared app_type_face field, and init skips loading
 * after its first completed call.
 */
package me.brilenia.yaca.util;

import android.content.Context;
import android.graphics.Typeface;

public class Global {
	
	public static boolean initialed = false;
	public static void init(Context context){
		if(!initialed){
			initTypeFace(context);
			initialed = true;
		}
	}
	public static void initTypeFace(Context context){
		app_type_face = Typeface.createFromAsset(context.getAssets(), "app_typeface.ttc");
	}
	//通用字体
	public static Typeface app_type_face;
}
