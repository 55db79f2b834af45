/*
 * Caches the image, select image and root layout of one item view, finding each by id on first
 * request and returning the stored reference afterwards.
 */
package com.dy.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dy.dyapp30.R;

public class MicroMakeGridView {
	private View baseView;
	private ImageView image1;
	private RelativeLayout root;
	private ImageView select;
	
	public MicroMakeGridView(View baseView) {
		this.baseView = baseView;
	}
	public ImageView getImage_ImageView() {
		if(image1 == null) {
			image1 = (ImageView)baseView.findViewById(R.id.imageView1);
		}
		return image1;
	}
	public ImageView getselect_ImageView() {
		if(select == null) {
			select = (ImageView)baseView.findViewById(R.id.imageView2);
		}
		return select;
	}
	public RelativeLayout getRoot() {
		if(root == null) {
			// Root is cast to RelativeLayout here, unlike the LinearLayout roots elsewhere; any
			// other layout type throws ClassCastException.
			root = (RelativeLayout)baseView.findViewById(R.id.item_root);
		}
		return root;
	}
}
