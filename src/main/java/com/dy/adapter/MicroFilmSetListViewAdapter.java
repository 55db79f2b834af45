/*
 * Binds a list of MicroFilm entries to rows that show the film title and three buttons, each
 * opening its own settings screen for that film. getView reuses inflated rows through a
 * FilmSetListView kept in the view tag. Every button starts its screen with startActivityForResult
 * on the hosting activity, and the activity tells the returns apart by request codes 104, 105 and
 * 106. Each listener looks the film up by position at click time, so later clicks see a list
 * swapped in through setList.
 */
package com.dy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.bean.MicroFilm;
import com.dy.dyapp30.DeleteFilm;
import com.dy.dyapp30.FilmNameSet;
import com.dy.dyapp30.R;
import com.dy.dyapp30.YinSiSet_Film;
import com.dy.viewcache.FilmSetListView;

import java.util.List;

public class MicroFilmSetListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<MicroFilm> list;// 视频标题
	private Activity activity;

	/**
	 * The list is held by reference, so changes the caller makes to it show up here once the view
	 * is refreshed.
	 */
	public MicroFilmSetListViewAdapter(Activity activity, List<MicroFilm> list) {
		this.activity = activity;

		mInflater = LayoutInflater.from(this.activity);

		this.list = list;

	}

	public int getCount() {
		return getList().size();
	}

	public List<MicroFilm> getList() {
		return list;
	}

	/**
	 * Replacing the list does not redraw the rows; the caller still has to call
	 * notifyDataSetChanged.
	 */
	public void setList(List<MicroFilm> list) {
		this.list = list;
	}

	/**
	 * Returns the film's id rather than the MicroFilm object.
	 */
	public Object getItem(int position) {
		return getList().get(position).getId();
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Listeners are set again on every bind, replacing those left from the row's previous
	 * position, so a recycled row opens screens for the film it now shows.
	 */
	public View getView(final int ps, View convertView, ViewGroup parent) {

		FilmSetListView viewCache_flv = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.microfilm_item1, null);

			viewCache_flv = new FilmSetListView(convertView);

			convertView.setTag(viewCache_flv);

		} else {

			viewCache_flv = (FilmSetListView) convertView.getTag();

		}
		viewCache_flv.getName_TextView().setText(list.get(ps).getTitle());
		viewCache_flv.getyinsi().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, YinSiSet_Film.class);
				// The current privacy value goes along with the id, so the screen starts from this
				// film's existing setting.
				intent.putExtra("private", list.get(ps).getYinsi());
				intent.putExtra("titleid", list.get(ps).getId());
				activity.startActivityForResult(intent, 104);

			}
		});
		viewCache_flv.getNameSet().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, FilmNameSet.class);
				intent.putExtra("title", list.get(ps).getTitle());
				intent.putExtra("titleid", list.get(ps).getId());
				activity.startActivityForResult(intent, 105);

			}
		});
		viewCache_flv.getdeleteSet().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, DeleteFilm.class);
				intent.putExtra("titleid", list.get(ps).getId());
				activity.startActivityForResult(intent, 106);

			}
		});

		return convertView;

	}

}
