/*
 * Shows one friend's albums or films in a pull-to-refresh list. Each tab first loads rows from
 * local per-friend tables; a pull fetches fresh rows from the server. Background tasks post
 * results to one Handler, keyed on msg.arg1. The Handler parses the JSON, brings the local tables
 * in line with the reply, and rebuilds the list adapter. Tapping an album fetches its image list,
 * stores it, downloads its images and music, marks it downloaded and opens LoadingActivity.
 * Tapping a film plays a complete local copy, or downloads it first, asking before doing so when
 * not on Wi-Fi.
 */
package com.dy.dyapp30;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.adapter.FriendsFilmListViewAdapter;
import com.dy.adapter.FriendsXiangCeListViewAdapter;
import com.dy.bean.MicroAlbumImages;
import com.dy.bean.MicroAlbumTitle;
import com.dy.bean.MicroFilm;
import com.dy.common.CS;
import com.dy.common.NetworkDetector;
import com.dy.db.MicroAlbumsDB;
import com.dy.db.MicroAlbumsImagesDB;
import com.dy.db.MicroFilmsDB;
import com.dy.task.FriendsAlbums;
import com.dy.task.FriendsFilmTask;
import com.dy.task.FriendsImageMusicDownloadTask;
import com.dy.task.FriendsVideoDownloadTask;
import com.dy.task.MicroAlbums_Image;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsAlbumsAndFilms extends Activity {

	private FriendsFilmListViewAdapter adapter_film;

	private PullToRefreshListView listview;

	private TextView txt_xiangce, txt_film;
	private ImageView img_xiangce, img_film;

	private String friendId;

	/**
	 * Album rows currently shown. Replaced as a whole from the database or from a server reply;
	 * its indexes are the row numbers carried in msg.what.
	 */
	private List<MicroAlbumTitle> list_mat;
	/**
	 * Used only by getItemFromDB_XIANGCE. maldb_xiangce is the separate instance the Handler opens
	 * and closes.
	 */
	private MicroAlbumsDB madb;
	private int position;

	private FriendsXiangCeListViewAdapter adapter_xiangce;
	private MicroAlbumsDB maldb_xiangce;

	private String titleid;
	private MicroAlbumsImagesDB imageDB;

	/**
	 * Film rows currently shown; STARTLOADFILE and DOWNLOADFILM_SUCESS carry an index into this
	 * list in msg.what.
	 */
	private List<MicroFilm> list_mf;
	/**
	 * Created lazily for each use and set back to null after closing, so the next use builds a
	 * fresh instance.
	 */
	private MicroFilmsDB mfdb;
	/**
	 * Built in onCreate; initAsyncTask hangs a cancel listener on it for the download it starts.
	 */
	public ProgressDialog mProgressDialog;

	/**
	 * Base server address read from resources; request paths such as newapi/friendTitle.php are
	 * appended to it.
	 */
	private String SERVERURL;
	private String WID;

	private TextView title;
	private String title_str;
	private FriendsAlbums fa_task;
	private MicroAlbums_Image mia_i_task;
	private FriendsFilmTask ff_task;
	private FriendsImageMusicDownloadTask task_downloadimagemusic;

	// ---------------------code---------------
	private final int GETJSON_ALBUM = 1000;
	/**
	 * Message kinds travel in msg.arg1, not msg.what, because several kinds use msg.what for a row
	 * index. Albums use 1000 for a reply, 900 for a connection error and 901 for a timeout.
	 */
	private final int CONNECTINERROR_album = 900;
	private final int CONNECTTIMEOUT_album = 901;

	private final int GETJSON_FILM = 1004;
	private final int CONNECTINERROR_FILM = 902;
	private final int CONNECTTIMEOUT_FILM = 903;

	/**
	 * Image-list request of one album: 1009 starts it from a tap, 1010 is the reply, and 910 and
	 * 911 are its failures.
	 */
	private final int GETIMAGE_XIANGCEDB = 1009;
	private final int ConnectInError_image = 910;
	private final int ConnectTimeOut_image = 911;

	private final int GETJSON_MICROALBUMS_IMAGES = 1010;
	/**
	 * A film row was tapped; msg.what holds its index in list_mf.
	 */
	private final int STARTLOADFILE = 1003;

	private List<MicroAlbumImages> list_maimage;
	/**
	 * Selected tab: 0 for albums, 1 for films. The refresh listener uses it to choose the
	 * endpoint, and the tab handlers use it to skip reloading the tab already shown.
	 */
	private int id = 0;
	private final int DOWNLOADIMAGE_SUCESS = 1011;
	private final int DOWNLOADIMAGE_FAILED = 1012;
	private final int DOWNLOADFILM_SUCESS = 1001;
	private final int DOWNLOADFILM_FAILED = 1002;
	private FriendsVideoDownloadTask downloadTask;

	// -----------get msg-------------------
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		// Handler is created on the thread that builds the activity, the main thread, so every
		// branch may touch views and start activities directly.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.arg1) {

			// Images and music of the selected album are downloaded. The album is stored as
			// downloaded ("1") and LoadingActivity opens with request code 101, whose result
			// reloads the album list from the database.
			case DOWNLOADIMAGE_SUCESS:
				if (mia_i_task != null) {
					mia_i_task.cancel(true);
					mia_i_task = null;
				}
				Toast.makeText(FriendsAlbumsAndFilms.this, "下载成功", Toast.LENGTH_SHORT).show();
				if (task_downloadimagemusic != null) {
					task_downloadimagemusic.cancel(true);
					task_downloadimagemusic = null;
				}
				if (maldb_xiangce == null) {
					maldb_xiangce = new MicroAlbumsDB(friendId);
				}
				maldb_xiangce.openDB(FriendsAlbumsAndFilms.this);
				// position still names the album chosen in GETIMAGE_XIANGCEDB, because the
				// download result itself carries no row.
				maldb_xiangce.updateDB_isdownload(friendId, list_mat.get(position).getId(),
						"1");
				maldb_xiangce.closeDB();
				maldb_xiangce = null;
				Intent intent = new Intent(FriendsAlbumsAndFilms.this,
						LoadingActivity.class);
				// The album id is passed as an Integer, so Integer.valueOf throws
				// NumberFormatException for an id that is not a decimal number.
				intent.putExtra("titleid", Integer.valueOf(list_mat.get(position)
						.getId()));
				intent.putExtra("title", list_mat.get(position).getTitle());
				intent.putExtra("stitle", list_mat.get(position).getSmallTitle());
				intent.putExtra("friendid", friendId);
				intent.putExtra("intofromfriends", 1);
				startActivityForResult(intent, 101);
				break;
			case DOWNLOADIMAGE_FAILED:
				Toast.makeText(FriendsAlbumsAndFilms.this, "下载失败", Toast.LENGTH_SHORT).show();
				if (task_downloadimagemusic != null) {
					task_downloadimagemusic.cancel(true);
					task_downloadimagemusic = null;
				}
				if (mia_i_task != null) {
					mia_i_task.cancel(true);
					mia_i_task = null;
				}
				break;
			// Album list reply. The reply's "message" field chooses the branch: 1 carries data, 2
			// means none and falls back to stored rows, and any other value changes nothing.
			case GETJSON_ALBUM:
				if (fa_task != null) {
					fa_task.cancel(true);
					fa_task = null;
				}
				JSONObject obj;
				try {
					// ----------------解析服务器获取的json值---------------
					Log.v("song", "String.valueOf(msg.obj)==" + msg.obj);
					obj = new JSONObject(String.valueOf(msg.obj));
					int message = Integer.valueOf(obj.getString("message"));
					Log.v("song", "Message=" + message);

					switch (message) {
					case 1:
						// ----------------如果有数据则添加到list_mat中---------------
						if (maldb_xiangce == null) {
							maldb_xiangce = new MicroAlbumsDB(friendId);
						}
						maldb_xiangce.openDB(FriendsAlbumsAndFilms.this);

						list_mat = null;
						list_mat = new ArrayList<MicroAlbumTitle>();
						JSONArray jsonObjs = obj.getJSONArray("data");
						for (int i = 0; i < jsonObjs.length(); i++) {
							JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
							MicroAlbumTitle mat = new MicroAlbumTitle();
							mat.setId(jsonObj.getString("wedding_titleId"));
							// The server sends "0" for an absent value, and it is stored as an
							// empty string.
							if (!jsonObj.getString("wedding_inc").equals("0")
									&& jsonObj.getString("wedding_inc") != null) {
								mat.setPhotourl(jsonObj.getString("wedding_inc"));
							} else {
								mat.setPhotourl("");
							}
							if (!jsonObj.getString("wedding_title").equals("0")
									&& jsonObj.getString("wedding_title") != null) {
								mat.setTitle(jsonObj.getString("wedding_title"));
							} else {
								mat.setTitle("");
							}
							if (!jsonObj.getString("wedding_nodeTitle").equals("0")
									&& jsonObj.getString("wedding_nodeTitle") != null) {
								mat.setSmallTitle(jsonObj.getString("wedding_nodeTitle"));
							} else {
								mat.setSmallTitle("");
							}
							if (!jsonObj.getString("wedding_music").equals("0")
									&& jsonObj.getString("wedding_music") != null) {
								mat.setMusicUrl(jsonObj.getString("wedding_music"));
							} else {
								mat.setMusicUrl("");
							}
							if (!jsonObj.getString("wedding_musicSize").equals("0")
									&& jsonObj.getString("wedding_musicSize") != null) {
								mat.setMusicSize(jsonObj.getString("wedding_musicSize"));
							} else {
								mat.setMusicSize("");
							}
							// New albums start as not downloaded. For an album already stored, the
							// flag is replaced below by column 8 of its stored row, read from the
							// cursor taken before the update, so a refresh keeps the local
							// download state.
							mat.setIsDownLoad("0");
							mat.setYinsi("0");
							Log.v("song", "mat.getMusicSize()=" + mat.getMusicSize());
							list_mat.add(mat);
							// queryDB_ID fills maldb_xiangce.cursor with the stored row for this
							// id, if any; moveToFirst is needed before reading it.
							maldb_xiangce.queryDB_ID(mat.getId());
							maldb_xiangce.cursor.moveToFirst();
							Log.v("song", "maldb_xiangce.cursor.getCount()="
									+ maldb_xiangce.cursor.getCount());
							if (maldb_xiangce.cursor.getCount() > 0) {
								maldb_xiangce.updateDB_all(friendId, mat.getId(),
										mat.getPhotourl(), mat.getTitle(),
										mat.getSmallTitle(), mat.getMusicUrl(),
										mat.getMusicSize(), mat.getYinsi());
								mat.setIsDownLoad(maldb_xiangce.cursor.getString(8));
							} else {
								maldb_xiangce.insertData(mat.getId(), mat.getPhotourl(),
										mat.getTitle(), mat.getSmallTitle(),
										mat.getMusicUrl(), mat.getMusicSize(),
										mat.getIsDownLoad(), mat.getYinsi());
							}
							maldb_xiangce.closeCursor();

						}
						// remove albums that are no longer on the server
						maldb_xiangce.queryDB();
						maldb_xiangce.cursor.moveToFirst();
						// Column 2 holds the album id. For stored ids A, B and C and a reply of A
						// and C, B's row reaches the last index j=1 with isSame false and is
						// deleted. With an empty reply the inner loop never runs, so nothing is
						// deleted.
						for (int i = 0; i < maldb_xiangce.cursor.getCount(); i++) {
							boolean isSame = false;
							for (int j = 0; j < list_mat.size(); j++) {
								if (maldb_xiangce.cursor.getString(2).equals(
										list_mat.get(j).getId())) {
									isSame = true;
								}
								if (j == list_mat.size() - 1 && !isSame) {
									maldb_xiangce.deletedata_item(maldb_xiangce.cursor
											.getString(2));
								}
							}
							maldb_xiangce.cursor.moveToNext();
						}
						maldb_xiangce.closeCursor();
						maldb_xiangce.closeDB();
						// ----------initianization listview-----------
						adapter_xiangce = new FriendsXiangCeListViewAdapter(
								FriendsAlbumsAndFilms.this, list_mat, myHandler, WID,
								friendId);
						// The adapter gets myHandler so that taps on its rows come back as
						// GETIMAGE_XIANGCEDB messages.
						listview.setAdapter(adapter_xiangce);

						break;
					case 2:
						// ---------------如果没有数据，从数据库中取数据----------------------------------
						getItemFromDB_XIANGCE();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					Log.v("song", "json exception" + e.getMessage());
				} catch (Exception e) {
					Log.v("song", "other exception=" + e.getMessage());
				} finally {
					// A reply that stops partway leaves no album database or cursor open.
					if (maldb_xiangce != null) {
						maldb_xiangce.closeCursor();
						maldb_xiangce.closeDB();
					}
				}
				break;
			// Connection error on the album list: the task is dropped, the shared CS flags are
			// reset, and the stored albums are shown instead.
			case CONNECTINERROR_album:
				if (fa_task != null) {
					fa_task.cancel(true);
					fa_task = null;
				}
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				Toast.makeText(FriendsAlbumsAndFilms.this,
						getString(R.string.connectinerror), Toast.LENGTH_SHORT).show();
				getItemFromDB_XIANGCE();

				break;
			case CONNECTTIMEOUT_album:
				if (fa_task != null) {
					fa_task.cancel(true);
					fa_task = null;
				}
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				Toast.makeText(FriendsAlbumsAndFilms.this,
						getString(R.string.connecttimeout), Toast.LENGTH_SHORT).show();
				getItemFromDB_XIANGCE();

				break;
			// Film failures mirror the album ones, but fall back to the stored films.
			case CONNECTINERROR_FILM:
				if (ff_task != null) {
					ff_task.cancel(true);
					ff_task = null;
				}
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				Toast.makeText(FriendsAlbumsAndFilms.this,
						getString(R.string.connectinerror), Toast.LENGTH_SHORT).show();
				getItemFromDB_FILMS();

				break;
			case CONNECTTIMEOUT_FILM:
				if (ff_task != null) {
					ff_task.cancel(true);
					ff_task = null;
				}
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				Toast.makeText(FriendsAlbumsAndFilms.this,
						getString(R.string.connecttimeout), Toast.LENGTH_SHORT).show();
				getItemFromDB_FILMS();

				break;

			// Reply with the image list of the album chosen in GETIMAGE_XIANGCEDB; its rows are
			// stored under friendId and titleid.
			case GETJSON_MICROALBUMS_IMAGES:
				Log.v("song",
						"===============GETJSON_MICROALBUMS_IMAGES===================="); // 获取单个相册中的图片链接

				try {
					Log.v("song", "String.valueOf(msg.obj)==" + msg.obj);
					obj = new JSONObject(String.valueOf(msg.obj));
					int message = Integer.valueOf(obj.getString("message"));
					Log.v("song", "Message=" + message);

					switch (message) {
					case 1:
						// ----------------如果有数据则添加到list_maimage中---------------
						imageDB = null;
						imageDB = new MicroAlbumsImagesDB(friendId, titleid);
						imageDB.openDB(FriendsAlbumsAndFilms.this);
						list_maimage = null;
						list_maimage = new ArrayList<MicroAlbumImages>();
						// Each element of "img" gives one image URL and size. Every element is
						// inserted into the image table as read.
						JSONArray jsonObjs = obj.getJSONArray("img");
						for (int i = 0; i < jsonObjs.length(); i++) {
							JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
							MicroAlbumImages mi = new MicroAlbumImages();
							mi.setUrl(jsonObj.getString("weeding_images"));
							mi.setSize(jsonObj.getString("wedding_size"));
							list_maimage.add(mi);
							imageDB.insertData(mi.getUrl(), mi.getSize());
						}
						imageDB.closeDB();
						Log.v("song", "list_maimage.size()=" + list_maimage.size());
						// At most one image and music download runs at a time. Images go in
						// through the constructor, and the selected album's music URL is the
						// single execute argument.
						if (task_downloadimagemusic == null) {
							task_downloadimagemusic = new FriendsImageMusicDownloadTask(
									FriendsAlbumsAndFilms.this, friendId, titleid,
									myHandler, list_maimage, position);
							task_downloadimagemusic.execute(new String[] { list_mat
									.get(position).getMusicUrl() });
						}

						break;
					case 2:// 没数据
						// Clearing mia_i_task lets a later tap start a new image request.
						if (mia_i_task != null) {
							mia_i_task.cancel(true);
							mia_i_task = null;
						}
						Toast.makeText(FriendsAlbumsAndFilms.this,
								getResources().getString(R.string.nodate), Toast.LENGTH_SHORT).show();
						break;
					default:
						mia_i_task = null;
						break;
					}

				} catch (Exception e) {
					Log.v("song", e.getMessage());
					// A reply that does not parse ends the request and leaves no image database open.
					if (imageDB != null) {
						imageDB.closeDB();
					}
					mia_i_task = null;
				}

				break;
			// Image-list failures have no stored fallback. They clear the request so the user can
			// tap again.
			case ConnectInError_image:
				if (mia_i_task != null) {
					mia_i_task.cancel(true);
					mia_i_task = null;
				}
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				Toast.makeText(FriendsAlbumsAndFilms.this,
						getString(R.string.connectinerror), Toast.LENGTH_SHORT).show();

				break;
			case ConnectTimeOut_image:
				if (mia_i_task != null) {
					mia_i_task.cancel(true);
					mia_i_task = null;
				}
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				Toast.makeText(FriendsAlbumsAndFilms.this,
						getString(R.string.connecttimeout), Toast.LENGTH_SHORT).show();

				break;

			case GETIMAGE_XIANGCEDB:

				if (list_mat != null) {
					Log.v("song", "msg.what=" + msg.what);
					Log.v("song", "===============GETIMAGE_XIANGCEDB====================");
					// msg.what is the tapped row in list_mat. Both titleid and position are kept
					// because the image-list reply and the later download-finished message read
					// them rather than the message, so they are set only when a request starts.
					Log.v("song", "title=" + list_mat.get(msg.what).getTitle());

					// mia_i_task stays set until a download result, an error or an empty reply
					// clears it, so taps during a running request or download are ignored.
					if (mia_i_task == null) {
						titleid = list_mat.get(msg.what).getId();
						position = msg.what;
						Log.v("song", "titleid=" + titleid);
						// The query string goes to the task's constructor and the endpoint URL to
						// execute. For friend 5 and album 9 the query is "uid=5&titleId=9".
						mia_i_task = new MicroAlbums_Image(FriendsAlbumsAndFilms.this,
								myHandler, "uid=" + friendId + "&titleId="
										+ list_mat.get(msg.what).getId());
						mia_i_task
								.execute(new String[] { SERVERURL + "newapi/titleImg.php?" });
						Log.v("song", SERVERURL + "newapi/titleImg.php?");
					}

				}
				break;
			// Film list reply: a bare JSON array, or the text -1, which leaves the list and the
			// tables as they were.
			case GETJSON_FILM:
				if (ff_task != null) {
					ff_task.cancel(true);
					ff_task = null;
				}
				Log.v("song", "---------GET VIDEO---------");
				Log.v("song", "String.valueOf(msg.obj)=" + msg.obj);
				Log.v("song",
						"String.valueOf(msg.obj)="
								+ String.valueOf(msg.obj).trim().equals("-1"));

				if (!String.valueOf(msg.obj).trim().equals("-1")) {
					list_mf = null;
					list_mf = new ArrayList<MicroFilm>();

					if (mfdb == null) {
						mfdb = new MicroFilmsDB(friendId);
					}
					mfdb.openDB(FriendsAlbumsAndFilms.this);
					// If parsing stops partway, list_mf holds only the rows read so far and parsed
					// stays false, so the removal loop below deletes nothing.
					boolean parsed = false;
					try {
						// ----------------解析服务器获取的json值---------------
						JSONArray jsonObjs = new JSONArray(String.valueOf(msg.obj));
						for (int i = 0; i < jsonObjs.length(); i++) {
							JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
							MicroFilm msm_video = new MicroFilm();
							msm_video.setId(jsonObj.getString("weeding_uvid"));
							msm_video.setTitle(jsonObj.getString("wedding_title"));
							msm_video.setUrl(jsonObj.getString("weeding_view"));
							msm_video.setState(jsonObj.getString("wedding_status"));
							msm_video.setChange("0");
							msm_video.setDate(jsonObj.getString("wedding_time"));
							msm_video.setSize(Integer.valueOf(jsonObj
									.getString("wedding_size")));
							msm_video.setYinsi("0");

							// Change "1" marks a film that needs downloading. That covers new
							// films, and stored films whose status (column 5) differs from the
							// reply's. A stored film with the same status keeps "0".
							mfdb.queryDB_id(msm_video.getId());
							mfdb.cursor.moveToFirst();
							if (mfdb.cursor != null && mfdb.cursor.getCount() > 0) {
								if (!mfdb.cursor.getString(5).equals(msm_video.getState())) {
									mfdb.updateDB_all(msm_video.getId(),
											msm_video.getTitle(), msm_video.getUrl(),
											msm_video.getDate(), "1",
											msm_video.getSize(), msm_video.getYinsi());
									msm_video.setChange("1");
								}

							} else {
								mfdb.insertData(msm_video.getId(),
										msm_video.getTitle(), msm_video.getUrl(),
										msm_video.getState(), "1", msm_video.getDate(),
										msm_video.getSize(), msm_video.getYinsi());
								msm_video.setChange("1");
							}
							mfdb.closeCursor();
							list_mf.add(msm_video);
						}
						parsed = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// remove films that are no longer on the server, once the whole reply is read
					mfdb.queryDB();
					mfdb.cursor.moveToFirst();
					// Column 2 holds the film id. A stored id missing from the reply is deleted
					// when the inner loop reaches the last entry without a match.
					for (int i = 0; parsed && i < mfdb.cursor.getCount(); i++) {
						boolean isSame = false;
						for (int j = 0; j < list_mf.size(); j++) {
							if (mfdb.cursor.getString(2).equals(list_mf.get(j).getId())) {
								isSame = true;
							}
							if (j == list_mf.size() - 1 && !isSame) {
								mfdb.deletedata(mfdb.cursor.getString(2));
							}
						}
						mfdb.cursor.moveToNext();
					}
					mfdb.closeCursor();
					mfdb.closeDB();
					if (mfdb != null) {
						mfdb = null;
					}
					adapter_film = new FriendsFilmListViewAdapter(
							FriendsAlbumsAndFilms.this, myHandler, list_mf);
					listview.setAdapter(adapter_film);
				}

				break;
			// msg.what is the downloaded film's row. Its change flag is cleared before it plays, so
			// the next tap plays the local file.
			case DOWNLOADFILM_SUCESS:
				if (downloadTask != null) {
					downloadTask.cancel(true);
					downloadTask = null;
				}
				// msg.what is the index the download task was built with in initAsyncTask.
				list_mf.get(msg.what).setChange("0");
				if (mfdb == null) {
					mfdb = new MicroFilmsDB(friendId);
				}
				mfdb.openDB(FriendsAlbumsAndFilms.this);
				// The new change value "0" is written to the table as well, so the film also plays
				// locally after a reload from the database.
				mfdb.updateDB_state(list_mf.get(msg.what).getState(), "0",
						list_mf.get(msg.what).getId());
				mfdb.closeDB();
				mfdb = null;
				playVideo(list_mf.get(msg.what).getId(), msg.what);
				break;
			case DOWNLOADFILM_FAILED:
				if (downloadTask != null) {
					downloadTask.cancel(true);
					downloadTask = null;
				}
				Toast.makeText(FriendsAlbumsAndFilms.this, "加载失败，请重试！", Toast.LENGTH_LONG).show();
				break;
			case STARTLOADFILE:
				Log.v("song", "msg.what=" + msg.what);
				// Decides between playing and downloading the tapped film.
				downloadFile(msg.what);
				break;

			default:
				break;
			}
		}
	};

	// -------------下载视频视频
	// -----videodownload---------

	@Override
	protected void onDestroy() {
		// Cancels every running task so none of them reports to a destroyed activity.
		super.onDestroy();
		unTask();
	}

	/**
	 * Cancels each task that is set and clears its field. Called from onDestroy and from the
	 * progress dialog's cancel button.
	 */
	private void unTask() {
		if (fa_task != null) {
			fa_task.cancel(true);
			fa_task = null;
		}
		if (ff_task != null) {
			ff_task.cancel(true);
			ff_task = null;
		}
		if (mia_i_task != null) {
			mia_i_task.cancel(true);
			mia_i_task = null;
		}
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		if (task_downloadimagemusic != null) {
			task_downloadimagemusic.cancel(true);
			task_downloadimagemusic = null;
		}
	}

	/**
	 * Does nothing while the film list is empty. A film flagged "1" is downloaded at once on
	 * Wi-Fi, or after the user agrees otherwise. Any other film goes to playVideo, which checks
	 * the local copy.
	 */
	private void downloadFile(int ps) {
		
		if (list_mf.size() != 0) {

			Log.v("song", "list_MicroFilms.get(ps).getChange()="
					+ list_mf.get(ps).getChange());

			if (list_mf.get(ps).getChange().equals("1")) {
				if (isWIFI()) {
					// 开始下载视频
					initAsyncTask(ps);
				} else {
					showWifi(this,ps);
				}
			} else {

				playVideo(list_mf.get(ps).getId(), ps);
			}
		}

	}

	/**
	 * The local copy is named from friendId followed by the film id: friend 12 and film 7 give
	 * video/video_MV127.mp4 under the SD path. It plays only when complete; otherwise it is
	 * fetched again.
	 */
	private void playVideo(String id, int ps) {
		String path = CS.getSDPath(this) + "video/video_MV" + friendId + id + ".mp4";

		File file = new File(path);
		try {
			if (file.exists()) {
				// local file smaller than expected size: incomplete download
				if (getFileSize(file) / 1024 < list_mf.get(ps).getSize()) {
					// -----------删除文件--------------
					file.delete();
					if (isWIFI()) {
						// 开始下载
						initAsyncTask(ps);
					} else {
						showWifi(this,ps);
					}
				} else {// ------------本地播放-----------------

					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setDataAndType(Uri.fromFile(file), "video/mp4");
					startActivity(it);
					
				}
			} else {// 文件不存在，联网下载
				if (isWIFI()) {
					// 开始下载
					initAsyncTask(ps);
				} else {
					showWifi(this,ps);
				}
			}
		} catch (Exception e) {
			// No player for the film or no access to its file.
			Toast.makeText(FriendsAlbumsAndFilms.this, "加载失败，请重试！", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Byte count comes from FileInputStream.available on a freshly opened stream. A missing file
	 * is created empty and 0 is returned.
	 */
	private long getFileSize(File file) throws Exception {

		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			size = fis.available();
			fis.close();
		} else {
			file.createNewFile();
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	
	/**
	 * On a network other than Wi-Fi, asks before downloading film row ps. Choosing not to download
	 * starts nothing and only cancels any pending album image request.
	 */
	public void showWifi(final Activity activity,final int ps) {

		// With no network at all, no dialog is shown; CONNECTINERROR_FILM is posted to myHandler
		// instead, which shows the stored films.
		if (!NetworkDetector.detect(activity)) {
			Message ms = new Message();
			ms.arg1 = CONNECTINERROR_FILM;
			myHandler.sendMessage(ms);
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);// 定义Builder
			TextView myMsg = new TextView(activity);
			myMsg.setText(activity.getResources().getString(R.string.notonwifi));// 内容

			myMsg.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
			myMsg.setPadding(0, 20, 0, 20);
			myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
			builder.setView(myMsg);

			builder.setPositiveButton(
					activity.getResources().getString(R.string.download),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 开始下载
							initAsyncTask(ps);

						}
					});
			builder.setNegativeButton(
					activity.getResources().getString(R.string.notdownload),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (mia_i_task != null) {
								mia_i_task.cancel(true);
								mia_i_task = null;
							}
						}
					});
			builder.create().show();
		}
	}

	/**
	 * Starts the download only when CS.isAvailableSpace reports room for the film's size;
	 * otherwise the film is streamed from its URL. The row index ps goes to the task, so its
	 * result message names the row.
	 */
	private void initAsyncTask(int ps) {

		if (CS.isAvailableSpace(this, list_mf.get(ps).getSize())) {
			// 计算完空间大小
			downloadTask = null;
			downloadTask = new FriendsVideoDownloadTask(this, friendId, list_mf.get(ps)
					.getId(), myHandler, ps);
			downloadTask.execute(new String[] { list_mf.get(ps).getUrl() });
			// The listener is replaced on each download and cancels only the task started here.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					downloadTask.cancel(true);
				}
			});
		} else
			playVideoFromServer(list_mf.get(ps).getUrl());
	}

	/**
	 * MIME type comes from the URL's extension, so a URL ending in .mp4 opens as video/mp4 in an
	 * external player.
	 */
	private void playVideoFromServer(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				extension);
		Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
		mediaIntent.setDataAndType(Uri.parse(url), mimeType);
		startActivity(mediaIntent);
	}

	public boolean isWIFI() {
		// ---------------------判断网络---------
		ConnectivityManager conman = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// A device without Wi-Fi has no Wi-Fi network info.
		NetworkInfo networkInfo = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// True only when the Wi-Fi network reports CONNECTED.
		return networkInfo != null && NetworkInfo.State.CONNECTED == networkInfo.getState();
	}

	// --------------下载视频End--------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Opens on the album tab with stored rows only; the server is asked only when the user
		// pulls to refresh.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendsalbumsfilms);
		SERVERURL = getResources().getString(R.string.app_url);
		WID = getResources().getString(R.string.app_building_wedding_id);

		friendId = getIntent().getStringExtra("uid");
		title_str = getIntent().getStringExtra("title");
		Log.v("song", "friendId===============" + friendId);
		Log.v("song", "title_str===============" + title_str);
		title = (TextView) findViewById(R.id.textView1);
		title.setText(title_str);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("下载中,请稍后...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Back cannot dismiss the dialog. Its cancel button makes it cancelable and cancels every
		// running task.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mProgressDialog.setCancelable(true);
				unTask();

			}
		});

		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The tab in id picks the request: the friend's album titles for 0, the friend's
				// films for 1. The reply arrives as GETJSON_ALBUM or GETJSON_FILM.
				switch (id) {
				case 0:
					fa_task = null;
					fa_task = new FriendsAlbums(myHandler, listview);
					fa_task.execute(new String[] { SERVERURL
							+ "newapi/friendTitle.php?uid=" + friendId });
					Log.v("song", SERVERURL + "newapi/friendTitle.php?uid=" + friendId);

					break;
				case 1:
					ff_task = null;
					ff_task = new FriendsFilmTask(myHandler, listview);
					ff_task.execute(new String[] { SERVERURL
							+ "newapi/friendViews.php?uid=" + friendId });
					Log.v("song", SERVERURL + "newapi/friendViews.php?uid=" + friendId);

					break;

				default:
					break;
				}

			}
		});

		img_xiangce = (ImageView) findViewById(R.id.img_xiangce);
		txt_xiangce = (TextView) findViewById(R.id.txt_xiangce);
		img_film = (ImageView) findViewById(R.id.img_film);
		txt_film = (TextView) findViewById(R.id.txt_film);

		img_xiangce.setImageResource(R.drawable.microalbum1);
		txt_xiangce.setTextColor(getResources().getColor(R.color.font_color));
		getItemFromDB_XIANGCE();
	}

	/**
	 * Rebuilds list_mat from every stored album of this friend; columns 2 to 9 map to id, cover,
	 * title, subtitle, music URL, music size, download flag and yinsi. Runs at start, on the album
	 * tab, on album errors, on an empty reply and after LoadingActivity returns.
	 */
	private void getItemFromDB_XIANGCE() {
		if (madb == null) {
			madb = new MicroAlbumsDB(friendId);
		}
		madb.openDB(this);
		madb.queryDB();
		madb.cursor.moveToFirst();
		int length = madb.cursor.getCount();
		list_mat = null;
		list_mat = new ArrayList<MicroAlbumTitle>();
		for (int i = 0; i < length; i++) {
			MicroAlbumTitle mat = new MicroAlbumTitle();
			mat.setId(madb.cursor.getString(2));
			Log.v("song", "mat.getId()=" + mat.getId());
			mat.setPhotourl(madb.cursor.getString(3));
			Log.v("song", "mat.getPhotourl()=" + mat.getPhotourl());
			mat.setTitle(madb.cursor.getString(4));
			Log.v("song", "mat.getTitle()=" + mat.getTitle());
			mat.setSmallTitle(madb.cursor.getString(5));
			Log.v("song", "mat.getSmallTitle()=" + mat.getSmallTitle());
			mat.setMusicUrl(madb.cursor.getString(6));
			Log.v("song", "mat.getMusicUrl()=" + mat.getMusicUrl());
			mat.setMusicSize(madb.cursor.getString(7));
			Log.v("song", "mat.getMusicSize()=" + mat.getMusicSize());
			mat.setIsDownLoad(madb.cursor.getString(8));
			mat.setYinsi(madb.cursor.getString(9));
			list_mat.add(mat);
			madb.cursor.moveToNext();
		}
		madb.closeCursor();
		madb.closeDB();
		if (madb != null) {
			madb = null;
		}

		adapter_xiangce = new FriendsXiangCeListViewAdapter(this, list_mat,
				myHandler, WID, friendId);
		listview.setAdapter(adapter_xiangce);
	}

	/**
	 * Rebuilds list_mf from stored films. The cursor starts before the first row, so moveToNext
	 * comes before each read. Column 6 restores the saved change flag, so films not yet downloaded
	 * stay flagged.
	 */
	private void getItemFromDB_FILMS() {
		list_mf = null;
		list_mf = new ArrayList<MicroFilm>();

		if (mfdb == null) {
			mfdb = new MicroFilmsDB(friendId);
		}
		mfdb.openDB(FriendsAlbumsAndFilms.this);
		mfdb.queryDB();
		for (int i = 0; i < mfdb.cursor.getCount(); i++) {
			mfdb.cursor.moveToNext();
			MicroFilm msm_video = new MicroFilm();

			msm_video.setId(mfdb.cursor.getString(2));
			msm_video.setTitle(mfdb.cursor.getString(3));
			msm_video.setUrl(mfdb.cursor.getString(4));
			msm_video.setState(mfdb.cursor.getString(5));
			msm_video.setChange(mfdb.cursor.getString(6));
			msm_video.setDate(mfdb.cursor.getString(7));
			// Column 8 holds the size in kilobytes as text, which playVideo compares against the
			// file length.
			msm_video.setSize(Integer.valueOf(mfdb.cursor.getString(8)));
			msm_video.setYinsi(mfdb.cursor.getString(9));

			list_mf.add(msm_video);
		}
		mfdb.closeCursor();
		mfdb.closeDB();
		if (mfdb != null) {
			mfdb = null;
		}
		adapter_film = new FriendsFilmListViewAdapter(FriendsAlbumsAndFilms.this,
				myHandler, list_mf);
		listview.setAdapter(adapter_film);
	}

	public void onxiangce(View v) {
		// Tapping the tab already shown does nothing; switching shows stored albums without
		// contacting the server.
		if (id != 0) {
			id = 0;
			img_xiangce.setImageResource(R.drawable.microalbum1);
			txt_xiangce.setTextColor(getResources().getColor(R.color.font_color));
			img_film.setImageResource(R.drawable.microfilm0);
			txt_film.setTextColor(getResources().getColor(R.color.gray));
			getItemFromDB_XIANGCE();
		}

	}

	public void onFilm(View v) {
		// Switching to films shows stored rows; a pull fetches new ones.
		if (id != 1) {
			id = 1;
			img_film.setImageResource(R.drawable.microfilm1);
			txt_film.setTextColor(getResources().getColor(R.color.font_color));
			img_xiangce.setImageResource(R.drawable.microalbum0);
			txt_xiangce.setTextColor(getResources().getColor(R.color.gray));
			getItemFromDB_FILMS();
		}
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED for requests 101, 102 or 103 reloads the albums,
		// which picks up the download flag written before LoadingActivity opened.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 101:
				Log.v("song", "----------------101--------------------");
				getItemFromDB_XIANGCE();
				break;
			case 102:
				Log.v("song", "----------------102--------------------");
				getItemFromDB_XIANGCE();
				break;
			case 103:
				Log.v("song", "----------------102--------------------");
				getItemFromDB_XIANGCE();
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
