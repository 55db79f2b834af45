package com.dy.task;

import android.os.Handler;

import com.dy.bean.MicroAlbumImages;
import com.dy.dyapp30.FriendsAlbumsAndFilms;

import java.util.List;

/**
 * ImageMusicDownloadTask for a friend's album: the files go to the friend's album folder.
 */
public class FriendsImageMusicDownloadTask extends ImageMusicDownloadTask {
	public FriendsImageMusicDownloadTask(FriendsAlbumsAndFilms activity, String friendId, String titleid,
			Handler myHandler, List<MicroAlbumImages> list, int position) {
		super(activity, activity.mProgressDialog, friendId, titleid, myHandler, list, position);
	}
}
