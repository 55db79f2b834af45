package com.dy.task;

import android.os.Handler;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Fetches the friend list on pull-to-refresh. Handler gets arg1 906 on network error, 907 on
 * timeout, and 1006 otherwise with the reply text in obj ("-1" or a JSON array).
 */
public class MicroQuanZiTask extends GetTask {
	public MicroQuanZiTask(Handler myHandler, PullToRefreshListView listView) {
		super(myHandler, listView, 906, 907, 1006);
	}
}
