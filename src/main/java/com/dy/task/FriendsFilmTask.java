package com.dy.task;

import android.os.Handler;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A friend's film list: the same request, codes and reply as MicroFilmTask.
 */
public class FriendsFilmTask extends MicroFilmTask {
	public FriendsFilmTask(Handler myHandler, PullToRefreshListView listView) {
		super(myHandler, listView);
	}
}
