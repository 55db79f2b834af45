/*
 * Keeps one shared loader whose first configuration supplies caches, downloader, displayer and
 * thread count. displayImage records which load each view now waits for, answers straight from the
 * memory cache when it can, and otherwise queues a LoadTask on a fixed thread pool. A LoadTask
 * takes the bitmap from memory, from the disc cache or from a fresh download into a temp file,
 * decodes it for the view's size, and posts the outcome through uiHandler. Both displayImage and
 * LoadTask compare their key against the view's recorded key, which is how a rebound view or
 * stop() turns a load into a cancellation.
 */
package com.dy.imgloader.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dy.imgloader.core.assist.FailReason;
import com.dy.imgloader.core.assist.ImageLoadingListener;
import com.dy.imgloader.core.assist.ImageScaleType;
import com.dy.imgloader.core.assist.ImageSize;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into ImageViews off the main thread. Remote images are downloaded to a file first
 * (kept in the disc cache when the options ask for it), so ImageDecoder reads the same bytes both
 * times it opens the stream. Every listener callback runs on the UI thread.
 */
public class ImageLoader {

	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly built loader.
	 */
	private static volatile ImageLoader instance;

	/**
	 * Bound to the main looper, so runnables posted from pool threads run on the UI thread
	 * whichever thread created the loader.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/** The load each view is waiting for; a finished load whose view now waits for another one is cancelled. */
	private final Map<ImageView, String> cacheKeysForImageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Each call reads this once into a local, so a whole load uses one configuration.
	 */
	private volatile ImageLoaderConfiguration configuration;
	/**
	 * Guarded by this object's lock; null until the first load and again after stop.
	 */
	private ExecutorService executor;

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	private ImageLoader() {
	}

	/**
	 * The first configuration is kept; later calls (every onCreate calls this) are ignored.
	 */
	public synchronized void init(ImageLoaderConfiguration configuration) {
		if (configuration == null) {
			throw new IllegalArgumentException("ImageLoader configuration can not be null");
		}
		if (this.configuration == null) {
			this.configuration = configuration;
		} else {
			Log.v("song", "ImageLoader already initialised, configuration kept");
		}
	}

