/*
 * Paints a bitmap onto a circle through a clamped BitmapShader. onBoundsChange works out the
 * radius and a scale-and-translate matrix for the shader, and draw only fills a circle at the
 * centre of the bounds. Bounds must therefore be set before anything shows.
 */
package me.brilenia.yaca.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap as a circle, centre-cropped into its bounds less the margin on every side.
 */
public class CircleDrawable extends Drawable {
	private final Bitmap bitmap;
	private final int margin;
	private final Paint paint;
	private final BitmapShader shader;
	/**
	 * Set on each bounds change; it stays 0 until bounds are first set.
	 */
	private float radius;

	public CircleDrawable(Bitmap bitmap, int margin) {
		this.bitmap = bitmap;
		this.margin = margin;
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// The circle's diameter is the shorter side of the bounds less both margins. Bounds of
		// 100×80 with a margin of 5 give 70, so the radius is 35.
		float size = Math.min(bounds.width(), bounds.height()) - 2 * margin;
		radius = size / 2;
		// Scales the bitmap's shorter side to that diameter so the picture covers the circle. A
		// 200×140 bitmap gets 70/140 = 0.5 and becomes 100×70.
		float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Centres the scaled bitmap on the centre of the bounds, so its longer side overhangs
		// equally on both ends and the circle crops it.
		matrix.postTranslate(bounds.exactCenterX() - bitmap.getWidth() * scale / 2,
				bounds.exactCenterY() - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public int getOpacity() {
		// The corners outside the circle stay transparent, so the drawable is never opaque.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
}
