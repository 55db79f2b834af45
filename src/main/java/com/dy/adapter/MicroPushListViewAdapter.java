/*
 * Shows pushed messages as rows of content text and date, and opens a delete screen for a message
 * on long press. Rows are reused through a PushListView kept in the view tag. The list can be
 * swapped with setList, after which notifyDataSetChanged is needed to redraw.
 */
package com.dy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.bean.MicroPush;
import com.dy.dyapp30.DeleteMessage;
import com.dy.dyapp30.R;
import com.dy.viewcache.PushListView;

import java.util.List;

public class MicroPushListViewAdapter extends BaseAdapter {
	private Activity activity;

	private LayoutInflater mInflater;
	private List<MicroPush> list_MicroPush;

	public MicroPushListViewAdapter(Activity activity,
			List<MicroPush> list_MicroPush) {
		this.activity = activity;
		mInflater = LayoutInflater.from(this.activity);
		this.list_MicroPush = list_MicroPush;
	}

	public int getCount() {
		return getList().size();
	}

	public List<MicroPush> getList() {
		return list_MicroPush;
	}

	public void setList(List<MicroPush> list) {
		this.list_MicroPush = list;
	}

	/**
	 * Returns the message content string, not the MicroPush object.
	 */
	public Object getItem(int position) {
		return getList().get(position).getContent();
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int ps, View convertView, ViewGroup arg2) {
		PushListView viewCache_plv = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.micropush_item, null);
			viewCache_plv = new PushListView(convertView);
			convertView.setTag(viewCache_plv);
		} else {
			viewCache_plv = (PushListView) convertView.getTag();
		}
		viewCache_plv.getText_TextView().setText(
				list_MicroPush.get(ps).getContent());
		viewCache_plv.getDate_TextView().setText(
				list_MicroPush.get(ps).getDate());
		viewCache_plv.getRoot().setOnLongClickListener(
				new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						Intent intent = new Intent(activity,
								DeleteMessage.class);
						// Only the message id is handed to the delete screen.
						intent.putExtra("id", list_MicroPush.get(ps).getId());

						Log.v("song", "list_MicroPush.get(ps).getId()="
								+ list_MicroPush.get(ps).getId());
						// The request goes through the parent activity, so the result for code 104
						// arrives in the parent's onActivityResult rather than in this activity's.
						activity.getParent().startActivityForResult(intent, 104);

						// Returning false leaves the long press unconsumed, so the framework may
						// still handle it further.
						return false;
					}
				});

		return convertView;
	}

}
