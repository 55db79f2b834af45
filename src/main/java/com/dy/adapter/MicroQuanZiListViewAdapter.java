/*
 * Binds friend entries to rows with an avatar, remark name, an edit button and a delete button.
 * getView first resets the avatar to the smallphoto placeholder. When an image URL is present, the
 * shared ImageLoader fetches it, and on success the image is scaled to 160x160 and rounded through
 * ImageHelper. Edit and delete start their screens for a result through the hosting
 * MainLeftActivity's parent with request codes 103 and 105. Tapping the row opens the friend's
 * albums and films without expecting a result.
 */
package com.dy.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.bean.MicroQuanZi;
import com.dy.common.ImageHelper;
import com.dy.dyapp30.DeleteFriends;
import com.dy.dyapp30.FriendsAlbumsAndFilms;
import com.dy.dyapp30.MainLeftActivity;
import com.dy.dyapp30.R;
import com.dy.dyapp30.XiuGaiFriendsNameActivity;
import com.dy.imgloader.core.DisplayImageOptions;
import com.dy.imgloader.core.ImageLoader;
import com.dy.imgloader.core.assist.FailReason;
import com.dy.imgloader.core.assist.ImageLoadingListener;
import com.dy.viewcache.QuanZiListView;

import java.util.List;

public class MicroQuanZiListViewAdapter extends BaseAdapter {

	private MainLeftActivity activity;

	private LayoutInflater mInflater;
	private List<MicroQuanZi> list_MicroQuanZi;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public MicroQuanZiListViewAdapter(MainLeftActivity activity,
			List<MicroQuanZi> list_MicroQuanZi, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.activity = activity;
		mInflater = LayoutInflater.from(this.activity);
		this.list_MicroQuanZi = list_MicroQuanZi;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	public int getCount() {
		return getList().size();
	}

	public List<MicroQuanZi> getList() {
		return list_MicroQuanZi;
	}

	public void setList(List<MicroQuanZi> list) {
		this.list_MicroQuanZi = list;
	}

	/**
	 * Returns the friend's user id rather than the MicroQuanZi entry.
	 */
	public Object getItem(int position) {
		return getList().get(position).getUserid();
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int ps, View convertView, ViewGroup parent) {

		QuanZiListView viewCache_qzlv = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.quanzi_item, null);

			viewCache_qzlv = new QuanZiListView(convertView);

			convertView.setTag(viewCache_qzlv);

		} else {

			viewCache_qzlv = (QuanZiListView) convertView.getTag();

		}
		// Clearing the photo first keeps a recycled row from showing the previous friend's avatar
		// while the new one loads.
		viewCache_qzlv.getPhoto_ImageView()
				.setImageResource(R.drawable.smallphoto);
		// Null and empty URLs both fall through to the placeholder without calling the loader.
		if (list_MicroQuanZi.get(ps).getImg_url() != null
				&& !list_MicroQuanZi.get(ps).getImg_url().equals("")) {
			final QuanZiListView view1 = viewCache_qzlv;
			// The ImageView and the listener belong to this row's holder, so the callbacks below
			// act on the row as it was bound here.
			imageLoader.displayImage(list_MicroQuanZi.get(ps).getImg_url(),
					viewCache_qzlv.getPhoto_ImageView(), options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted() {

							view1.getPhoto_ImageView().setImageResource(
									R.drawable.smallphoto);

						}

						@Override
						public void onLoadingFailed(FailReason failReason) {

							view1.getPhoto_ImageView().setImageResource(
									R.drawable.smallphoto);

						}

						@Override
						public void onLoadingComplete(Bitmap loadedImage) {

							// Only this callback replaces the placeholder; start and failure set
							// it again, and cancellation leaves the view unchanged.
							view1.getPhoto_ImageView().setImageBitmap(
									ImageHelper.toRoundBitmap(ImageHelper
											.zoomImg(loadedImage, 160, 160)));

						}

						@Override
						public void onLoadingCancelled() {

						}
					});

		} else {
			viewCache_qzlv.getPhoto_ImageView().setImageResource(
					R.drawable.smallphoto);
		}
		viewCache_qzlv.getName_TextView().setText(
				list_MicroQuanZi.get(ps).getRemarkName());
		viewCache_qzlv.getXiuGai_ImageView().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Passes the entry id and current remark name; the result reaches the
						// parent activity under request code 103.
						Intent intent = new Intent(activity,
								XiuGaiFriendsNameActivity.class);
						intent.putExtra("id", list_MicroQuanZi.get(ps).getId());
						intent.putExtra("name", list_MicroQuanZi.get(ps)
								.getRemarkName());
						activity.getParent().startActivityForResult(intent, 103);
					}
				});
		viewCache_qzlv.getShanChu_ImageView().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Delete carries the entry id, the friend's user id and the name, and
						// reports back to the parent with code 105.
						Intent intent = new Intent(activity,
								DeleteFriends.class);
						intent.putExtra("id", list_MicroQuanZi.get(ps).getId());
						intent.putExtra("uid", list_MicroQuanZi.get(ps).getUserid());
						intent.putExtra("name", list_MicroQuanZi.get(ps)
								.getRemarkName());
						activity.getParent().startActivityForResult(intent, 105);

					}
				});
		viewCache_qzlv.getRoot().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the friend's content by user id, not entry id, with the remark name as the
				// screen title.
				Intent intent = new Intent(activity,
						FriendsAlbumsAndFilms.class);
				intent.putExtra("uid", list_MicroQuanZi.get(ps).getUserid());
				intent.putExtra("title",
						list_MicroQuanZi.get(ps).getRemarkName());
				activity.startActivity(intent);

			}
		});
		return convertView;

	}

}
