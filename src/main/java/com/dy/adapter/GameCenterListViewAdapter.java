/*
 * Shows game entries from parallel icon and title arrays and routes row taps by position. Row 0
 * starts CoupleActivity directly. Row 1 posts a Message with arg1 9000 to the handler. Other rows
 * do nothing when tapped.
 */
package com.dy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.dyapp30.CoupleActivity;
import com.dy.dyapp30.R;
import com.dy.viewcache.GameCenterListView;

public class GameCenterListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
	private Activity activity;
	/**
	 * Indexed by the same position as title and read for every row, so it needs at least
	 * title.length entries.
	 */
	private int[] icon_id;
	private String[] title;
	private Handler myHandler;

	public GameCenterListViewAdapter(Activity activity, int[] icon_id,
			String[] title, Handler myHandler) {
		this.activity = activity;
		mInflater = LayoutInflater.from(this.activity);
		this.icon_id = icon_id;
		this.title = title;
		this.myHandler = myHandler;
	}

	@Override
	public int getCount() {
		return title.length;
	}

	@Override
	public Object getItem(int position) {
		return title[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * These are row positions, not ids: reordering the title array changes which entry launches
	 * what. They can serve as case labels because each is a final field set from a constant.
	 */
	private final int SHAKEFUQIXIANG = 0;
	private final int SHAKESHOUJIANG = 1;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int ps = position;
		GameCenterListView viewCache_gclv;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gamecenter_item, null);
			viewCache_gclv = new GameCenterListView(convertView);
			convertView.setTag(viewCache_gclv);
		} else {
			viewCache_gclv = (GameCenterListView) convertView.getTag();
		}

		viewCache_gclv.getIcon_ImageView().setImageResource(icon_id[position]);
		viewCache_gclv.getText_TextView().setText(title[position]);

		viewCache_gclv.getRoot().setOnClickListener((new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (ps) {
				case SHAKEFUQIXIANG:

					Intent intent = new Intent(activity, CoupleActivity.class);
					activity.startActivity(intent);

					break;
				case SHAKESHOUJIANG:

					Message ms = new Message();
					ms.arg1 = 9000;
					myHandler.sendMessage(ms);

					break;

				}
			}
		}));

		return convertView;
	}
}
