// Stand-in for the Sina Weibo SDK (not available here): signs in the account named by the system property weibo.uid.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	/** System property holding the numeric uid of the signed-in account; unset or empty means the user cancels. */
	private static final String PROPERTY_UID = "weibo.uid";

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	/**
	 * Reads weibo.uid now and answers on the main thread: onComplete with the uid and a token,
	 * onCancel when it is unset, onWeiboException when it is not a number.
	 */
	public void authorize(final WeiboAuthListener listener) {
		final String uid = System.getProperty(PROPERTY_UID);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (uid == null || uid.trim().length() == 0) {
					listener.onCancel();
					return;
				}
				String id = uid.trim();
				try {
					Long.parseLong(id);
				} catch (NumberFormatException e) {
					listener.onWeiboException(new WeiboException(PROPERTY_UID + " is not a number: " + id));
					return;
				}
				Bundle values = new Bundle();
				values.putString("uid", id);
				values.putString("access_token", "token-" + id);
				listener.onComplete(values);
			}
		});
	}

	/** Sign-in completes without another screen, so there is no activity result to handle. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
