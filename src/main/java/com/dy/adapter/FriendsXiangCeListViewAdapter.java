/*
 * Lists a friend's albums with title and subtitle and, on a row tap, decides whether the album can
 * be opened from local storage. An album marked "1" whose folder holds at least one .png anywhere
 * below it opens LoadingActivity for result with request code 101. Any other case posts a Message
 * with the row in what and 1009 in arg1. getFiles does the folder scan and leaves its result in
 * the list_file field, which it rebuilds on every call.
 */
package com.dy.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.bean.MicroAlbumTitle;
import com.dy.common.CS;
import com.dy.dyapp30.FriendsAlbumsAndFilms;
import com.dy.dyapp30.LoadingActivity;
import com.dy.dyapp30.R;
import com.dy.viewcache.XiangCeListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FriendsXiangCeListViewAdapter extends BaseAdapter {

	/**
	 * After a scan it holds every .png found under the scanned folder, subfolders included; each
	 * getFiles call replaces it.
	 */
	private List<File> list_file;
	private String WID;
	private String UID;
	private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
	private Handler myHandler;
	private FriendsAlbumsAndFilms activity;
	List<MicroAlbumTitle> list_MicroAlbums;

	public FriendsXiangCeListViewAdapter(
			FriendsAlbumsAndFilms activity,
			List<MicroAlbumTitle> list_MicroAlbums,
			Handler myHandler, String WID, String UID) {
		this.activity = activity;
		mInflater = LayoutInflater.from(this.activity);
		this.list_MicroAlbums = list_MicroAlbums;
		this.myHandler = myHandler;
		this.WID = WID;
		this.UID = UID;
	}

	@Override
	public int getCount() {
		return list_MicroAlbums.size();
	}

	@Override
	public Object getItem(int position) {
		return list_MicroAlbums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns how many .png files lie under strPath at any depth. When listing fails, for example
	 * when listFiles returns null for a path that is not a readable directory, the exception is
	 * swallowed: a failing top folder yields 0 and a failing subfolder adds nothing.
	 */
	private int getFiles(String strPath) {
		list_file = new ArrayList<File>();
		try {
			File dir = new File(strPath);
			File[] files = dir.listFiles();
			Log.v("song", "files.length=" + files.length);
			for (int fi = 0; fi < files.length; fi++) {
				if (files[fi].isDirectory()) {
					// The call starts its own list; its pngs join the ones found so far.
					List<File> found = list_file;
					getFiles(files[fi].getAbsolutePath());
					found.addAll(list_file);
					list_file = found;
				} else {
					String strFileName = files[fi].getAbsolutePath();
					// The match is case-sensitive on the whole path, so a name ending in .PNG is
					// not counted.
					if (strFileName.endsWith(".png"))
						list_file.add(files[fi]);
				}
			}
		} catch (Exception e) {

		}
		return list_file.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int ps = position;
		XiangCeListView viewCache_xclv;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.microalbum_item, null);
			viewCache_xclv = new XiangCeListView(convertView);
			convertView.setTag(viewCache_xclv);
		} else {
			viewCache_xclv = (XiangCeListView) convertView.getTag();
		}

		viewCache_xclv.getText_TextView().setText(
				list_MicroAlbums.get(position).getTitle());
		viewCache_xclv.getSText_TextView().setText(
				list_MicroAlbums.get(position).getSmallTitle());

		viewCache_xclv.getRoot().setOnClickListener((new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("song", "---------titleid-----------"
						+ list_MicroAlbums.get(ps).getId());

				// getIsDownLoad must not return null here; only the exact string "1" counts.
				if (list_MicroAlbums.get(ps).getIsDownLoad().equals("1")) {
					// The folder is built from the SD root, WID, albums_firstpath_1, UID,
					// albums_firstpath_2, then "/" and the album id.
					String SDPath = CS.getSDPath(activity) + WID
							+ CS.albums_firstpath_1 + UID
							+ CS.albums_firstpath_2 + "/"
							+ list_MicroAlbums.get(ps).getId();
					// Example: a folder whose one subfolder holds two .png files counts 2 and
					// opens LoadingActivity, while an empty or missing folder counts 0 and sends
					// the 1009 message instead.
					if (getFiles(SDPath) > 0) {
						Intent intent = new Intent(activity,
								LoadingActivity.class);
						// The album id string is parsed to an Integer here, so a non-numeric id
						// throws NumberFormatException inside the click handler.
						intent.putExtra("titleid",
								Integer.valueOf(list_MicroAlbums.get(ps)
										.getId()));
						intent.putExtra("title", list_MicroAlbums.get(ps)
								.getTitle());
						intent.putExtra("stitle", list_MicroAlbums.get(ps)
								.getSmallTitle());
						intent.putExtra("friendid", UID);
						intent.putExtra("intofromfriends", 1);
						activity.startActivityForResult(intent, 101);
					} else {
						Message ms = new Message();
						ms.what = ps;
						Log.v("song", "ms.what=" + ms.what);
						ms.arg1 = 1009;
						myHandler.sendMessage(ms);
					}
				} else {
					Message ms = new Message();
					ms.what = ps;
					Log.v("song", "ms.what=" + ms.what);
					ms.arg1 = 1009;
					myHandler.sendMessage(ms);
				}

			}

		}));

		return convertView;
	}
}
