/*
 * Picks power-of-two halving or an exact ratio for the decode sample size.
 */
package com.dy.imgloader.core.assist;

/**
 * 在内存中按提供的ImageView规模解码图片。缩放操作(缩放Bitmap)按ImageViews的{@link android.widget.ImageView.ScaleType}进行
 */
public enum ImageScaleType {

    POWER_OF_2,

    EXACT

}
