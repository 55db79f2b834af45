package com.dy.task;

import android.app.Activity;
import android.os.Handler;

/**
 * Posts the login form (phone and password, or a QQ / Weibo id). Handler gets arg1 3013 on
 * network error, 3014 on timeout, and 3005 otherwise with the reply JSONObject in obj (keys "1",
 * "2" and "3").
 */
public class LoginTask extends PostTask {
	public LoginTask(Activity activity, Handler myHandler, String param) {
		super(activity, myHandler, param, 3013, 3014, 3005);
	}
}
