/*
 * Caches the title text, next image and root layout of one item view, each looked up by id on
 * first call and reused after.
 */
package com.dy.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.dyapp30.R;

public class PhotoStudioListView {
	private View baseView;
	private LinearLayout root;
	private TextView title;
	private ImageView next;

	public PhotoStudioListView(View baseView) {
		this.baseView = baseView;
	}

	public TextView getText_TextView() {
		// If textView1 is absent, title stays null and this getter returns null every time.
		if(title == null) {
			title = (TextView)baseView.findViewById(R.id.textView1);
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
