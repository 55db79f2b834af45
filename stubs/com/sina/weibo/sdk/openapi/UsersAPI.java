// Stand-in for the Sina Weibo SDK (not available here): answers a small user JSON built from the uid, without network.
package com.sina.weibo.sdk.openapi;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
	}

	/** Posts {"id":"<uid>","idstr":"<uid>","screen_name":"微博用户<uid>"} to listener.onComplete on the main thread. */
	public void show(long uid, final RequestListener listener) {
		String id = String.valueOf(uid);
		Map<String, String> user = new LinkedHashMap<String, String>();
		user.put("id", id);
		user.put("idstr", id);
		user.put("screen_name", "微博用户" + id);
		final String response = new JSONObject(user).toString();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
