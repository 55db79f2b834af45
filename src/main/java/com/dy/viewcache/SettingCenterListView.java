/*
 * Caches the title text and root layout of one item view, each found by id on first request;
 * repeat calls return the stored reference without searching again.
 */
package com.dy.viewcache;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dyapp30.R;

public class SettingCenterListView {
	private View baseView;
	private LinearLayout root;
	private TextView title;

	public SettingCenterListView(View baseView) {
		this.baseView = baseView;
	}

	public TextView getText_TextView() {
		if(title == null) {
			title = (TextView)baseView.findViewById(R.id.textView1);
		}
		return title;
	}
	public LinearLayout getRoot() {
		if(root == null) {
			root = (LinearLayout)baseView.findViewById(R.id.item_root);
		}
		return root;
	}
}
