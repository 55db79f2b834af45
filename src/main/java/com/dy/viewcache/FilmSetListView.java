/*
 * Caches the name text view, root layout and four child layouts of one item view, each found by id
 * on first request and kept in a field for later calls.
 */
package com.dy.viewcache;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dyapp30.R;

public class FilmSetListView {
	private View baseView;
	private LinearLayout root;
	private LinearLayout nameset;
	private LinearLayout delete;
	private LinearLayout yinsi;
	private LinearLayout btn_all;
	private TextView name;

	/**
	 * baseView is not checked, so a null here makes the first getter throw NullPointerException.
	 */
	public FilmSetListView(View baseView) {
		this.baseView = baseView;
	}

	public TextView getName_TextView() {
		if(name == null) {
			name = (TextView)baseView.findViewById(R.id.textView2);
		}
		return name;
	}
	public LinearLayout getRoot() {
		if(root == null) {
			root = (LinearLayout)baseView.findViewById(R.id.item_root);
		}
		return root;
	}
	public LinearLayout getBtnAll() {
		if(btn_all == null) {
			// The cast throws ClassCastException if the view under this id is not a LinearLayout.
			btn_all = (LinearLayout)baseView.findViewById(R.id.btn_ll);
		}
		return btn_all;
	}
	
	public LinearLayout getyinsi() {
		if(yinsi == null) {
			yinsi = (LinearLayout)baseView.findViewById(R.id.yinsiset);
		}
		return yinsi;
	}
	public LinearLayout getNameSet() {
		if(nameset == null) {
			nameset = (LinearLayout)baseView.findViewById(R.id.nameset);
		}
		return nameset;
	}
	public LinearLayout getdeleteSet(){
		if(delete == null){
			delete = (LinearLayout) baseView.findViewById(R.id.delete);
		}
		return delete;
	}
}
