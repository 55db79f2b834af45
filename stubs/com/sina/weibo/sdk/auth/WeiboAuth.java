// Stand-in for the Sina Weibo SDK (not available here): the app's Weibo settings; nothing is read from them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
