/*
 * Adapts the image loader's display step so that each loaded bitmap is wrapped, together with a
 * fixed margin, in a CircleDrawable that becomes the target view's drawable.
 */
package me.brilenia.yaca.widget;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 可以用来显示圆形的头像，使用方法：
 * 
 *  .displayer(new CircleDisplayer())
 * 
 */
public class CircleDisplayer implements BitmapDisplayer {  
  
    protected final int margin;  
  
    public CircleDisplayer() {  
        // The no-argument form uses a margin of 0.
        this(0);  
    }  
  
    public CircleDisplayer(int margin) {  
        this.margin = margin;  
    }  
  
    @Override  
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {  
        imageAware.setImageDrawable(new CircleDrawable(bitmap, margin));  
    }  
}
