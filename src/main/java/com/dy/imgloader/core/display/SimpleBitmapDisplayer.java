package com.dy.imgloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Sets the bitmap on the view as it is.
 */
public class SimpleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView) {
		imageView.setImageBitmap(bitmap);
		return bitmap;
	}
}
