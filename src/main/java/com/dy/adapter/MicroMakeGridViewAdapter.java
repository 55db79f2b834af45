/*
 * Shows MediaStore image thumbnails in a grid and lets the user toggle a selection mark on each
 * cell. Selection lives in the isShow array, one int per position (0 unselected, 1 selected),
 * sized from the list given to the constructor, and getView restores the mark from it on every
 * bind. Each toggle is reported to the supplied Handler as a Message whose what is the position
 * and whose arg1 is 1000 for selected or 1001 for cleared. This lets the owning AddZhaoPian screen
 * keep its own selection in step.
 */
package com.dy.adapter;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.bean.ImageInfo;
import com.dy.common.CS;
import com.dy.dyapp30.AddZhaoPian;
import com.dy.dyapp30.R;
import com.dy.viewcache.MicroMakeGridView;

import java.util.List;

public class MicroMakeGridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ImageInfo> list;
	private AddZhaoPian activity;
	private Handler myHandler;
	/**
	 * Per-position selection flags, all zero at start, read by getView and flipped by the cell
	 * click listener.
	 */
	private int[] isShow;

	public MicroMakeGridViewAdapter(AddZhaoPian activity,
			List<ImageInfo> list, Handler myHandler) {
		this.activity = activity;

		mInflater = LayoutInflater.from(this.activity);

		this.list = list;
		isShow = new int[list.size()];
		this.myHandler = myHandler;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获得合适的inSampleSize值
	 */

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// No scaling happens unless at least one side exceeds its target. Example: a 1000 high by
		// 800 wide source with a 100x100 target gives ratios 10 and 8, so 8; a 150 by 50 source
		// gives round(1.5)=2 and round(0.5)=1, so 1.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高，一定都会大于等于目标的宽和高
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public View getView(final int ps, View convertView, ViewGroup parent) {

		MicroMakeGridView viewCache_mmgv = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_item, null);

			viewCache_mmgv = new MicroMakeGridView(convertView);

			convertView.setTag(viewCache_mmgv);

		} else {

			viewCache_mmgv = (MicroMakeGridView) convertView.getTag();

		}
		// Any exception from the thumbnail lookup or resize leaves the cell empty, so a recycled
		// cell does not keep the previous item's picture.
		try {
			// The thumbnail is fetched by the item's id in the micro size and then resized against
			// the activity's w field through CS.resizeImage.
			viewCache_mmgv.getImage_ImageView().setImageBitmap(
					CS.resizeImage(
							MediaStore.Images.Thumbnails.getThumbnail(
									activity.getContentResolver(),
									list.get(ps).getId(),
									MediaStore.Images.Thumbnails.MICRO_KIND,
									new BitmapFactory.Options()), activity.w));
		} catch (Exception e) {
			viewCache_mmgv.getImage_ImageView().setImageBitmap(null);
		}
		// Only at a display width of exactly 540 pixels is the mark switched to the select1
		// drawable; otherwise it keeps the drawable the row already had.
		if (activity.dm.widthPixels == 540) {
			viewCache_mmgv.getselect_ImageView().setImageResource(
					R.drawable.select1);
		}

		if (isShow[ps] == 1) {
			viewCache_mmgv.getselect_ImageView().setVisibility(View.VISIBLE);
		} else {
			viewCache_mmgv.getselect_ImageView().setVisibility(View.GONE);

		}
		// A final copy of the holder lets the click listener change this cell's mark directly.
		final MicroMakeGridView view = viewCache_mmgv;
		viewCache_mmgv.getRoot().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("song", "ps == " + ps);

				// The mark and the flag change at once, without notifyDataSetChanged, and the
				// message then tells the handler which position changed and in which direction.
				if (isShow[ps] == 0) {
					view.getselect_ImageView().setVisibility(View.VISIBLE);
					Message ms = new Message();
					ms.what = ps;
					ms.arg1 = 1000;
					isShow[ps] = 1;
					myHandler.sendMessage(ms);
				} else {
					view.getselect_ImageView().setVisibility(View.GONE);
					Message ms = new Message();
					ms.what = ps;
					ms.arg1 = 1001;
					isShow[ps] = 0;
					myHandler.sendMessage(ms);
				}

			}
		});
		return convertView;

	}

}
