/*
 * Fills a list of account rows from three parallel string arrays indexed by position: title,
 * subtitle and a binding value, where any non-null, non-empty binding value counts as bound.
 * getView reuses row views through a holder kept in the view tag and picks the icon from the bound
 * state and the position. A tap on the icon of row 0, 1 or 2 sets that row's int field on the
 * activity to 2 and posts a Message to the handler whose arg1 encodes the row and whether it is
 * bound.
 */
package com.dy.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.dyapp30.BangDingZhangHao;
import com.dy.dyapp30.R;
import com.dy.viewcache.BangdingZhangHaoListView;

public class BangDingZhangHaoListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
	/**
	 * getCount uses this array's length, so stitle and isBangding must hold at least as many
	 * entries.
	 */
	private String[] title;
	private String[] stitle;
	private Handler myHandler;
	private BangDingZhangHao activity;
	private String[] isBangding;

	public BangDingZhangHaoListViewAdapter(BangDingZhangHao activity,
			String[] title, String[] stitle, String[] isBangding,
			Handler myHandler) {
		this.activity = activity;
		mInflater = LayoutInflater.from(this.activity);
		this.title = title;
		this.stitle = stitle;
		this.isBangding = isBangding;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int ps = position;
		BangdingZhangHaoListView viewCache_bdzhlv;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bangdingzhanghao_item,
					null);
			viewCache_bdzhlv = new BangdingZhangHaoListView(convertView);
			convertView.setTag(viewCache_bdzhlv);
		} else {
			viewCache_bdzhlv = (BangdingZhangHaoListView) convertView.getTag();
		}

		viewCache_bdzhlv.getText_TextView().setText(title[position]);
		viewCache_bdzhlv.getSText_TextView().setText(stitle[position]);

		// Bound rows 0 and 1 get the on icon, bound rows from index 2 get bdzh, and unbound rows
		// of any index get off.
		if (isBangding[position] != null && !isBangding[position].equals("")) {
			if (position < 2) {
				viewCache_bdzhlv.getIcon_ImageView().setImageResource(
						R.drawable.on);
			} else {
				viewCache_bdzhlv.getIcon_ImageView().setImageResource(
						R.drawable.bdzh);
			}

		} else {
			viewCache_bdzhlv.getIcon_ImageView().setImageResource(
					R.drawable.off);
		}
		viewCache_bdzhlv.getIcon_ImageView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message ms = new Message();
						// Example: row 1 unbound with id_sina at 0 sets id_sina to 2 and sends
						// arg1 1002, and bound it sends 1003; each row's bound code is its unbound
						// code plus one. Rows past index 2 match no case and send a Message whose
						// arg1 stays 0.
						switch (ps) {
						case 0:
							// Once this field is 2, further taps on this row return without
							// sending anything until other code changes it.
							if (activity.id_qq != 2) {
								activity.id_qq = 2;
								if (isBangding[ps] != null
										&& !isBangding[ps].equals("")) {
									ms.arg1 = 1001;
								} else {
									ms.arg1 = 1000;
								}
							} else {
								return;
							}

							break;
						case 1:
							if (activity.id_sina != 2) {
								activity.id_sina = 2;
								if (isBangding[ps] != null
										&& !isBangding[ps].equals("")) {
									ms.arg1 = 1003;
								} else {
									ms.arg1 = 1002;
								}
							} else {
								return;
							}

							break;
						case 2:
							if (activity.id_phone != 2) {
								activity.id_phone = 2;
								if (isBangding[ps] != null
										&& !isBangding[ps].equals("")) {
									ms.arg1 = 1005;
								} else {
									ms.arg1 = 1004;
								}
							} else {
								return;
							}

							break;

						}
						myHandler.sendMessage(ms);
					}

				});

		return convertView;
	}
}
