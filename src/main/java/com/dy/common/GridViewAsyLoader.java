package com.dy.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Loads grid thumbnails of local image files off the UI thread and keeps them while memory allows.
 */
public class GridViewAsyLoader {
	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/** Thumbnails are cropped to this edge in pixels. */
	private static final int THUMB_EDGE = 160;

	private final HashMap<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
	/** Paths being loaded; a second request for one waits for the first load's callback. */
	private final HashSet<String> loading = new HashSet<String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The cached thumbnail of path, or null. When it is not cached a load starts, and cb gets the
	 * result on the UI thread; a file that cannot be decoded gives no callback.
	 */
	public Drawable loadDrawable(final String path, final ImageCallback cb) {
		SoftReference<Drawable> ref = cache.get(path);
		Drawable cached = ref == null ? null : ref.get();
		if (cached != null || loading.contains(path)) {
			return cached;
		}
		loading.add(path);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = CS.getImageThumbnail(path, THUMB_EDGE, THUMB_EDGE);
				handler.post(new Runnable() {
					@Override
					public void run() {
						loading.remove(path);
						if (bm == null) {
							Log.v("song", "GridViewAsyLoader: cannot decode " + path);
							return;
						}
						Drawable d = new BitmapDrawable(bm);
						cache.put(path, new SoftReference<Drawable>(d));
						cb.imageLoaded(d, path);
					}
				});
			}
		});
		return null;
	}
}
