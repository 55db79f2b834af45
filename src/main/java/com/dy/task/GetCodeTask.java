package com.dy.task;

import android.app.Activity;
import android.os.Handler;

/**
 * Asks the server to send an SMS code to a phone. Handler gets arg1 900 on network error, 901
 * on timeout, and 1001 otherwise with the reply JSONObject in obj (states, message, uid).
 */
public class GetCodeTask extends PostTask {
	public GetCodeTask(Activity activity, Handler myHandler, String param) {
		super(activity, myHandler, param, 900, 901, 1001);
	}
}
