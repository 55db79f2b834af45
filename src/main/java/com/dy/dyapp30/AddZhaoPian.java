/*
 * Lists the device's JPEG images in a grid, lets the user pick some into a strip of thumbnails at
 * the top, and sends the picked paths on to MicroMakeSetMusic. A cursor over the external image
 * store is read on a background task into list, and only then is the grid adapter built with
 * myHandler. The handler takes arg1 as the action and what as a grid position, and keeps addview's
 * children and list_make in the same order, so index i of one matches index i of the other.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dy.adapter.MicroMakeGridViewAdapter;
import com.dy.bean.ImageInfo;
import com.dy.bean.MicroMakeSelect;
import com.dy.common.CS;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 添加照片 的Activity
 * </p>
 */
public class AddZhaoPian extends Activity {

	private MicroMakeGridViewAdapter adapter;
	private GridView gridView;
	private ProgressDialog mProgressDialog;
	private LinearLayout addview;
	/**
	 * Action codes read from msg.arg1 in myHandler.
	 */
	private final int ADDVIEW = 1000;// 单击后 添加到 顶部
	private final int DELVIEW = 1001;// 从顶部移除
	/**
	 * Stays null until the first add; entry i describes addview child i.
	 */
	public ArrayList<MicroMakeSelect> list_make;// 从GridView获取到图片集合
	/**
	 * Goes up on each add and down on each delete, so it tracks the number of picked images.
	 */
	public int select_id = 0;// addview下选择图片的下标id

