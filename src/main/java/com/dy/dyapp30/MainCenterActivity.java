/*
 * Centre page that lists images and opens play, share and full-size views of them. It reads
 * titleid, titleName and path from MainActivity's static fields. With titleid -1 it lists three
 * bundled drawables; otherwise it lists the path array. Play and share are started through the
 * parent with request codes 3000 and 3001. isPlay and isShare block a second launch until the
 * parent hands the result back to onActivityResult. The top and bottom bars hide while the user
 * drags the list and come back when it stops.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.adapter.MainImages2ListAdapter;
import com.dy.adapter.MainImagesListAdapter;

public class MainCenterActivity extends Activity {
	private ListView main_listView;
	private String titleName;
	private MainImagesListAdapter mainImagesListAdapter;
	private MainImages2ListAdapter mainImages2ListAdapter;
	private int titleid = -1;
	private TextView title;
	private LinearLayout top, bottom;
	private boolean isPlay = false;
	private boolean isShare = false;
	/**
	 * defaultBitmap_url comes from a resource array and is only sent with share when there is no
	 * title.
	 */
	private String[] path, defaultBitmap_url;
	/**
	 * Images shown in the default mode, when titleid is -1.
	 */
	public int[] img_id = { R.drawable.i1, R.drawable.i2, R.drawable.i3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maincenter);
		defaultBitmap_url = getResources().getStringArray(
				R.array.defaultimage_url);
		top = (LinearLayout) findViewById(R.id.top);
		bottom = (LinearLayout) findViewById(R.id.bottom);
		title = (TextView) findViewById(R.id.textView1);
		main_listView = (ListView) findViewById(R.id.main_listView);
		main_listView.setDivider(null);
		// These are read once here, so MainActivity must have filled its statics before starting
		// this page.
		titleid = MainActivity.titleid;
		titleName = MainActivity.titleName;
		Log.v("song", "titleid===================" + titleid);
		Log.v("song", "titleName===================" + titleName);
		title.setText(titleName);
		if (titleid == -1) {
			mainImages2ListAdapter = new MainImages2ListAdapter(this, img_id);
			main_listView.setAdapter(mainImages2ListAdapter);
		} else {
			Log.v("song", "-----------titleid != -1----------------");
			path = MainActivity.path;
			mainImagesListAdapter = new MainImagesListAdapter(this, path);
			main_listView.setAdapter(mainImagesListAdapter);
		}
		main_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.v("song", "---------onScrollStateChanged---------");
				switch (scrollState) {
				// Nothing changes during FLING, so bars hidden by a drag that turns into a fling
				// stay hidden until the list goes IDLE.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 状态为停滑时
					top.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.VISIBLE);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 状态为触屏滑动时
					top.setVisibility(View.INVISIBLE);
					bottom.setVisibility(View.INVISIBLE);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// 状态为脱手滑动时
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
		main_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(MainCenterActivity.this,
						BigImageActivity.class);
				intent.putExtra("titlename", titleName);
				intent.putExtra("titleid", titleid);
				// In the default mode path is never set, so imgarray is only added when a title is
				// present. BigImageActivity always gets the clicked position.
				if (titleid != -1) {
					intent.putExtra("imgarray", path);
				}
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	public void onPhotoCenter(View v) {
		// Index 2 is MainRightActivity, and index 0 below is MainLeftActivity, from the order
		// MainActivity adds the pages.
		MainActivity.pager.setCurrentItem(2);
	}

	public void onPersonCenter(View v) {
		MainActivity.pager.setCurrentItem(0);
	}

	public void onShare(View v) {
		// The flag stays true until onActivityResult sees code 3001 or 3000, so double taps open
		// only one share screen.
		if (!isShare) {
			isShare = true;
			Intent intent = new Intent(this, SelectShareImages.class);
			if (titleid != -1) {
				intent.putExtra("imgarray", path);
				intent.putExtra("titleid", titleid);
				intent.putExtra("titlename", titleName);
			} else {
				// Without a title, share gets the resource URL list and an empty name instead of
				// path.
				intent.putExtra("imgarray", defaultBitmap_url);
				intent.putExtra("titleid", titleid);
				intent.putExtra("titlename", "");
			}
			// Starting through getParent() sends the result to MainActivity.onActivityResult,
			// which forwards codes 3000 and 3001 back to this page.
			getParent().startActivityForResult(intent, 3001);
		}
	}

	public void onPlay(View v) {
		if (!isPlay) {
			isPlay = true;
			Intent intent = new Intent(this, ShowImagesActivity.class);
			if (titleid != -1) {
				intent.putExtra("imgarray", path);
				intent.putExtra("titleid", titleid);
			}

			// Playback always starts at the first image.
			intent.putExtra("position", 0);
			getParent().startActivityForResult(intent, 3000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("song",
				"-------------------MainCenterActivity-----------resultCode---------"
						+ resultCode);
		// Any return, RESULT_CANCELED too, ends the play or share screen, so Play and Share work again.
		if (resultCode != Activity.RESULT_CANCELED || requestCode == 3000 || requestCode == 3001) {
			switch (requestCode) {
			case 3000:
			case 3001:
				// Either code clears both flags.
				isPlay = false;
				isShare = false;
				break;

			default:
				break;
			}
		}
	}
}
