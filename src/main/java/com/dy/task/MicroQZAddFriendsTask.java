package com.dy.task;

import android.app.Activity;
import android.os.Handler;

/**
 * Adds the searched user as a friend. Handler gets arg1 101 on network error, 102 on timeout,
 * and 1000 otherwise with the reply JSONObject in obj (message, and friend when it is "1").
 */
public class MicroQZAddFriendsTask extends PostTask {
	public MicroQZAddFriendsTask(Activity activity, Handler myHandler, String param) {
		super(activity, myHandler, param, 101, 102, 1000);
	}
}
