package com.dy.imgloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows the bitmap in the view and returns a Bitmap.
 */
public interface BitmapDisplayer {

    /**
     * 显示图片
     *
     * @param bitmap    显示图片对应的bitmap
     * @param imageView 需要被显示的{@link android.widget.ImageView}
     *
     */
    Bitmap display(Bitmap bitmap, ImageView imageView);
}
