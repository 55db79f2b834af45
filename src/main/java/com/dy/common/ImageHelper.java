package com.dy.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.dy.dyapp30.CoupleActivity;

/**
 * Avatar shaping: scaling and the round crop.
 */
public class ImageHelper {
	/**
	 * The largest circle centred in bm, on a transparent square whose edge is bm's shorter side.
	 * Returns null for null.
	 */
	public static Bitmap toRoundBitmap(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		int edge = Math.min(bm.getWidth(), bm.getHeight());
		int left = (bm.getWidth() - edge) / 2;
		int top = (bm.getHeight() - edge) / 2;
		Bitmap out = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawCircle(edge / 2f, edge / 2f, edge / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, new Rect(left, top, left + edge, top + edge), new Rect(0, 0, edge, edge), paint);
		return out;
	}

	/**
	 * bm scaled to exactly newWidth by newHeight.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		return CoupleActivity.zoomImg(bm, newWidth, newHeight);
	}
}
