/*
 * Caches five children of one item view (the root layout, photo, name text and the xiugai and
 * shanchu images), each found by id on first call and kept for reuse.
 */
package com.dy.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dyapp30.R;

public class QuanZiListView {
	private View baseView;
	private LinearLayout root;
	private ImageView photo;
	private TextView name;
	private ImageView xiugai;
	private ImageView shanchu;

	public QuanZiListView(View baseView) {
		this.baseView = baseView;
	}

	public LinearLayout getRoot() {
		if(root == null) {
			root = (LinearLayout)baseView.findViewById(R.id.item_root);
		}
		return root;
	}

	/**
	 * The photo is read from img_icon rather than a numbered imageView id.
	 */
	public ImageView getPhoto_ImageView() {
		if(photo == null) {
			photo = (ImageView)baseView.findViewById(R.id.img_icon);
		}
		return photo;
	}
	public TextView getName_TextView(){
		if(name == null){
			name = (TextView)baseView.findViewById(R.id.textView1);
		}
		return name;
	}
	public ImageView getXiuGai_ImageView(){
		// A lookup that finds nothing keeps xiugai null, so the search runs again on the next
		// call.
		if(xiugai == null){
			xiugai = (ImageView)baseView.findViewById(R.id.imageView1);
		}
		return xiugai;
	}
	public ImageView getShanChu_ImageView(){
		if(shanchu == null){
			shanchu = (ImageView)baseView.findViewById(R.id.imageView2);
		}
		return shanchu;
	}
}
