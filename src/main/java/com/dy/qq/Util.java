package com.dy.qq;

import android.app.Activity;
import android.widget.Toast;

/**
 * Helpers for the QQ login listeners.
 */
public class Util {

	/**
	 * Shows a short toast; safe to call from any thread.
	 */
	public static void toastMessage(final Activity activity, final String message) {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The QQ login shows no progress dialog of its own, so there is nothing to close.
	 */
	public static void dismissDialog() {
	}
}
