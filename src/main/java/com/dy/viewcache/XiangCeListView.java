/*
 * Caches two text views, a next image and the root layout of one item view, each looked up by id
 * the first time its getter runs.
 */
package com.dy.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dyapp30.R;

public class XiangCeListView {
	private View baseView;
	private LinearLayout root;
	private TextView stitle;
	private TextView title;
	private ImageView next;

	public XiangCeListView(View baseView) {
		this.baseView = baseView;
	}
	public TextView getSText_TextView() {
		// stitle maps to textView1 and title to textView2, the same pairing
		// BangdingZhangHaoListView uses for its sTitle and title.
		if(stitle == null) {
			stitle = (TextView)baseView.findViewById(R.id.textView1);
		}
		return stitle;
	}
	public TextView getText_TextView() {
		if(title == null) {
			title = (TextView)baseView.findViewById(R.id.textView2);
		}
		return title;
	}
	public ImageView getNext_ImageView() {
		if(next == null) {
			next = (ImageView)baseView.findViewById(R.id.imageView1);
		}
		return next;
	}
	public LinearLayout getRoot() {
		if(root == null) {
			root = (LinearLayout)baseView.findViewById(R.id.item_root);
		}
		return root;
	}
}
