/*
 * Caches the text view and root layout of one item view, finding each by id on first request; a
 * missing id returns null and the lookup repeats on later calls.
 */
package com.dy.viewcache;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dyapp30.R;

public class FilmListView {
	private View baseView;
	private TextView title;
	private LinearLayout root;

	public FilmListView(View baseView) {
		this.baseView = baseView;
	}

	public TextView getText_TextView() {
		if(title == null) {
			title = (TextView)baseView.findViewById(R.id.content);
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
