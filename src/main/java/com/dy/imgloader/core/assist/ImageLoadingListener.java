/*
 * Callbacks for a load starting, failing with a reason, being cancelled or completing.
 */
package com.dy.imgloader.core.assist;

import android.graphics.Bitmap;

public interface ImageLoadingListener {

	void onLoadingStarted();

	void onLoadingFailed(FailReason failReason);

	void onLoadingCancelled();

	void onLoadingComplete(Bitmap loadedImage);
}
