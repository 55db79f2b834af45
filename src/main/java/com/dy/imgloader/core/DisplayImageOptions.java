package com.dy.imgloader.core;

/**
 * Per-call options of {@link ImageLoader#displayImage}: whether the decoded bitmap is kept in the
 * memory cache and the downloaded file in the disc cache. Both are off unless the Builder turns
 * them on.
 */
public class DisplayImageOptions {

	private final boolean cacheInMemory;
	private final boolean cacheOnDisc;

	private DisplayImageOptions(Builder builder) {
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisc = builder.cacheOnDisc;
	}

	boolean isCacheInMemory() {
		return cacheInMemory;
	}

	boolean isCacheOnDisc() {
		return cacheOnDisc;
	}

	public static class Builder {
		private boolean cacheInMemory = false;
		private boolean cacheOnDisc = false;

		public Builder() {
		}

		/** Keeps the decoded bitmap in the memory cache. */
		public Builder cacheInMemory() {
			cacheInMemory = true;
			return this;
		}

		/** Keeps the downloaded image file in the disc cache. */
		public Builder cacheOnDisc() {
			cacheOnDisc = true;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
