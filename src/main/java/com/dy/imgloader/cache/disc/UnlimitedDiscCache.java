package com.dy.imgloader.cache.disc;

import android.util.Log;

import com.dy.imgloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * Keeps one file per key in a folder, named by the FileNameGenerator, with no size limit.
 */
public class UnlimitedDiscCache implements DiscCacheAware {

	private final File cacheDir;
	private final FileNameGenerator fileNameGenerator;

	public UnlimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator) {
		this.cacheDir = cacheDir;
		this.fileNameGenerator = fileNameGenerator;
	}

	/**
	 * Returns the cached file, or null if this key has none.
	 */
	@Override
	public File get(String key) {
		File file = new File(cacheDir, fileNameGenerator.generate(key));
		return file.isFile() ? file : null;
	}

	/**
	 * Moves the file into the cache under this key's name, replacing an older one.
	 */
	@Override
	public void put(String key, File file) {
		File target = new File(cacheDir, fileNameGenerator.generate(key));
		if (target.equals(file)) {
			return;
		}
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			Log.v("song", "disc cache: cannot create " + cacheDir);
			return;
		}
		if (target.exists()) {
			target.delete();
		}
		if (!file.renameTo(target)) {
			Log.v("song", "disc cache: cannot move " + file + " to " + target);
		}
	}

	@Override
	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
