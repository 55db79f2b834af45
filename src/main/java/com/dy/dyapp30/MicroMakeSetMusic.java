/*
 * Lets the user pick and preview background music from nine bundled raw tracks, then passes the
 * choice and the image paths on to MicroMakeSetAlbumName. The list adapter gets myHandler and
 * posts messages in which arg1 picks the action and what carries the track index. One MediaPlayer
 * at most is held: release_music runs before each new track, before moving on, and in onDestroy.
 * When the album-name screen returns 303, this screen also returns 303 and closes.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.dy.adapter.MicroMakeSetMusicListViewAdapter;

public class MicroMakeSetMusic extends Activity {

	private ListView listview;
	private MicroMakeSetMusicListViewAdapter adapter;
	private final int REFRESH = 1000;
	private String[] path;
	private final int PLAYMUSIC = 1003;
	private final int PAUSEMUSIC = 1004;
	/**
	 * music_id and music_title are parallel arrays, so index i names the same track in both, and
	 * msg.what indexes them.
	 */
	private int[] music_id = new int[] { R.raw.music0, R.raw.music1, R.raw.music2, R.raw.music3, R.raw.music4, R.raw.music5, R.raw.music6, R.raw.music7, R.raw.music8,  };
	private String[] music_title = new String[] { "Beautiful In White", "Could This Be Love", "Nothing's Gonna Change My Love For You", "The Show", "To Be By Your Side", "腳踏車", "就是这么爱你", "情书", "幸福时光",  };
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Stays empty until a REFRESH message saves the selected index as a string.
	 */
	private String musicid = "";
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case REFRESH:
				musicid = String.valueOf(msg.what);
				adapter.notifyDataSetChanged();
				break;
			case PLAYMUSIC:
				adapter.notifyDataSetChanged();
				// Refreshes the list, then starts the track at index msg.what, looping.
				playMusic(music_id[msg.what]);
				break;
			case PAUSEMUSIC:
				release_music();
				break;
			}
		}
	};

	public void playMusic(int id) {
		try {
			release_music();
			// After release_music the player is always null, so a fresh player is created for the
			// requested raw resource.
			if (mMediaPlayer == null) {
				mMediaPlayer = MediaPlayer.create(this, id);
			}
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.micromakesetmusic);
		path = getIntent().getStringArrayExtra("path");
		listview = (ListView) findViewById(R.id.listview);
		adapter = new MicroMakeSetMusicListViewAdapter(this, myHandler, music_id, music_title);
		listview.setAdapter(adapter);

	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("song", "-------------------MainLeftActivity-----------resultCode---------" + resultCode);
		// RESULT_CANCELED is 0, so the album screen's 303 passes this check and finishes this
		// screen too.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 303:
				Log.v("song", "-------------------MainLeftActivity--------------------");
				Intent intent = new Intent();
				MicroMakeSetMusic.this.setResult(303, intent);
				finish();
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onNext(View v) {
		// Music stops before leaving, so no preview keeps playing behind the next screen.
		release_music();
		Intent intent = new Intent(MicroMakeSetMusic.this, MicroMakeSetAlbumName.class);
		intent.putExtra("musicid", musicid);
		intent.putExtra("path", path);
		startActivityForResult(intent, 303);
	}

	private void release_music() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		release_music();
	}

}
