/*
 * Maps keys to bitmaps in an access-ordered LinkedHashMap and keeps a running byte total, so each
 * put can evict from the least recently used end until the total fits maxSize. Every method is
 * synchronized on the cache, so loader threads and the UI thread can share it.
 */
package com.dy.imgloader.cache.memory;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps bitmaps up to a total byte size and drops the least recently used first. Dropped bitmaps
 * are not recycled, because a view may still show them.
 */
public class LruMemoryCache implements MemoryCacheAware<String, Bitmap> {

	private final int maxSize;
	/**
	 * Sum of sizeOf over the bitmaps in map; put, remove and clear each keep it in step.
	 */
	private int size;
	private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);

	public LruMemoryCache(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public synchronized boolean put(String key, Bitmap value) {
		if (key == null || value == null) {
			return false;
		}
		int valueSize = sizeOf(value);
		// Refusing anything larger than the whole budget also means the eviction loop below never
		// reaches the new entry, which sits at the tail.
		if (valueSize > maxSize) {
			return false;
		}
		Bitmap previous = map.put(key, value);
		size += valueSize;
		if (previous != null) {
			size -= sizeOf(previous);
		}
		// With maxSize 100 holding A 40 and B 40, putting C 40 gives 120, and dropping A from the
		// head leaves 80.
		Iterator<Map.Entry<String, Bitmap>> it = map.entrySet().iterator();
		while (size > maxSize && it.hasNext()) {
			size -= sizeOf(it.next().getValue());
			it.remove();
		}
		return true;
	}

	@Override
	public synchronized Bitmap get(String key) {
		return key == null ? null : map.get(key);
	}

	@Override
	public synchronized void remove(String key) {
		Bitmap previous = map.remove(key);
		if (previous != null) {
			size -= sizeOf(previous);
		}
	}

	@Override
	public synchronized Collection<String> keys() {
		// A copy, so callers may iterate it without holding the lock.
		return new HashSet<String>(map.keySet());
	}

	@Override
	public synchronized void clear() {
		map.clear();
		size = 0;
	}

	private static int sizeOf(Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
