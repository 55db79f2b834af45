/*
 * Wraps one inflated item view and returns its icon and two text children, each found by id on
 * first call and cached so later calls skip the search.
 */
package com.dy.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.dyapp30.R;

public class BangdingZhangHaoListView {
	private View baseView;
	private ImageView icon;
	private TextView title;
	private TextView sTitle;

	public BangdingZhangHaoListView(View baseView) {
		this.baseView = baseView;
	}
	public ImageView getIcon_ImageView() {
		// A failed lookup leaves the field null, so the search repeats on each call.
		if(icon == null) {
			icon = (ImageView)baseView.findViewById(R.id.imageView1);
		}
		return icon;
	}

	public TextView getText_TextView() {
		if(title == null) {
			title = (TextView)baseView.findViewById(R.id.textView2);
		}
		return title;
	}
	public TextView getSText_TextView() {
		if(sTitle == null) {
			sTitle = (TextView)baseView.findViewById(R.id.textView1);
		}
		return sTitle;
	}
}
