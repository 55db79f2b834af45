package com.dy.listener;

import android.support.v4.view.ViewPager;
import android.util.Log;

/**
 * Page listener of MainActivity's three pages. The pages need nothing when they change, so it
 * only logs the selected page.
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		Log.v("song", "MainActivity page selected: " + position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