	/**
	 * Starts loading uri into imageView. An empty or "null" uri ends in onLoadingFailed at once; a
	 * load that is overtaken by a newer one for the same view, or by stop(), ends in
	 * onLoadingCancelled.
	 */
	public void displayImage(String uri, final ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		final ImageLoaderConfiguration config = configuration;
		if (config == null) {
			throw new IllegalStateException("ImageLoader must be init with configuration before using");
		}
		if (imageView == null) {
			throw new IllegalArgumentException("imageView can not be null");
		}
		final ImageLoadingListener l = listener != null ? listener : EMPTY_LISTENER;
		final DisplayImageOptions opts = options != null ? options : new DisplayImageOptions.Builder().build();

		// Removing the view's key also makes any earlier load still pending for this view end as
		// cancelled.
		if (uri == null || uri.trim().length() == 0 || uri.trim().equals("null")) {
			cacheKeysForImageViews.remove(imageView);
			runOnUi(new Runnable() {
				@Override
				public void run() {
					l.onLoadingStarted();
					l.onLoadingFailed(FailReason.UNKNOWN);
				}
			});
			return;
		}
		uri = uri.trim();

		ImageSize targetSize = getTargetSize(imageView);
		String memoryCacheKey = uri + "_" + targetSize;
		// Recorded before any lookup, so an older LoadTask for this same view now sees its key
		// replaced.
		cacheKeysForImageViews.put(imageView, memoryCacheKey);

		final Bitmap cached = config.memoryCache.get(memoryCacheKey);
		// A recycled bitmap cannot be drawn, so it counts as a miss.
		if (cached != null && !cached.isRecycled()) {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					l.onLoadingStarted();
					config.displayer.display(cached, imageView);
					l.onLoadingComplete(cached);
				}
			});
			return;
		}
		// Posted to the same handler before the task is queued, so from any thread
		// onLoadingStarted comes before the task's result.
		runOnUi(new Runnable() {
			@Override
			public void run() {
				l.onLoadingStarted();
			}
		});
		getExecutor(config).execute(new LoadTask(config, uri, memoryCacheKey, imageView, targetSize, opts, l));
	}

	public void clearMemoryCache() {
		ImageLoaderConfiguration config = configuration;
		if (config != null) {
			config.memoryCache.clear();
		}
	}

	public void clearDiscCache() {
		ImageLoaderConfiguration config = configuration;
		if (config != null) {
			config.discCache.clear();
		}
	}

	/**
	 * Stops all loading: queued loads are dropped and running ones end in onLoadingCancelled. The
	 * loader stays usable; the next displayImage starts new threads.
	 */
	public void stop() {
		ExecutorService stopped;
		// Swapping under the lock makes a concurrent getExecutor build a fresh pool instead of
		// returning the one being shut down.
		synchronized (this) {
			stopped = executor;
			executor = null;
		}
		// With every key gone, each running task finds its view reused and reports
		// onLoadingCancelled.
		cacheKeysForImageViews.clear();
		if (stopped != null) {
			// shutdownNow interrupts running threads and returns the queued tasks that never
			// started; those are told here instead.
			List<Runnable> pending = stopped.shutdownNow();
			for (Runnable r : pending) {
				if (r instanceof LoadTask) {
					((LoadTask) r).fireCancelled();
				}
			}
		}
	}

	private synchronized ExecutorService getExecutor(ImageLoaderConfiguration config) {
		// A pool shut down elsewhere is replaced as well as a missing one.
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newFixedThreadPool(config.threadPoolSize, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "imgloader");
					// Below normal priority so decoding yields to the UI thread.
					t.setPriority(Thread.NORM_PRIORITY - 1);
					return t;
				}
			});
		}
		return executor;
	}

	private void runOnUi(Runnable r) {
		// On the main thread the callback runs at once, before displayImage returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}

	/**
	 * The view's size if it is laid out, else its layout size, else the screen's.
	 */
	private static ImageSize getTargetSize(ImageView imageView) {
		DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		int width = imageView.getWidth();
		// Example: a view not yet laid out with MATCH_PARENT width has width 0 and params.width
		// -1, so the screen width is used.
		if (width <= 0 && params != null) {
			width = params.width;
		}
		if (width <= 0) {
			width = dm.widthPixels;
		}
		int height = imageView.getHeight();
		if (height <= 0 && params != null) {
			height = params.height;
		}
		if (height <= 0) {
			height = dm.heightPixels;
		}
		return new ImageSize(width, height);
	}

	/**
	 * Image URLs may hold spaces or other characters that URI rejects; those are quoted here.
	 */
	private static URI toUri(String uri) throws IOException {
		try {
			return new URI(uri);
		} catch (URISyntaxException e) {
			// A raw path with illegal characters is turned into a file URI.
			if (uri.startsWith("/")) {
				return new File(uri).toURI();
			}
			try {
				URL url = new URL(uri);
				// The multi-argument URI constructor quotes illegal characters, so a space in the
				// path becomes %20.
				return new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
						url.getQuery(), url.getRef());
			} catch (Exception e2) {
				throw new IOException("Bad image uri: " + uri);
			}
		}
	}

	private final class LoadTask implements Runnable {
		private final ImageLoaderConfiguration config;
		private final String uri;
		private final String memoryCacheKey;
		private final ImageView imageView;
		private final ImageSize targetSize;
		private final ImageView.ScaleType scaleType;
		private final DisplayImageOptions options;
		private final ImageLoadingListener listener;

		LoadTask(ImageLoaderConfiguration config, String uri, String memoryCacheKey, ImageView imageView,
				ImageSize targetSize, DisplayImageOptions options, ImageLoadingListener listener) {
			this.config = config;
			this.uri = uri;
			this.memoryCacheKey = memoryCacheKey;
			this.imageView = imageView;
			this.targetSize = targetSize;
			// Read here, on the calling thread, rather than from the pool thread later.
			this.scaleType = imageView.getScaleType();
			this.options = options;
			this.listener = listener;
		}

		@Override
		public void run() {
			// Checked before any work, since the view may have been rebound while the task waited
			// in the queue.
			if (isViewReused()) {
				fireCancelled();
				return;
			}
			Bitmap bitmap = null;
			FailReason failReason = null;
			try {
				// Checked again because another task for the same key may have filled the cache
				// meanwhile.
				bitmap = config.memoryCache.get(memoryCacheKey);
				if (bitmap == null || bitmap.isRecycled()) {
					bitmap = loadBitmap();
					if (bitmap == null) {
						failReason = FailReason.UNKNOWN;
					} else if (options.isCacheInMemory()) {
						config.memoryCache.put(memoryCacheKey, bitmap);
					}
				}
			} catch (IOException e) {
				Log.v("song", "ImageLoader: " + uri + " " + e);
				failReason = FailReason.IO_ERROR;
			} catch (OutOfMemoryError e) {
				Log.v("song", "ImageLoader: out of memory for " + uri);
				// Emptying the memory cache drops its references to bitmaps.
				config.memoryCache.clear();
				failReason = FailReason.OUT_OF_MEMORY;
			} catch (Exception e) {
				Log.v("song", "ImageLoader: " + uri + " " + e);
				failReason = FailReason.UNKNOWN;
			}
			final Bitmap loaded = bitmap;
			final FailReason reason = failReason;
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the UI thread, since the view may have been rebound during
					// the load.
					if (isViewReused()) {
						listener.onLoadingCancelled();
					} else if (reason != null) {
						listener.onLoadingFailed(reason);
					} else {
						config.displayer.display(loaded, imageView);
						listener.onLoadingComplete(loaded);
					}
				}
			});
		}

		void fireCancelled() {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onLoadingCancelled();
				}
			});
		}

		private boolean isViewReused() {
			// A removed key makes get return null, which never equals the task's key, so a cleared
			// view counts as reused.
			return !memoryCacheKey.equals(cacheKeysForImageViews.get(imageView));
		}

		private Bitmap loadBitmap() throws IOException {
			URI imageUri = toUri(uri);
			String scheme = imageUri.getScheme();
			// Anything other than http or https, such as a file path, is decoded straight from its
			// source with no copy.
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				return decode(imageUri);
			}
			// The disc cache is keyed by uri alone, so one file serves every target size.
			File cachedFile = config.discCache.get(uri);
			if (cachedFile != null) {
				Bitmap bitmap = decode(cachedFile.toURI());
				if (bitmap != null) {
					return bitmap;
				}
				// An unreadable cached file is fetched again.
				cachedFile.delete();
			}
			File tmp = download(imageUri);
			try {
				Bitmap bitmap = decode(tmp.toURI());
				if (bitmap != null && options.isCacheOnDisc()) {
					// put moves tmp into the cache; if the move fails, tmp still exists and the
					// finally block deletes it.
					config.discCache.put(uri, tmp);
				}
				return bitmap;
			} finally {
				if (tmp.exists()) {
					tmp.delete();
				}
			}
		}

		private Bitmap decode(URI imageUri) throws IOException {
			ImageDecoder decoder = new ImageDecoder(imageUri, config.downloader);
			return decoder.decode(targetSize, ImageScaleType.POWER_OF_2, scaleType);
		}

		private File download(URI imageUri) throws IOException {
			// The temp file lives in the app's cache folder; the caller deletes it or hands it to
			// the disc cache.
			File tmp = File.createTempFile("img", ".tmp", config.context.getCacheDir());
			boolean done = false;
			InputStream in = null;
			OutputStream out = null;
			try {
				in = config.downloader.getStream(imageUri);
				out = new BufferedOutputStream(new FileOutputStream(tmp));
				byte[] buffer = new byte[8 * 1024];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				// Closed here rather than quietly, so a failed flush throws and leaves done false,
				// which deletes the partial file.
				out.close();
				out = null;
				done = true;
				return tmp;
			} finally {
				closeQuietly(out);
				closeQuietly(in);
				if (!done) {
					tmp.delete();
				}
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Stands in for a null listener so every callback site can call it without a null check.
	 */
	private static final ImageLoadingListener EMPTY_LISTENER = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted() {
		}

		@Override
		public void onLoadingFailed(FailReason failReason) {
		}

		@Override
		public void onLoadingCancelled() {
		}

		@Override
		public void onLoadingComplete(Bitmap loadedImage) {
		}
	};
}
