// Stand-in for the Tencent QQ SDK (not available here): signs in the account named by the system property qq.openid.
package com.tencent.tauth;

import java.util.Collections;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	/** System property holding the openid of the signed-in account; unset or empty means the user cancels. */
	private static final String PROPERTY_OPENID = "qq.openid";

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Reads qq.openid now and answers on the main thread: onComplete with the JSONObject
	 * {"openid": …}, or onCancel when it is unset.
	 */
	public void loginWithOEM(Activity activity, String scope, final IUiListener listener,
			String registerChannel, String installChannel, String businessId) {
		final String openid = System.getProperty(PROPERTY_OPENID);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openid == null || openid.trim().length() == 0) {
					listener.onCancel();
					return;
				}
				listener.onComplete(new JSONObject(Collections.singletonMap("openid", openid.trim())));
			}
		});
	}
}
