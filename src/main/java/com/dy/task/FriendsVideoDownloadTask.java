package com.dy.task;

import android.os.Handler;
import android.util.Log;

import com.dy.common.CS;
import com.dy.dyapp30.FriendsAlbumsAndFilms;

import java.io.File;

/**
 * VideoDownloadTask for a friend's film: saves it as video/video_MV + friendId + filmId + .mp4
 * under the SD path, on the activity's mProgressDialog. Handler gets arg1 1001 on success and 1002
 * on failure, with what = ps.
 */
public class FriendsVideoDownloadTask extends ProgressTask {
	private String name;

	public FriendsVideoDownloadTask(FriendsAlbumsAndFilms activity, String friendId, String filmId,
			Handler myHandler, int ps) {
		super(activity, activity.mProgressDialog, myHandler, ps);
		this.name = "video_MV" + friendId + filmId + ".mp4";
	}

	@Override
	protected int transfer(String url) {
		try {
			File dir = new File(CS.getSDPath(context) + "video/");
			dir.mkdirs();
			save(url, new File(dir, name), 0, 1);
			return 1001;
		} catch (Exception e) {
			Log.v("song", "FriendsVideoDownloadTask " + e);
			return 1002;
		}
	}
}