	float width = 0;
	private List<ImageInfo> list = new ArrayList<ImageInfo>();
	public DisplayMetrics dm;
	/**
	 * Thumbnail size given to CS.resizeImage; 165 is kept for any screen width not listed below.
	 */
	public int w=165;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addzhaopian);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.v("song", "dm.widthPixels=" + dm.widthPixels);
		Log.v("song", "dm.heightPixels=" + dm.heightPixels);
		// Only these exact widths change w; an 800-pixel-wide screen keeps 165.
		switch (dm.widthPixels) {
		case 1080:
			w=250;
			break;
		case 720:
			w=165;
			break;
		case 540:
			w=124;
			break;
		case 480:
			w=150;
			break;
		}
		
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 设置Item点击背景图片不显示
		addview = (LinearLayout) findViewById(R.id.addview);
		findView();
	}

	private void findView() {

		// 获取图片存储路径
		ContentResolver resolver = getContentResolver();
		// Every column of every image, in default order; a null cursor makes getColumnData throw,
		// which the catch absorbs, leaving list empty.
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		// 耗时操作，交给AsyncTask异步任务去执行
		new AsyncTask<Void, Float, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					getColumnData(cursor); // 获取所有的图片信息，可获取路径，id等信息，cursor为上面query。
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closing in finally releases the cursor even when reading fails part way.
					if (cursor != null) {
						cursor.close();
					}
				}
				return null;
			}

			public void onPreExecute() {
				final String message = getString(R.string.loading_txt);
				// Indeterminate and not cancelable, so it stays up until onPostExecute dismisses
				// it.
				mProgressDialog = ProgressDialog.show(AddZhaoPian.this, "", message, true, false,
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {

							}
						});
				super.onPreExecute();
			}

			protected void onProgressUpdate(Float... progress) {
				super.onProgressUpdate(progress);
				mProgressDialog.dismiss();
			};

			public void onPostExecute(Void result) {
				super.onPostExecute(result);
				mProgressDialog.dismiss();
				// Built after list is filled; the handler is passed so grid taps can reach
				// myHandler.
				adapter = new MicroMakeGridViewAdapter(AddZhaoPian.this, list,myHandler);
				gridView.setAdapter(adapter);
			}
		}.execute();

	}

	/**
	 * 获得所有图片的id，路径等,使用cursor
	 */
	private void getColumnData(Cursor cur) {
		if (cur.moveToFirst()) {
			int _id;
			String image_path;
			do {
				_id = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));
				image_path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
				// Case-sensitive substring test, so ".JPG" or ".jpeg" files are skipped.
				if (image_path.contains(".jpg")) {// 筛选 jpg
					ImageInfo ii = new ImageInfo();
					ii.setId(_id);
					ii.setPath(image_path);
					list.add(ii);
				}
			} while (cur.moveToNext());
			
			Log.v("song", "list.size()=" + list.size());
		}
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case ADDVIEW:// 添加图片到 addview

				// Thumbnail is loaded on the UI thread from the image id at grid position
				// msg.what.
				ImageView img = new ImageView(AddZhaoPian.this);
				img.setPadding(5, 5, 5, 5);
				img.setImageBitmap(CS.resizeImage(MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), list.get(msg.what).getId(),
						MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options()),w));

				addview.addView(img);

				if (list_make == null) {
					list_make = new ArrayList<MicroMakeSelect>();
				}

				MicroMakeSelect mms = new MicroMakeSelect();
				mms.setId(select_id);// addview下选择图片的下标
				mms.setPosition(msg.what);// gridview的position
				mms.setUrl(list.get(msg.what).getPath());

				list_make.add(mms);

				select_id++;

				// Rebinds click listeners so each child's captured index matches list_make.
				onClickChildView();

				break;
			case DELVIEW:// 删除 addview图片

				// Holds the removed index; the second loop renumbers entries from there. Example:
				// positions [4,9,2] with ids [0,1,2] and what=9 removes index 1, then id 2 becomes
				// 1, giving ids [0,1].
				int weizhi_id = 0;
				for (int i = 0; i < addview.getChildCount(); i++) {

					int nowPosition = list_make.get(i).getPosition();
					if (nowPosition == msg.what) {

						addview.removeViewAt(i);

						list_make.remove(i);
						select_id--;

						weizhi_id = i;
						break;
					}

				}

				for (int j = weizhi_id; j < addview.getChildCount(); j++) {
					int id = list_make.get(j).getId();
					list_make.get(j).setId(id - 1);

				}

				// Removal shifts later children down one, so their listeners must be rebound.
				onClickChildView();

				break;
			}

		}

	};

	/**
	 * Each listener captures its index at binding time, so this must run after every add or
	 * remove.
	 */
	private void onClickChildView() {
		for (int i = 0; i < addview.getChildCount(); i++) {

			final int i1 = i;

			addview.getChildAt(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					try {
						int nowPosition = list_make.get(i1).getPosition();

						// The path is found through the stored grid position in list; any failure
						// shows a toast instead.
						String path = list.get(nowPosition).getPath();
						Intent intent = new Intent(AddZhaoPian.this, ImageViewer.class);
						intent.putExtra("path", path);
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(AddZhaoPian.this, "图片不存在", Toast.LENGTH_SHORT).show();
					}

				}
			});
		}

	}

	public void onBack(View v) {
		finish();
	}

	// 选择照片好了
	public void onOk(View v) {
		Intent intent = new Intent(this, MicroMakeSetMusic.class);
		
		// At least one picked image is required before moving on.
		if(list_make==null||(list_make!=null&&list_make.size()==0)){
			Toast.makeText(this, getResources().getString(R.string.selectmorethanone), Toast.LENGTH_SHORT).show();
			return;
		}
		 // Paths keep the order in which images were added to the strip.
		 String[] path = new String[list_make.size()];
		for (int i = 0; i < list_make.size(); i++) {
			path[i]=list_make.get(i).getUrl();
		}
		intent.putExtra("path", path);
		startActivityForResult(intent, 303);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("song", "-------------------MainLeftActivity-----------resultCode---------" + resultCode);
		// Any non-cancelled result for request 303 is passed back as result code 303 with an empty
		// intent, closing this screen too.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 303:
				Log.v("song", "-------------------MainLeftActivity--------------------");
				Intent intent = new Intent();
				setResult(303, intent);
				finish();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
