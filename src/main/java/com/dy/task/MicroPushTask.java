package com.dy.task;

import android.os.Handler;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Fetches the message list on pull-to-refresh. Handler gets arg1 904 on network error, 905 on
 * timeout, and 1005 otherwise with the reply text in obj ("-1" or a JSON array).
 */
public class MicroPushTask extends GetTask {
	public MicroPushTask(Handler myHandler, PullToRefreshListView listView) {
		super(myHandler, listView, 904, 905, 1005);
	}
}
