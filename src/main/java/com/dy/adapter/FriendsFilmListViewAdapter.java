/*
 * Shows one row per MicroFilm with its title. A row tap posts a Message with the row position in
 * what and 1003 in arg1. setList swaps the backing list; getCount and getItem read it through
 * getList, while getView reads the field directly.
 */
package com.dy.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.bean.MicroFilm;
import com.dy.dyapp30.R;
import com.dy.viewcache.FilmListView;

import java.util.List;

public class FriendsFilmListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
	private Handler myHandler;
	private Activity activity;
	private List<MicroFilm> list;

	public FriendsFilmListViewAdapter(Activity activity, Handler myHandler,
			List<MicroFilm> list) {
		this.activity = activity;
		mInflater = LayoutInflater.from(this.activity);
		this.list = list;
		this.myHandler = myHandler;
	}

	@Override
	public int getCount() {
		return getList().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the film's id rather than the MicroFilm object.
		return getList().get(position).getId();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int ps = position;
		FilmListView viewCache_flv;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.microfilm_item, null);
			viewCache_flv = new FilmListView(convertView);
			convertView.setTag(viewCache_flv);
		} else {
			viewCache_flv = (FilmListView) convertView.getTag();
		}
		viewCache_flv.getText_TextView().setText(list.get(position).getTitle());

		// A new listener is set on every bind, so a recycled row always reports the position it
		// currently shows.
		viewCache_flv.getRoot().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message ms = new Message();
				ms.what = ps;
				ms.arg1 = 1003;
				myHandler.sendMessage(ms);
			}
		});

		return convertView;
	}

	public List<MicroFilm> getList() {
		return list;
	}

	/**
	 * BaseAdapter does not watch the list, so after this call notifyDataSetChanged is needed
	 * before the view reflects the new contents.
	 */
	public void setList(List<MicroFilm> list) {
		this.list = list;
	}
}
