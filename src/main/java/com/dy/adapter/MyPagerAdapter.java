/*
 * Supplies a PagerAdapter over a list of views held by the caller, where each page object is the
 * view itself. A null list gives zero pages.
 */
package com.dy.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * Pages over a fixed list of views; page i is views.get(i).
 */
public class MyPagerAdapter extends PagerAdapter {

	private final List<View> views;

	public MyPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		ViewParent parent = view.getParent();
		// A view that still has a parent cannot be added, so it is detached from any other parent
		// first and skipped if already here.
		if (parent != container) {
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(view);
			}
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
