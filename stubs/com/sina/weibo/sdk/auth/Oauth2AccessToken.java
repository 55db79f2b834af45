// Stand-in for the Sina Weibo SDK (not available here): reads the result Bundle that SsoHandler.authorize hands over.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private final String uid;
	private final String token;

	private Oauth2AccessToken(String uid, String token) {
		this.uid = uid;
		this.token = token;
	}

	/** Reads the "uid" and "access_token" that SsoHandler puts in the Bundle. Never null; without them the token is not valid. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		if (values == null) {
			return new Oauth2AccessToken(null, null);
		}
		return new Oauth2AccessToken(values.getString("uid"), values.getString("access_token"));
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid);
	}

	public String getUid() {
		return uid;
	}
}
