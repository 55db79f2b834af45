/*
 * Caches the root layout, title text and two image views of one item view, resolving each by id
 * the first time it is asked for.
 */
package com.dy.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dyapp30.R;

public class MusicListView {
	private View baseView;
	private LinearLayout root;
	private TextView title;
	private ImageView play;
	private ImageView select;

	public MusicListView(View baseView) {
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
	public ImageView getplay_ImageView() {
		if(play == null) {
			// play and select come from imageView1 and imageView2; swapping those ids in the
			// layout would swap what these getters return.
			play = (ImageView)baseView.findViewById(R.id.imageView1);
		}
		return play;
	}
	public ImageView getSelect_ImageView() {
		if(select == null) {
			select = (ImageView)baseView.findViewById(R.id.imageView2);
		}
		return select;
	}
}
