package com.dy.imgloader.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.dy.imgloader.cache.disc.DiscCacheAware;
import com.dy.imgloader.cache.disc.UnlimitedDiscCache;
import com.dy.imgloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.dy.imgloader.cache.memory.LruMemoryCache;
import com.dy.imgloader.cache.memory.MemoryCacheAware;
import com.dy.imgloader.core.display.BitmapDisplayer;
import com.dy.imgloader.core.display.SimpleBitmapDisplayer;
import com.dy.imgloader.core.download.ImageDownloader;

import java.io.File;

/**
 * What {@link ImageLoader} works with: caches, downloader, displayer and the number of loading
 * threads.
 */
public class ImageLoaderConfiguration {

	private static final int THREAD_POOL_SIZE = 3;

	final Context context;
	final int threadPoolSize;
	final MemoryCacheAware<String, Bitmap> memoryCache;
	final DiscCacheAware discCache;
	final ImageDownloader downloader;
	final BitmapDisplayer displayer;

	private ImageLoaderConfiguration(Context context) {
		this.context = context;
		threadPoolSize = THREAD_POOL_SIZE;
		// An eighth of the heap for decoded bitmaps.
		memoryCache = new LruMemoryCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
		discCache = new UnlimitedDiscCache(new File(context.getCacheDir(), "images"), new HashCodeFileNameGenerator());
		downloader = new ImageDownloader();
		displayer = new SimpleBitmapDisplayer();
	}

	/**
	 * Three loading threads, a memory cache of an eighth of the heap, and a disc cache in the
	 * "images" folder of the app's cache folder with files named by HashCodeFileNameGenerator.
	 */
	public static ImageLoaderConfiguration createDefault(Context context) {
		Context app = context.getApplicationContext();
		return new ImageLoaderConfiguration(app != null ? app : context);
	}
}
