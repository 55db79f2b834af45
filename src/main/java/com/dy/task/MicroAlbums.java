package com.dy.task;

import android.os.Handler;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Fetches an album list on pull-to-refresh. Handler gets arg1 900 on network error, 901 on
 * timeout, and 1000 otherwise with the reply text in obj ({"message","data"}). FriendsAlbums
 * uses it for a friend's albums.
 */
public class MicroAlbums extends GetTask {
	public MicroAlbums(Handler myHandler, PullToRefreshListView listView) {
		super(myHandler, listView, 900, 901, 1000);
	}
}
