/*
 * Lists names for a map screen and turns a row tap into a Message whose arg1 is the position plus
 * a base chosen by isLeft: 4000 when true, 4003 when false. isLeft is read when the tap happens,
 * not at bind time, so setLeft changes the codes of rows already on screen. Example: position 2
 * sends 4002 with isLeft true and 4005 with it false.
 */
package com.dy.adapter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.dyapp30.PhotoStudioMapActivity;
import com.dy.dyapp30.R;
import com.dy.viewcache.ViewCache_mapList;

public class MapListAdapter extends BaseAdapter {

	private PhotoStudioMapActivity activity;
	private String[] name;

	public String[] getName() {
		return name;
	}

	/**
	 * Replacing the array does not redraw the list; notifyDataSetChanged is needed afterwards.
	 */
	public void setName(String[] name) {
		this.name = name;
	}

	public boolean isLeft() {
		return isLeft;
	}

	public void setLeft(boolean isLeft) {
		this.isLeft = isLeft;
	}

	private boolean isLeft;
	private Handler myHandler;

	public MapListAdapter(PhotoStudioMapActivity activity, String[] name,
			Handler myHandler, boolean isLeft) {
		this.activity = activity;
		this.name = name;
		this.myHandler = myHandler;
		this.isLeft = isLeft;
	}

	@Override
	public int getCount() {
		return name.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself, not the name at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final int ps = position;
		ViewCache_mapList viewCache_ml;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.map_item, null);
			viewCache_ml = new ViewCache_mapList(convertView);
			convertView.setTag(viewCache_ml);
		} else {
			viewCache_ml = (ViewCache_mapList) convertView.getTag();
		}
		viewCache_ml.getText_TextView().setText(name[position]);

		viewCache_ml.getRoot().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.v("song", "isLeft=" + isLeft);
				Message ms = new Message();
				if (isLeft) {
					ms.arg1 = (ps + 4000);
				} else {
					ms.arg1 = (ps + 4003);
				}
				myHandler.sendMessage(ms);
			}

		});
		return convertView;
	}

}
