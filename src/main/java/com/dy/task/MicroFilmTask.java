package com.dy.task;

import android.os.Handler;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Fetches a film list on pull-to-refresh. Handler gets arg1 902 on network error, 903 on
 * timeout, and 1004 otherwise with the reply text in obj ("-1" or a JSON array). FriendsFilmTask
 * uses it for a friend's films.
 */
public class MicroFilmTask extends GetTask {
	public MicroFilmTask(Handler myHandler, PullToRefreshListView listView) {
		super(myHandler, listView, 902, 903, 1004);
	}
}
