/*
 * Lists music tracks from parallel id and title arrays and lets the user pick one track and
 * preview one at a time. Two flag arrays indexed by position, isShow for the pick and isPlay for
 * playback, are sized from music_id, so title must be at least as long. Taps update the tapped
 * row's icon at once, clear the flag at every other position, and post a Message to the handler
 * with the position in what and an action in arg1: 1000 for a pick, 1003 to start playing, 1004 to
 * stop. getView redraws both icons from the flags on each bind.
 */
package com.dy.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.dyapp30.MicroMakeSetMusic;
import com.dy.dyapp30.R;
import com.dy.viewcache.MusicListView;

public class MicroMakeSetMusicListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int[] music_id;// 音乐id
	private String[] title;// 音乐标题
	private MicroMakeSetMusic activity;
	private Handler myHandler;
	private int[] isShow;
	private int[] isPlay;

	public MicroMakeSetMusicListViewAdapter(MicroMakeSetMusic activity,
			Handler myHandler, int[] music_id, String[] title) {
		this.activity = activity;

		mInflater = LayoutInflater.from(this.activity);

		this.music_id = music_id;
		this.myHandler = myHandler;
		this.title = title;
		// Both arrays start all zero: nothing picked and nothing playing.
		isShow = new int[music_id.length];
		isPlay = new int[music_id.length];

	}

	public int getCount() {
		return music_id.length;
	}

	public Object getItem(int position) {
		return music_id[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int ps, View convertView, ViewGroup parent) {

		MusicListView viewCache_mlv = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.micromakesetmusic_item,
					null);

			viewCache_mlv = new MusicListView(convertView);

			convertView.setTag(viewCache_mlv);

		} else {

			viewCache_mlv = (MusicListView) convertView.getTag();

		}
		viewCache_mlv.getText_TextView().setText(title[ps]);
		if (isShow[ps] == 0) {
			viewCache_mlv.getSelect_ImageView().setImageResource(
					R.drawable.musicselect0);
		} else {
			viewCache_mlv.getSelect_ImageView().setImageResource(
					R.drawable.musicselect1);
		}
		if (isPlay[ps] == 0) {
			viewCache_mlv.getplay_ImageView().setImageResource(
					R.drawable.playmusic0);
		} else {
			viewCache_mlv.getplay_ImageView().setImageResource(
					R.drawable.playmusic1);
		}

		final MusicListView view1 = viewCache_mlv;
		viewCache_mlv.getRoot().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping the row that is already picked does nothing and sends no message, so a
				// pick can be moved to another row but not cleared from here.
				if (isShow[ps] != 1) {
					isShow[ps] = 1;
					view1.getSelect_ImageView().setImageResource(
							R.drawable.musicselect1);
					// Only this row's icon is changed directly; other visible rows show their
					// cleared flag the next time getView binds them.
					for (int i = 0; i < music_id.length; i++) {

						if (i != ps) {
							isShow[i] = 0;
						}

					}

					Message ms = new Message();
					ms.what = ps;
					ms.arg1 = 1000;

					myHandler.sendMessage(ms);

					return;

				}

			}
		});
		viewCache_mlv.getplay_ImageView().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Starting a track clears every other isPlay flag, so at most one position
						// counts as playing; tapping the playing one stops it and sends 1004
						// instead.
						if (isPlay[ps] == 0) {
							isPlay[ps] = 1;
							view1.getplay_ImageView().setImageResource(
									R.drawable.playmusic1);
							for (int i = 0; i < music_id.length; i++) {

								if (i != ps) {
									isPlay[i] = 0;
								}

							}

							Message ms = new Message();
							ms.what = ps;
							ms.arg1 = 1003;

							myHandler.sendMessage(ms);

							return;

						} else {
							isPlay[ps] = 0;
							view1.getplay_ImageView().setImageResource(
									R.drawable.playmusic0);
							Message ms = new Message();
							ms.what = ps;
							ms.arg1 = 1004;

							myHandler.sendMessage(ms);
						}

					}
				});
		return convertView;

	}

}
