package com.dy.task;

import android.app.Activity;
import android.os.Handler;

/**
 * Posts a new album or film name. Handler gets arg1 101 on network error, 102 on timeout, and
 * 1000 otherwise with the reply JSONObject in obj (message).
 */
public class NameSetTask extends PostTask {
	public NameSetTask(Activity activity, Handler myHandler, String param) {
		super(activity, myHandler, param, 101, 102, 1000);
	}
}
