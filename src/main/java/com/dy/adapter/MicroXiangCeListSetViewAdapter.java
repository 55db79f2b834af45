/*
 * Lists albums with title and subtitle; each row carries privacy, rename and delete buttons that
 * open their own screens for that album. Rows are reused through a XiangCeSetListView kept in the
 * view tag. The buttons start their screens with startActivityForResult on the hosting activity
 * using request codes 101, 102 and 103. Each listener looks the album up by position when clicked.
 */
package com.dy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.bean.MicroAlbumTitle;
import com.dy.dyapp30.DeleteAlbums;
import com.dy.dyapp30.NameSet;
import com.dy.dyapp30.R;
import com.dy.dyapp30.YinSiSet_xiangce;
import com.dy.viewcache.XiangCeSetListView;

import java.util.List;

public class MicroXiangCeListSetViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read or replace it
	 * directly.
	 */
	List<MicroAlbumTitle> list_MicroAlbums;// 相册标题

	private Activity activity;

	public MicroXiangCeListSetViewAdapter(Activity activity,
			List<MicroAlbumTitle> list_MicroAlbums) {
		this.activity = activity;

		mInflater = LayoutInflater.from(this.activity);

		this.list_MicroAlbums = list_MicroAlbums;

	}

	/**
	 * There is no setList here, so the rows change only through the list passed in or through
	 * direct access to this field.
	 */
	public int getCount() {
		return list_MicroAlbums.size();
	}

	/**
	 * Returns the MicroAlbumTitle object itself.
	 */
	public Object getItem(int position) {
		return list_MicroAlbums.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int ps, View convertView, ViewGroup parent) {

		XiangCeSetListView viewCache_xcslv = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.microalbum_item1, null);

			viewCache_xcslv = new XiangCeSetListView(convertView);

			convertView.setTag(viewCache_xcslv);

		} else {

			viewCache_xcslv = (XiangCeSetListView) convertView.getTag();

		}

		viewCache_xcslv.getText_TextView().setText(
				list_MicroAlbums.get(ps).getTitle());
		viewCache_xcslv.getSText_TextView().setText(
				list_MicroAlbums.get(ps).getSmallTitle());
		viewCache_xcslv.getYinSiSet().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, YinSiSet_xiangce.class);
				// The privacy screen starts from the album's current privacy value.
				intent.putExtra("private", list_MicroAlbums.get(ps).getYinsi());
				intent.putExtra("titleid", list_MicroAlbums.get(ps).getId());
				activity.startActivityForResult(intent, 101);

			}
		});
		viewCache_xcslv.getNameSet().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rename screen receives the current title, the subtitle under the key node,
				// and the id.
				Intent intent = new Intent(activity, NameSet.class);
				intent.putExtra("title", list_MicroAlbums.get(ps).getTitle());
				intent.putExtra("node", list_MicroAlbums.get(ps)
						.getSmallTitle());
				intent.putExtra("titleid", list_MicroAlbums.get(ps).getId());
				activity.startActivityForResult(intent, 102);

			}
		});
		viewCache_xcslv.getdelete().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, DeleteAlbums.class);
				// Delete sends the title along with the id.
				intent.putExtra("titleid", list_MicroAlbums.get(ps).getId());
				intent.putExtra("title", list_MicroAlbums.get(ps).getTitle());
				activity.startActivityForResult(intent, 103);

			}
		});

		return convertView;

	}

}
