/*
 * Caches the text view and root layout of one item view using the map_button_name and map_root_ll
 * ids instead of item_root.
 */
package com.dy.viewcache;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dyapp30.R;

public class ViewCache_mapList {
	private View baseView;
	private TextView text;
	private LinearLayout root;
	public ViewCache_mapList(View baseView) {
		this.baseView = baseView;
	}
	public TextView getText_TextView() {
		if(text == null) {
			text = (TextView)baseView.findViewById(R.id.map_button_name);
		}
		return text;
	}
	public LinearLayout getRoot() {
		if(root == null) {
			root = (LinearLayout)baseView.findViewById(R.id.map_root_ll);
		}
		return root;
	}
}
