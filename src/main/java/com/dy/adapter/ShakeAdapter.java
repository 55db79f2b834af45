package com.dy.adapter;

import android.view.View;

import java.util.List;

/**
 * The result pages of the couple test; the same pager adapter as MyPagerAdapter.
 */
public class ShakeAdapter extends MyPagerAdapter {

	public ShakeAdapter(List<View> views) {
		super(views);
	}
}
