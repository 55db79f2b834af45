/*
 * Caches the date text, content text and root layout of one item view, each found by id once and
 * then reused.
 */
package com.dy.viewcache;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dyapp30.R;

public class PushListView {
	private View baseView;
	private TextView date;
	private TextView content;
	private LinearLayout root;

	public PushListView(View baseView) {
		this.baseView = baseView;
	}

	public TextView getDate_TextView() {
		if(date == null) {
			date = (TextView)baseView.findViewById(R.id.date);
		}
		return date;
	}

	/**
	 * Returns the view under R.id.content, the same id FilmListView reads its text from.
	 */
	public TextView getText_TextView() {
		if(content == null) {
			content = (TextView)baseView.findViewById(R.id.content);
		}
		return content;
	}
	public LinearLayout getRoot() {
		if(root == null) {
			root = (LinearLayout)baseView.findViewById(R.id.item_root);
		}
		return root;
	}
}
