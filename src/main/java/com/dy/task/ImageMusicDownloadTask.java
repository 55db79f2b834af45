package com.dy.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dy.bean.MicroAlbumImages;
import com.dy.common.CS;
import com.dy.dyapp30.MainLeftActivity;
import com.dy.dyapp30.R;

import java.io.File;
import java.util.List;

/**
 * Downloads the images of an album as image0.png, image1.png, ... (in list order) and its music
 * (the URL given to execute, skipped unless it is a web address) as music.mp3, into the album
 * folder SD + WID + albums_firstpath_1 + uid + albums_firstpath_2 + "/" + titleid, on the
 * activity's mProgressDialog. Handler gets arg1 1011 on success and 1012 on failure, with what =
 * position.
 */
public class ImageMusicDownloadTask extends ProgressTask {
	private String folder;
	private List<MicroAlbumImages> list;

	public ImageMusicDownloadTask(MainLeftActivity activity, String uid, String titleid, Handler myHandler,
			List<MicroAlbumImages> list, int position) {
		this(activity, activity.mProgressDialog, uid, titleid, myHandler, list, position);
	}

	protected ImageMusicDownloadTask(Context context, ProgressDialog dialog, String uid, String titleid,
			Handler myHandler, List<MicroAlbumImages> list, int position) {
		super(context, dialog, myHandler, position);
		this.folder = CS.getSDPath(context) + context.getString(R.string.app_building_wedding_id)
				+ CS.albums_firstpath_1 + uid + CS.albums_firstpath_2 + "/" + titleid;
		this.list = list;
	}

	@Override
	protected int transfer(String musicUrl) {
		try {
			File dir = new File(folder);
			dir.mkdirs();
			// A music value that is not a URL is the index of a bundled track, which the player
			// takes only when no music.mp3 is there.
			boolean music = musicUrl != null && musicUrl.startsWith("http");
			int parts = list.size() + (music ? 1 : 0);
			for (int j = 0; j < list.size(); j++) {
				save(list.get(j).getUrl(), new File(dir, "image" + j + ".png"), j, parts);
			}
			if (music) {
				save(musicUrl, new File(dir, "music.mp3"), list.size(), parts);
			} else {
				new File(dir, "music.mp3").delete();
			}
			return 1011;
		} catch (Exception e) {
			Log.v("song", "ImageMusicDownloadTask " + e);
			return 1012;
		}
	}
}
