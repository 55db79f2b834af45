package com.dy.task;

import android.os.Handler;

/**
 * Searches a user by phone. Handler gets arg1 101 on network error, 102 on timeout, and 1000
 * otherwise with the reply text in obj ({"message","data"}).
 */
public class MicroQuanZiSearchTask extends GetTask {
	public MicroQuanZiSearchTask(Handler myHandler) {
		super(myHandler, null, 101, 102, 1000);
	}
}
