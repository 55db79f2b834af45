package com.dy.task;

import android.app.Activity;
import android.os.Handler;

/**
 * Deletes a friend. The friend id is in the URL, so the body is empty. Handler gets arg1 101 on
 * network error, 102 on timeout, and 1000 otherwise with the reply JSONObject in obj (message).
 */
public class MicroDeleteFriendsTask extends PostTask {
	public MicroDeleteFriendsTask(Activity activity, Handler myHandler) {
		super(activity, myHandler, "", 101, 102, 1000);
	}
}
