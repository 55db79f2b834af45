package com.dy.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * ViewPager for pages holding a zoomable PhotoView. While zoomed the PhotoView keeps the touch
 * stream from the pager; when it hands the stream back after a multi-touch gesture, the pager may
 * still hold the id of a lifted pointer, and ViewPager.onInterceptTouchEvent then throws
 * IllegalArgumentException ("pointerIndex out of range"). That event is simply not intercepted.
 */
public class ViewPagerOverride extends ViewPager {

	public ViewPagerOverride(Context context) {
		super(context);
	}

	public ViewPagerOverride(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Log.v("song", "ViewPagerOverride: " + e.getMessage());
			return false;
		}
	}
}
