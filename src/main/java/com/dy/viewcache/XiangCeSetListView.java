/*
 * Caches nine children of one item view: the root, an image, two texts, a next image and four
 * child layouts. Each getter searches baseView by id only while its field is null, so a layout
 * lacking an id yields null and repeats the search on every call.
 */
package com.dy.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dyapp30.R;

public class XiangCeSetListView {
	private View baseView;
	private LinearLayout root;
	private ImageView image;
	private TextView stitle;
	private TextView title;
	private LinearLayout btn_ll;
	private LinearLayout delete;
	private LinearLayout nameset;
	private LinearLayout yinsiset;
	private ImageView next;

	/**
	 * The constructor only stores baseView; every lookup is deferred to the getters.
	 */
	public XiangCeSetListView(View baseView) {
		this.baseView = baseView;
	}

	public LinearLayout getRoot() {
		if(root == null) {
			root = (LinearLayout)baseView.findViewById(R.id.item_root);
		}
		return root;
	}
	/**
	 * The image is imageView3.
	 */
	public ImageView getImageView(){
		if(image==null){
			image = (ImageView)baseView.findViewById(R.id.imageView3);
		}
		return image;
	}
	public TextView getSText_TextView() {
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
	/**
	 * yinsiset, nameset, delete and btn_ll use the same ids as the matching getters in
	 * FilmSetListView.
	 */
	public LinearLayout getYinSiSet() {
		if(yinsiset == null) {
			yinsiset = (LinearLayout)baseView.findViewById(R.id.yinsiset);
		}
		return yinsiset;
	}
	public LinearLayout getNameSet() {
		if(nameset == null) {
			nameset = (LinearLayout)baseView.findViewById(R.id.nameset);
		}
		return nameset;
	}
	public LinearLayout getdelete(){
		if(delete == null){
			delete = (LinearLayout)baseView.findViewById(R.id.delete);
		}
		return delete;
	}
	public LinearLayout getbtn_ll(){
		// The cast throws ClassCastException if the view under btn_ll is not a LinearLayout in the
		// inflated layout.
		if(btn_ll == null){
			btn_ll = (LinearLayout)baseView.findViewById(R.id.btn_ll);
		}return btn_ll;
	}
}
