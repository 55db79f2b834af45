/*
 * Caches the root layout, icon and title of one item view; each getter searches baseView and its
 * descendants by id only while its field is still null.
 */
package com.dy.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dyapp30.R;

public class GameCenterListView {
	private View baseView;
	private TextView title;
	private ImageView icon;
	private LinearLayout root;
	/**
	 * The constructor does no lookups, so no search cost is paid for children that are never
	 * requested.
	 */
	public GameCenterListView(View baseView) {
		this.baseView = baseView;
	}
	
	public LinearLayout getRoot() {
		if(root == null) {
			root = (LinearLayout)baseView.findViewById(R.id.item_root);
		}
		return root;
	}
	public ImageView getIcon_ImageView() {
		if(icon == null) {
			icon = (ImageView)baseView.findViewById(R.id.imageView2);
		}
		return icon;
	}
	public TextView getText_TextView() {
		if(title == null) {
			title = (TextView)baseView.findViewById(R.id.textView1);
		}
		return title;
	}
}
