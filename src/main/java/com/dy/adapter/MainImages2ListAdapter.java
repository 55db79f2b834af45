/*
 * Shows one image per row from an array of drawable resource ids, reusing each row's MainImages
 * holder stored in the view tag.
 */
package com.dy.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.bean.MainImages;
import com.dy.dyapp30.MainCenterActivity;
import com.dy.dyapp30.R;

public class MainImages2ListAdapter extends BaseAdapter {

	private MainCenterActivity activity;
	private int[] img_id;

	public MainImages2ListAdapter(MainCenterActivity activity, int[] img_id) {
		this.activity = activity;
		this.img_id = img_id;
	}

	@Override
	public int getCount() {
		return img_id.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the resource id boxed as an Integer, not a drawable.
		return img_id[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final int ps = position;
		MainImages viewCache_il;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.main_images_item, null);
			viewCache_il = new MainImages(convertView);
			convertView.setTag(viewCache_il);
		} else {
			viewCache_il = (MainImages) convertView.getTag();
		}
		
		// The image is set on every bind, so a recycled row never keeps the picture of the row it
		// showed before.
		viewCache_il.getImg_ImageView().setImageResource(img_id[ps]);
		
		return convertView;
	}
}
