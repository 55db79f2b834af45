/*
 * Shows one image per row from an array of file paths. Each bind decodes the file again through
 * CS.getImage on the thread that calls getView. Rows reuse the MainImages holder kept in the view
 * tag.
 */
package com.dy.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.bean.MainImages;
import com.dy.common.CS;
import com.dy.dyapp30.MainCenterActivity;
import com.dy.dyapp30.R;

import java.io.File;

public class MainImagesListAdapter extends BaseAdapter {
	private MainCenterActivity activity;
	/**
	 * Every entry must be a non-null path, since new File rejects null; getCount follows this
	 * array's length.
	 */
	private String[] path;

	public MainImagesListAdapter(MainCenterActivity activity, String[] path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public int getCount() {
		return path.length;
	}

	@Override
	public Object getItem(int position) {
		return path[position];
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
		File file = new File(path[ps]);
		// Decoding is skipped when the file does not exist, and then the ImageView is emptied, so
		// a recycled row shows no other row's image.
		if (file.exists()) {
			viewCache_il.getImg_ImageView().setImageBitmap(
					CS.getImage(activity, path[ps]));
		} else {
			viewCache_il.getImg_ImageView().setImageBitmap(null);
		}
		return convertView;
	}
}
