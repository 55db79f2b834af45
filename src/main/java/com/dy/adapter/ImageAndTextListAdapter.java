/*
 * Fills a grid with images named by the path array, loading them through GridViewAsyLoader. A
 * cached drawable is shown at once; otherwise the view is cleared, and the callback later finds
 * its target in the grid by the path tag. If that view has since been recycled for another path,
 * no view matches and the late image is dropped.
 */
package com.dy.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dy.common.GridViewAsyLoader;
import com.dy.dyapp30.R;
import com.dy.viewcache.MicroMakeGridView;

public class ImageAndTextListAdapter extends BaseAdapter {

	private Activity activity;
	private String[] path;
	private GridView gridView;
	private GridViewAsyLoader asyncImageLoader;

	public ImageAndTextListAdapter(Activity activity, String[] path,
			GridView gridView) {
		this.activity = activity;
		this.gridView = gridView;
		this.path = path;
		asyncImageLoader = new GridViewAsyLoader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MicroMakeGridView viewCache;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.gridview_item, null);
			viewCache = new MicroMakeGridView(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (MicroMakeGridView) convertView.getTag();
		}

		// Tagging comes before loadDrawable so the callback can find this view by its path.
		viewCache.getImage_ImageView().setTag(path[position]);

		Drawable cachedImage = asyncImageLoader.loadDrawable(path[position],
				new GridViewAsyLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) gridView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cachedImage == null) {
			// Clearing here stops a recycled cell from showing the previous path's image while the
			// new one loads.
			viewCache.getImage_ImageView().setImageBitmap(null);

		} else {
			viewCache.getImage_ImageView().setImageDrawable(cachedImage);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return path.length;
	}

	@Override
	public Object getItem(int arg0) {
		return path[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
}
