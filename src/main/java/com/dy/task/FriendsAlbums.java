package com.dy.task;

import android.os.Handler;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A friend's album list: the same request, codes and reply as MicroAlbums.
 */
public class FriendsAlbums extends MicroAlbums {
	public FriendsAlbums(Handler myHandler, PullToRefreshListView listView) {
		super(myHandler, listView);
	}
}
