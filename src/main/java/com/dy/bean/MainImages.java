package com.dy.bean;

import android.view.View;
import android.widget.ImageView;

import com.dy.dyapp30.R;

/**
 * Row holder of main_images_item: caches its one ImageView, looked up on first use.
 */
public class MainImages {
	private View baseView;
	private ImageView img;

	public MainImages(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getImg_ImageView() {
		if(img == null) {
			img = (ImageView)baseView.findViewById(R.id.imageView1);
		}
		return img;
	}
}
