package com.dy.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CallPhone {
	/**
	 * Opens the dialer with the number filled in; the user places the call, so no CALL_PHONE
	 * permission is needed.
	 */
	public static void callPhone(Activity activity, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
		activity.startActivity(intent);
	}
}
