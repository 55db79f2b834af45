/*
 * Runs a side panel that shows the user's photo and ID above six switchable tabs: albums, films,
 * push messages, quanzi, settings and games. The album, film, push and quanzi tabs first load from
 * per-user local databases. Pulling to refresh starts a background task that posts its reply to
 * myHandler. The handler parses the reply, syncs the database, rebuilds the adapter and swaps the
 * tab view into addView. Messages are told apart by msg.arg1, while msg.what carries a list
 * position. Each task field stays non-null while its request runs, which blocks a second request
 * of the same kind.
 */
package com.dy.dyapp30;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.TagAliasCallback;

import com.dy.adapter.GameCenterListViewAdapter;
import com.dy.adapter.MicroFilmListViewAdapter;
import com.dy.adapter.MicroPushListViewAdapter;
import com.dy.adapter.MicroQuanZiListViewAdapter;
import com.dy.adapter.MicroXiangCeListViewAdapter;
import com.dy.adapter.SettingCenterListViewAdapter;
import com.dy.bean.MicroAlbumImages;
import com.dy.bean.MicroAlbumTitle;
import com.dy.bean.MicroFilm;
import com.dy.bean.MicroPush;
import com.dy.bean.MicroQuanZi;
import com.dy.common.CS;
import com.dy.common.FileUpLoad;
import com.dy.common.ImageHelper;
import com.dy.common.MMAlert;
import com.dy.common.NetworkDetector;
import com.dy.db.MicroAlbumsDB;
import com.dy.db.MicroAlbumsImagesDB;
import com.dy.db.MicroFilmsDB;
import com.dy.db.MicroPushDB;
import com.dy.db.MicroQuanZiDB;
import com.dy.db.UserDB;
import com.dy.imgloader.core.DisplayImageOptions;
import com.dy.imgloader.core.ImageLoader;
import com.dy.imgloader.core.ImageLoaderConfiguration;
import com.dy.task.ImageMusicDownloadTask;
import com.dy.task.MicroAlbums;
import com.dy.task.MicroAlbums_Image;
import com.dy.task.MicroFilmTask;
import com.dy.task.MicroPushTask;
import com.dy.task.MicroQuanZiTask;
import com.dy.task.VideoDownloadTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives TagAliasCallback results through gotResult. Camera, gallery, crop and add-friends
 * screens are started through getParent(), so their results reach onActivityResult here only by
 * way of that parent.
 */
public class MainLeftActivity extends Activity implements TagAliasCallback {
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. Codes 103, 104, 105
	 * and 1000 are handled there as plain literals.
	 */
	private final int IMAGE_REQUEST_CODE = 0;
	private final int CAMERA_REQUEST_CODE = 1;
	private final int RESULT_REQUEST_CODE = 2;
	
	/**
	 * Error codes posted in msg.arg1. Each album, film, push or quanzi pair cancels its own task,
	 * shows a toast and rebuilds that tab from the local database, so cached rows stay visible
	 * when the network fails.
	 */
	private final int ConnectInError_ALBUMS = 900;
	private final int ConnectTimeOut_ALBUMS = 901;
	private final int ConnectInError_FILMS = 902;
	private final int ConnectTimeOut_FILMS = 903;
	private final int ConnectInError_PUSH = 904;
	private final int ConnectTimeOut_PUSH = 905;
	private final int ConnectInError_QUANZI = 906;
	private final int ConnectTimeOut_QUANZI = 907;
	
	/**
	 * Image-list errors only drop mia_i_task and show a toast; unlike the other pairs they reload
	 * nothing, so the album tab stays as it is.
	 */
	private final int ConnectInError_image = 910;
	private final int ConnectTimeOut_image = 911;
	
	/**
	 * Reply codes posted in msg.arg1 with the reply text in msg.obj. The handler reads the text
	 * with String.valueOf, so a null obj turns into the text "null" and fails to parse.
	 */
	private final int GETJSON_MICROALBUMS = 1000;
	
	/**
	 * Film download codes. For each of these msg.what holds the film's position in
	 * list_MicroFilms, not a message kind.
	 */
	private final int DOWNLOADSUCESS = 1001;
	private final int DOWNLOADFAILED = 1002;
	private final int STARTLOADFILE = 1003 ;
	
	private final int GETJSON_MICROFILMS = 1004;
	
	private final int GETJSON_MICROPUSH = 1005;
	
	private final int GETJSON_MICROQUANZI = 1006;
	
	private final int GETIMAGE_XIANGCEDB = 1009;
	
	private final int GETJSON_MICROALBUMS_IMAGES = 1010;
	
	private final int DOWNLOADIMAGE_SUCESS = 1011;
	private final int DOWNLOADIMAGE_FAILED = 1012;
	
	/**
	 * Profile photo chain: SaveBitmapAndUpdateBitmap saves and uploads the cropped photo. The next
	 * two codes are handed to FileUpLoad as the messages it posts when the upload ends.
	 */
	private final int SaveBitmapAndUpdateBitmap = 3010;
	private final int SaveAndUploadSuccess = 3011;
	private final int SaveAndUploadFailed = 3012;
	
	private final int WEIKAIFANG = 9000;
	
	private final String IMAGE_FILE_NAME = "photo.jpg";
	
	/**
	 * Two game drawables, passed with the game_array titles to the game adapter.
	 */
	private int[] icon = {R.drawable.gameimage1,R.drawable.gameimage2};
	/**
	 * Four flags, and every entry is set back to 1 when request 1000 returns.
	 */
	public int[] set_id = {1,1,1,1};
	
	private String[] title;
	private String[] sTitle;
	private String[] set_str;
	
	/**
	 * Tab currently shown: 1 album, 2 film, 3 push, 4 quanzi, 6 setting, 7 game. Each tab handler
	 * does nothing when its own value is already set.
	 */
	private int view_id = 0;
	private ImageView img_xiangce,img_film,img_push,img_quanzi,img_game,img_setting;
	private TextView txt_xiangce,txt_film,txt_push,txt_quanzi,txt_game,txt_setting;
	
	/**
	 * Container that holds one tab view at a time. Every swap calls removeAllViews before adding
	 * the new view.
	 */
	private LinearLayout addView;
	private View microalbum,microfilm,micropush,microquanzi,setting,game;
	private MicroXiangCeListViewAdapter adapter;
	private MicroFilmListViewAdapter adapter_film;
	private MicroPushListViewAdapter adapter_push;
	private MicroQuanZiListViewAdapter adapter_Quanzi;
	private SettingCenterListViewAdapter adapter_setting;
	private GameCenterListViewAdapter adapter_game;
	private ListView setListView;
	private ListView gameListView;
	private PullToRefreshListView pushListView;
	private PullToRefreshListView quanziListView;
	private PullToRefreshListView xiangce_listview;
	private PullToRefreshListView filmListView;
	
	/**
	 * Each running request has a task field. Null means no request of that kind is in flight. The
	 * refresh listeners start a new task only when the field is null, and the reply and error
	 * cases set it back to null.
	 */
	private VideoDownloadTask downloadTask;
	private MicroAlbums microAlbumsTask;
	private MicroFilmTask microFilmTask;
	private MicroAlbums_Image mia_i_task;
	private MicroPushTask microPushTask;
	private MicroQuanZiTask microQuanziTask;
	private ImageMusicDownloadTask task_downloadimagemusic;
	
	/**
	 * Set up in onCreate. Its button cancels the running download and image tasks.
	 */
	public ProgressDialog mProgressDialog;
	/**
	 * Database helpers built lazily with UID. Each use opens the database, queries it and closes
	 * it again, and most paths then set the field back to null so the next use makes a fresh
	 * helper.
	 */
	private MicroAlbumsDB maldb_xiangce;
	private MicroFilmsDB mfdb_film;
	private MicroPushDB mpdb_push;
	private MicroQuanZiDB mqzdb_quanzi;
	private MicroAlbumsImagesDB imageDB;
	private UserDB userDb;
	
	/**
	 * Lists backing the tab adapters. Positions that arrive in msg.what index into whichever list
	 * is current when the message is handled.
	 */
	private List<MicroAlbumTitle> list_MicroAlbums;
	private List<MicroFilm> list_MicroFilms;
	private List<MicroPush> list_MicroPush;
	private List<MicroQuanZi> list_MicroQuanZi;
	private List<MicroAlbumImages> list_maimage;
	
	/**
	 * Read from R.string.app_building_wedding_id. It is sent with the push request and given to
	 * the album adapter.
	 */
	private String WID;
	
	/**
	 * Album selected by the last GETIMAGE_XIANGCEDB message. titleid, position and the titles are
	 * read later by the image, download and success cases.
	 */
	private String titleid;
	private String title_str;
	private String sTitle_str;
	private int position;
	
	/**
	 * Saved user id, empty when none was stored. It keys every database helper, the photo and
	 * video file names and each request URL.
	 */
	private String UID;
	private String SERVERURL;
	public AlertDialog.Builder builder;
	
	private ImageView photo;
	/**
	 * Shared by the upload chain and getUserPhotoFromUrl. Whichever of the two ran last decides
	 * the bitmap that gets saved and shown.
	 */
	private Bitmap userPhoto;
	private ProgressBar progressBar_UserPhoto;
	private TextView ID;
    private DisplayImageOptions options; 
    private ImageLoader imageLoader;
	
	private boolean isGuanzhu; 
	
	
	/**
	 * Created on the thread that builds the activity, so every case runs on the UI thread and can
	 * touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Dispatch is on arg1, because what is used to carry list positions.
			switch (msg.arg1) {
			// Codes 101 and 102 cancel the push task like the push error pair does, but they do
			// not rebuild the push list from the database.
			case 101:
				if (microPushTask!=null) {
					microPushTask.cancel(true);
					microPushTask = null;
				}
				// Every error case sets canConnectNetWork to false and clears isconnecttimeout in
				// the shared CS flags.
				CS.canConnectNetWork = false;
				CS.isconnecttimeout = false;
				Toast.makeText(MainLeftActivity.this, getString(R.string.connectinerror),Toast.LENGTH_SHORT).show();
				break;
			case 102:
				if (microPushTask!=null) {
					microPushTask.cancel(true);
					microPushTask = null;
				}
				CS.canConnectNetWork = false;
				CS.isconnecttimeout = false;
				Toast.makeText(MainLeftActivity.this,getString(R.string.connecttimeout),Toast.LENGTH_SHORT).show();
				break;
				
			case ConnectInError_ALBUMS:
				if (microAlbumsTask!=null) {
					microAlbumsTask.cancel(true);
					microAlbumsTask = null;
				}
				CS.canConnectNetWork = false;
				CS.isconnecttimeout = false;
				Toast.makeText(MainLeftActivity.this, getString(R.string.connectinerror),Toast.LENGTH_SHORT).show();
				getItemFromDB_XIANGCE();
				break;
			case ConnectTimeOut_ALBUMS:
				if (microAlbumsTask!=null) {
					microAlbumsTask.cancel(true);
					microAlbumsTask = null;
				}
				CS.canConnectNetWork = false;
				CS.isconnecttimeout = false;
				Toast.makeText(MainLeftActivity.this,getString(R.string.connecttimeout),Toast.LENGTH_SHORT).show();
				getItemFromDB_XIANGCE();
				break;
				
			case ConnectInError_FILMS:
				if (microFilmTask!=null) {
					microFilmTask.cancel(true);
					microFilmTask = null;
				}
				CS.canConnectNetWork = false;
				CS.isconnecttimeout = false;
				Toast.makeText(MainLeftActivity.this, getString(R.string.connectinerror),Toast.LENGTH_SHORT).show();
				getItemFromDB_FILMS();
				break;
			case ConnectTimeOut_FILMS:
				if (microFilmTask!=null) {
					microFilmTask.cancel(true);
					microFilmTask = null;
				}
				CS.canConnectNetWork = false;
				CS.isconnecttimeout = false;
				Toast.makeText(MainLeftActivity.this,getString(R.string.connecttimeout),Toast.LENGTH_SHORT).show();
				getItemFromDB_FILMS();
				break;
				
			case ConnectInError_PUSH:
				if (microPushTask!=null) {
					microPushTask.cancel(true);
					microPushTask = null;
				}
				CS.canConnectNetWork = false;
				CS.isconnecttimeout = false;
				Toast.makeText(MainLeftActivity.this, getString(R.string.connectinerror),Toast.LENGTH_SHORT).show();
				getItemDB_PUSH();
				break;
			case ConnectTimeOut_PUSH:
				if (microPushTask!=null) {
					microPushTask.cancel(true);
					microPushTask = null;
				}
				CS.canConnectNetWork = false;
				CS.isconnecttimeout = false;
				Toast.makeText(MainLeftActivity.this,getString(R.string.connecttimeout),Toast.LENGTH_SHORT).show();
				getItemDB_PUSH();
				break;
			case ConnectInError_QUANZI:
				if (microQuanziTask!=null) {
					microQuanziTask.cancel(true);
					microQuanziTask = null;
				}
				CS.canConnectNetWork = false;
				CS.isconnecttimeout = false;
				Toast.makeText(MainLeftActivity.this, getString(R.string.connectinerror),Toast.LENGTH_SHORT).show();
				getItemDB_QUANZI();
				break;
			case ConnectTimeOut_QUANZI:
				if (microQuanziTask!=null) {
					microQuanziTask.cancel(true);
					microQuanziTask = null;
				}
				CS.canConnectNetWork = false;
				CS.isconnecttimeout = false;
				Toast.makeText(MainLeftActivity.this,getString(R.string.connecttimeout),Toast.LENGTH_SHORT).show();
				getItemDB_QUANZI();
				break;
				
			case ConnectInError_image:
				CS.canConnectNetWork = false;
				CS.isconnecttimeout = false;
				if (mia_i_task!=null) {
					mia_i_task.cancel(true);
					mia_i_task = null;
				}
				Toast.makeText(MainLeftActivity.this, getString(R.string.connectinerror),Toast.LENGTH_SHORT).show();
				break;
			case ConnectTimeOut_image:
				CS.canConnectNetWork = false;
				CS.isconnecttimeout = false;
				if (mia_i_task!=null) {
					mia_i_task.cancel(true);
					mia_i_task = null;
				}
				Toast.makeText(MainLeftActivity.this,getString(R.string.connecttimeout),Toast.LENGTH_SHORT).show();
				break;
				
			// The album reply is a JSON object whose "message" value chooses the path: 1 brings
			// data, 2 falls back to the database, and any other value changes nothing. A
			// non-numeric message throws from Integer.valueOf and lands in the generic catch.
			case GETJSON_MICROALBUMS:
				if (microAlbumsTask!=null) {
					microAlbumsTask.cancel(true);
					microAlbumsTask = null;
				}
				try {
					Log.v("MainLeft", "String.valueOf(msg.obj)=="+msg.obj);
					JSONObject obj = new JSONObject(String.valueOf(msg.obj));
					int message = Integer.valueOf(obj.getString("message"));
					Log.v("MainLeft", "Message="+message);
					switch (message) {
					case 1:
						// The helper is kept open for the whole loop, and each album's cursor is
						// closed before the next album is queried.
						if(maldb_xiangce ==null){
							maldb_xiangce = new MicroAlbumsDB(UID);
						}
						maldb_xiangce.openDB(MainLeftActivity.this);
						
						list_MicroAlbums = new ArrayList<MicroAlbumTitle>();
						
						JSONArray jsonObjs = obj.getJSONArray("data");
						for(int i=0;i<jsonObjs.length();i++){
							JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
							MicroAlbumTitle mat = new MicroAlbumTitle();
							mat.setId(jsonObj.getString("wedding_titleId"));
							Log.v("MainLeft", "mat.getId()="+mat.getId());
							// Every optional field uses the same rule: the value "0" is stored as
							// an empty string, and any other value is stored as given.
							if (!jsonObj.getString("wedding_inc").equals("0")&&jsonObj.getString("wedding_inc") != null) {
								mat.setPhotourl(jsonObj.getString("wedding_inc"));
							}
							else {
								mat.setPhotourl("");
							}
							Log.v("MainLeft", "mat.getPhotourl()="+mat.getPhotourl());
							if (!jsonObj.getString("wedding_title").equals("0")&&jsonObj.getString("wedding_title") != null) {
								mat.setTitle(jsonObj.getString("wedding_title"));
							}
							else {
								mat.setTitle("");
							}
							Log.v("MainLeft", "mat.getTitle()="+mat.getTitle());	
							if (!jsonObj.getString("wedding_nodeTitle").equals("0") && jsonObj.getString("wedding_nodeTitle")!=null) {
								mat.setSmallTitle(jsonObj.getString("wedding_nodeTitle"));
							}
							else {
								mat.setSmallTitle("");
							}
							Log.v("MainLeft", "mat.getSmallTitle()="+mat.getSmallTitle());
							if (!jsonObj.getString("wedding_music").equals("0")&&jsonObj.getString("wedding_music")!= null) {
								mat.setMusicUrl(jsonObj.getString("wedding_music"));
							}
							else {
								mat.setMusicUrl("");
							}
							Log.v("MainLeft", "mat.getMusicUrl()="+mat.getMusicUrl());
							if (!jsonObj.getString("wedding_musicSize").equals("0")&&jsonObj.getString("wedding_musicSize") != null) {
								mat.setMusicSize(jsonObj.getString("wedding_musicSize"));
							}
							else {
								mat.setMusicSize("");
							}
							// A new album starts as not downloaded ("0"). For a row that already
							// exists, the flag is taken from column 8 of that row instead, so a
							// download finished earlier survives a refresh.
							mat.setIsDownLoad("0");
							mat.setYinsi(jsonObj.getString("wedding_yinsi"));
							Log.v("MainLeft", "mat.getMusicSize()="+mat.getMusicSize());
							list_MicroAlbums.add(mat);
							
							// Upsert by album id: an existing row gets all its fields updated, and
							// a missing row is inserted.
							maldb_xiangce.queryDB_ID(mat.getId());
							maldb_xiangce.cursor.moveToFirst();
							Log.v("MainLeft", "maldb_xiangce.cursor.getCount()="+maldb_xiangce.cursor.getCount());
							if (maldb_xiangce.cursor.getCount()>0) {
								maldb_xiangce.updateDB_all(UID, mat.getId(), mat.getPhotourl(), mat.getTitle(), mat.getSmallTitle(), mat.getMusicUrl(), mat.getMusicSize(),mat.getYinsi());
								mat.setIsDownLoad(maldb_xiangce.cursor.getString(8));
							}
							else {
								maldb_xiangce.insertData(mat.getId(), mat.getPhotourl(), mat.getTitle(), mat.getSmallTitle(), mat.getMusicUrl(), mat.getMusicSize(),mat.getIsDownLoad(),mat.getYinsi());
							}
							maldb_xiangce.closeCursor();
						}
						
						// Prune pass over the local rows. Each row's id in column 2 is checked
						// against every server album, and the row is deleted when the last index
						// is reached with no match. Example: server ids A and B with local rows A,
						// B and C delete C when i reaches 1. An empty server list never enters the
						// inner loop, so it deletes nothing.
						maldb_xiangce.queryDB();
						maldb_xiangce.cursor.moveToFirst();
						for (int p = 0; p < maldb_xiangce.cursor.getCount(); p++) {
							boolean isSame = false;
							for (int i = 0; i < list_MicroAlbums.size(); i++) {
								if (maldb_xiangce.cursor.getString(2).equals(list_MicroAlbums.get(i).getId())) {
									isSame = true;
								}
								if (i == list_MicroAlbums.size()-1 && !isSame) {
									maldb_xiangce.deletedata_item(maldb_xiangce.cursor.getString(2));
								}
							}
							maldb_xiangce.cursor.moveToNext();
						}
						
						maldb_xiangce.closeCursor();
						maldb_xiangce.closeDB();
						// The adapter is rebuilt on the new list and given myHandler, so taps on
						// its rows can post album messages back here.
						adapter = new MicroXiangCeListViewAdapter(MainLeftActivity.this,list_MicroAlbums,myHandler,UID,WID);
						xiangce_listview.setAdapter(adapter);
						addView.removeAllViews();
						addView.addView(microalbum,0,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
						break;
					case 2:
						getItemFromDB_XIANGCE();
						break;
					}
				} catch (JSONException e) {
					Log.v("MainLeft", "json exception"+e.getMessage());
				}catch(Exception e){
					Log.v("MainLeft", "other exception="+e.getMessage());
				}finally{
					// A reply that stops partway leaves no album database or cursor open.
					if (maldb_xiangce != null) {
						maldb_xiangce.closeCursor();
						maldb_xiangce.closeDB();
					}
				}
				break;
			// Film download finished. Its change flag is cleared in the list and in the database,
			// so the next tap plays the local file instead of downloading again.
			case DOWNLOADSUCESS://1001
				if (downloadTask!=null) {
					downloadTask.cancel(true);
					downloadTask = null;
				}
				
				// msg.what is the film position passed to VideoDownloadTask in initAsyncTask.
				list_MicroFilms.get(msg.what).setChange("0");				
				if(mfdb_film == null)
				{
					mfdb_film = new MicroFilmsDB(UID);
				}
				mfdb_film.openDB(MainLeftActivity.this);
				mfdb_film.updateDB_state(list_MicroFilms.get(msg.what).getState(),"0",list_MicroFilms.get(msg.what).getId());
				mfdb_film.closeDB();
				if(mfdb_film != null)
				{
					mfdb_film = null;
				}
				// playVideo checks the file size again before it plays.
				playVideo(list_MicroFilms.get(msg.what).getId(),msg.what);
				break;
			case DOWNLOADFAILED://1002
				if (downloadTask!=null) {
					downloadTask.cancel(true);
					downloadTask = null;
				}
				Toast.makeText(MainLeftActivity.this,"加载失败，请重试！", Toast.LENGTH_LONG).show();
				break;
			// msg.what is the tapped film's position. downloadFile chooses between downloading and
			// playing.
			case STARTLOADFILE://1003
				Log.v("MainLeft", "msg.what="+msg.what);
				downloadFile(msg.what);
				break;
			case GETJSON_MICROFILMS:
				if (microFilmTask!=null) {
					microFilmTask.cancel(true);
					microFilmTask = null;
				}
				Log.v("MainLeft", "---------GET VIDEO---------");
				Log.v("MainLeft", "String.valueOf(msg.obj)="+String.valueOf(msg.obj));
				Log.v("MainLeft",  "String.valueOf(msg.obj)="+(String.valueOf(msg.obj).trim().equals("-1")));
				
				// A reply of "-1" leaves the film list, the database and the tab exactly as they
				// were.
				if(!String.valueOf(msg.obj).trim().equals("-1"))
				{
					list_MicroFilms = new ArrayList<MicroFilm>();
					
					if(mfdb_film == null)
					{
						mfdb_film = new MicroFilmsDB(UID);
					}
					
					mfdb_film.openDB(MainLeftActivity.this);
					boolean parsed = false;
					try {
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
							msm_video.setSize(Integer.valueOf(jsonObj.getString("wedding_size")));
							msm_video.setYinsi(jsonObj.getString("wedding_yinsi"));
							
							mfdb_film.queryDB_id(msm_video.getId());
							mfdb_film.cursor.moveToFirst();
							// A film counts as changed ("1") when it is new, or when the stored
							// state in column 5 differs from the reply. For example, a stored
							// state "2" and a reply state "3" rewrite the row and set change to
							// "1". A changed film is downloaded again before it plays.
							if(mfdb_film.cursor==null || mfdb_film.cursor.getCount()<=0)
							{
								mfdb_film.insertData(msm_video.getId(), msm_video.getTitle(), msm_video.getUrl(), msm_video.getState(),"1", msm_video.getDate(),msm_video.getSize(),msm_video.getYinsi());
								msm_video.setChange("1");
							}else{
								if (!mfdb_film.cursor.getString(5).equals(msm_video.getState())) {
									mfdb_film.updateDB_all(msm_video.getId(), msm_video.getTitle(), msm_video.getUrl(),msm_video.getDate(), "1", msm_video.getSize(),msm_video.getYinsi());
									msm_video.setChange("1");
								}
							}
							mfdb_film.closeCursor();
							
							// If parsing stops on a JSONException, the films already parsed are
							// kept and shown, and the prune below is skipped.
							list_MicroFilms.add(msm_video);
						
						}
						parsed = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Same prune rule as the albums: local rows not in the server list are
					// removed, and an empty list or a reply not parsed whole removes nothing.
					mfdb_film.queryDB();
					mfdb_film.cursor.moveToFirst();
					for (int p = 0; parsed && p < mfdb_film.cursor.getCount(); p++) {
						boolean isSame = false;
						for (int i = 0; i < list_MicroFilms.size(); i++) {
							if (mfdb_film.cursor.getString(2).equals(list_MicroFilms.get(i).getId())) {
								isSame = true;
							}
							if (i == list_MicroFilms.size()-1 && !isSame) {
								mfdb_film.deletedata(mfdb_film.cursor.getString(2));
							}
						}
						mfdb_film.cursor.moveToNext();
					}
					mfdb_film.closeCursor();
					mfdb_film.closeDB();
					if(mfdb_film != null)
					{
						mfdb_film = null;
					}
					// Only rebinds the adapter. Unlike getItemFromDB_FILMS, it does not put
					// microfilm back into addView.
					getadapter();
				}
				break;
			case GETJSON_MICROPUSH://1005
				Log.v("MainLeft", "---------GET push---------"+msg.obj);
				if (microPushTask!=null) {
					microPushTask.cancel(true);
					microPushTask = null;
				}
				// Push messages are only ever inserted, keyed by wedding_mid. Rows already stored
				// are left unchanged, and local rows missing from the reply are kept.
				if (!String.valueOf(msg.obj).trim().equals("-1")) {
					list_MicroPush = new ArrayList<MicroPush>();
					if (mpdb_push == null) {
						mpdb_push = new MicroPushDB(UID);
					}
					mpdb_push.openDB(MainLeftActivity.this);
					try {
						JSONArray jsonObjs = new JSONArray(String.valueOf(msg.obj));
						for (int i = 0; i < jsonObjs.length(); i++) {
							JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
							MicroPush msm_push = new MicroPush();
							msm_push.setId(jsonObj.getString("wedding_mid"));
							msm_push.setContent(jsonObj.getString("wedding_content"));
							msm_push.setDate(jsonObj.getString("wedding_time"));
							list_MicroPush.add(msm_push);
							
							mpdb_push.queryDB_id(msm_push.getId());
							mpdb_push.cursor.moveToFirst();
							if(mpdb_push.cursor!=null && mpdb_push.cursor.getCount()<1)
							{
								mpdb_push.insertData(msm_push.getId(), msm_push.getContent(), msm_push.getDate());
							}
							mpdb_push.closeCursor();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.v("MainLeft", "------push exception -------------");
					}
					mpdb_push.closeDB();
					if(mpdb_push != null)
					{
						mpdb_push = null;
					}
					adapter_push = new MicroPushListViewAdapter(MainLeftActivity.this,list_MicroPush);
					pushListView.setAdapter(adapter_push);
					addView.removeAllViews();
					addView.addView(micropush,0,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
					
				}
				
				break;
			case GETJSON_MICROQUANZI://1006
				if (microQuanziTask!=null) {
					microQuanziTask.cancel(true);
					microQuanziTask = null;
				}
				Log.v("MainLeft", "msg.obj="+String.valueOf(msg.obj).trim());
				// Friends are upserted by wedding_fid: the name, user id and image URL are
				// replaced on existing rows. Local rows missing from the reply are kept.
				if (!String.valueOf(msg.obj).trim().equals("-1")) {
					list_MicroQuanZi = new ArrayList<MicroQuanZi>();
					if (mqzdb_quanzi == null) {
						mqzdb_quanzi = new MicroQuanZiDB(UID);
					}
					mqzdb_quanzi.openDB(MainLeftActivity.this);
					try {
						JSONArray jsonObjs = new JSONArray(String.valueOf(msg.obj));
						for (int i = 0; i < jsonObjs.length(); i++) {
							JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
							MicroQuanZi ms_friends = new MicroQuanZi();
							ms_friends.setId(jsonObj.getString("wedding_fid"));
							ms_friends.setUserid(jsonObj.getString("wedding_uid"));
							ms_friends.setRemarkName(jsonObj.getString("wedding_fname"));
							ms_friends.setImg_url(jsonObj.getString("img"));
							list_MicroQuanZi.add(ms_friends);
							mqzdb_quanzi.queryDB_id(ms_friends.getId());
							mqzdb_quanzi.cursor.moveToFirst();
							
							if(mqzdb_quanzi.cursor!=null)
							{
								if(mqzdb_quanzi.cursor.getCount()<1)
								{
									mqzdb_quanzi.insertData(ms_friends.getId(), ms_friends.getRemarkName(), ms_friends.getUserid(), ms_friends.getImg_url());
								}else{
									mqzdb_quanzi.updateDB_all(ms_friends.getId(),ms_friends.getRemarkName(),ms_friends.getUserid(),ms_friends.getImg_url());
								}
								
							}
							mqzdb_quanzi.closeCursor();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.v("MainLeft", "------push exception -------------");
					}
					mqzdb_quanzi.closeDB();
					if(mqzdb_quanzi != null)
					{
						mqzdb_quanzi = null;
					}
					// The adapter shares the activity's imageLoader and options, so it loads
					// friend images through the same caches that onCreate and onDestroy clear.
					adapter_Quanzi = new MicroQuanZiListViewAdapter(MainLeftActivity.this,list_MicroQuanZi,imageLoader, options);
					quanziListView.setAdapter(adapter_Quanzi);
					addView.removeAllViews();
					addView.addView(microquanzi,0,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
				}
				break;
			// msg.what is the tapped album's position in list_MicroAlbums. Its id and titles are
			// kept for the later image and download messages, so they are set only when a
			// request starts.
			case GETIMAGE_XIANGCEDB:
				if (list_MicroAlbums!=null) {
					Log.v("MainLeft", "msg.what="+msg.what);
					Log.v("MainLeft", "===============GETIMAGE_XIANGCEDB====================");
					// Only one album image request runs at a time. A tap on another album while
					// mia_i_task is set is ignored.
					if (mia_i_task == null) {
						titleid = list_MicroAlbums.get(msg.what).getId();
						Log.v("MainLeft", "===============GETIMAGE_XIANGCEDB==============titleid======"+titleid);
						position = msg.what;
						title_str = list_MicroAlbums.get(msg.what).getTitle();
						sTitle_str = list_MicroAlbums.get(msg.what).getSmallTitle();
						
						Log.v("MainLeft", "titleid="+titleid);
						mia_i_task = new MicroAlbums_Image(MainLeftActivity.this,myHandler,"uid="+UID+"&titleId="+list_MicroAlbums.get(msg.what).getId());
						mia_i_task.execute(SERVERURL+"newapi/titleImg.php?");
						Log.v("MainLeft", SERVERURL+"newapi/titleImg.php?");
					}
				}
				break;
			case GETJSON_MICROALBUMS_IMAGES:
				Log.v("MainLeft", "===============GETJSON_MICROALBUMS_IMAGES====================");
				try {
					Log.v("MainLeft", "String.valueOf(msg.obj)=="+msg.obj);
					JSONObject obj = new JSONObject(String.valueOf(msg.obj));
					// Image reply codes: 1 brings the image list, 2 means the album has no data,
					// and any other value just ends the request.
					int message = Integer.valueOf(obj.getString("message"));
					Log.v("MainLeft", "Message="+message);
					switch (message) {
					case 1:
						// A fresh MicroAlbumsImagesDB is bound to the album in titleid. Each image
						// in the reply is inserted into it.
						imageDB = new MicroAlbumsImagesDB(UID,titleid);
						imageDB.openDB(MainLeftActivity.this);
						list_maimage = new ArrayList<MicroAlbumImages>();
						JSONArray jsonObjs = obj.getJSONArray("img");
						for(int i=0;i<jsonObjs.length();i++){
							JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
							MicroAlbumImages mi = new MicroAlbumImages();
							mi.setUrl(jsonObj.getString("weeding_images"));
							mi.setSize(jsonObj.getString("wedding_size"));
							list_maimage.add(mi);
							imageDB.insertData(mi.getUrl(), mi.getSize());
						}
						imageDB.closeDB();
						
						Log.v("MainLeft", "list_maimage.size()="+list_maimage.size());
						
						// mia_i_task is not cleared on this path. It stays set until the download
						// ends or the user declines, so further album taps are ignored in the
						// meantime.
						if (isWIFI()) {
							if (task_downloadimagemusic==null) {
								task_downloadimagemusic = new ImageMusicDownloadTask(MainLeftActivity.this, UID, titleid, myHandler,list_maimage,position);
								// The music URL comes from the album at the stored position, which
								// matches titleid because both are set in GETIMAGE_XIANGCEDB.
								task_downloadimagemusic.execute(list_MicroAlbums.get(position).getMusicUrl());
								Log.v("MainLeft", ""+list_MicroAlbums.get(position).getMusicUrl());
							}
						}else {
							showWifi_xiangce(MainLeftActivity.this,position);
						}
						break;
					case 2:
						if (mia_i_task != null) {
							mia_i_task.cancel(true);
							mia_i_task = null;
						}
						Toast.makeText(MainLeftActivity.this, getResources().getString(R.string.nodate),Toast.LENGTH_SHORT).show();
						break;
					default:
						mia_i_task = null;
						break;
					}
				} catch (Exception e) {
					Log.v("MainLeft", e.getMessage());
					// A reply that does not parse ends the request and leaves no image database open.
					if (imageDB != null) {
						imageDB.closeDB();
					}
					mia_i_task = null;
				}
				break;
			// Images and music are done. The album is marked downloaded ("1") in the database,
			// LoadingActivity opens with its id and titles, and this activity finishes.
			case DOWNLOADIMAGE_SUCESS:
				if (mia_i_task != null) {
					mia_i_task.cancel(true);
					mia_i_task = null;
				}
				Toast.makeText(MainLeftActivity.this, "下载成功",Toast.LENGTH_SHORT).show();
				if (task_downloadimagemusic != null) {
					task_downloadimagemusic.cancel(true);
					task_downloadimagemusic = null;
				}
				
				if (maldb_xiangce == null) {
					maldb_xiangce = new MicroAlbumsDB(UID);
				}
				maldb_xiangce.openDB(MainLeftActivity.this);
				maldb_xiangce.updateDB_isdownload(UID,titleid,"1");
				Log.v("MainLeft", "titleid=================================================="+titleid);
				maldb_xiangce.closeDB();
				if(maldb_xiangce != null)
				{
					maldb_xiangce = null;
				}
				Intent intent = new Intent(MainLeftActivity.this, LoadingActivity.class);
				// titleid must be a numeric string, because it is converted with Integer.valueOf.
				intent.putExtra("titleid", Integer.valueOf(titleid));
				intent.putExtra("title", title_str);
				intent.putExtra("introfromalbum", 1);
				intent.putExtra("stitle", sTitle_str);
				startActivity(intent);
				finish();
				break;
			// Clearing both task fields lets the same album be tapped again.
			case DOWNLOADIMAGE_FAILED:
				if (mia_i_task != null) {
					mia_i_task.cancel(true);
					mia_i_task = null;
				}
				Toast.makeText(MainLeftActivity.this, "下载失败",Toast.LENGTH_SHORT).show();
				if (task_downloadimagemusic != null) {
					task_downloadimagemusic.cancel(true);
					task_downloadimagemusic = null;
				}
				break;
			// Uploads the cropped photo in the background. It is first saved under the "temp"+UID
			// folder, and selectedPath must match the folder and file name given to saveFile1.
			// FileUpLoad then posts SaveAndUploadSuccess or SaveAndUploadFailed to myHandler.
			case SaveBitmapAndUpdateBitmap:
				 AsyncTask uploadTask = new AsyncTask() {
					 Dialog mProgressDialog;
					/** doInBackground 启动一个新的线程运行于 UI 线程之外，
					  *  主要完成一个后台程序。它从onPreExecute启动后返回后运行*/
						@Override
						protected Object doInBackground(Object... params) {
							try {
								CS.saveFile1(MainLeftActivity.this, userPhoto, "temp"+UID, "file"+UID+".jpg");
								String urlString  =  SERVERURL+"AppApi/uploadImage.php";
								String selectedPath = CS.getSDPath(MainLeftActivity.this)+"/image/"+"temp"+UID+"/file"+UID+".jpg";
								FileUpLoad.doFileUpload(urlString,MainLeftActivity.this,selectedPath,myHandler,SaveAndUploadSuccess,SaveAndUploadFailed);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}

					 public void onPreExecute() {
						 String title = "";
						 String message = MainLeftActivity.this.getString(R.string.loading_txt);
						 // The dialog is shown with cancelable set to false, so Back cannot close
						 // it. It closes in onProgressUpdate or onPostExecute.
						 mProgressDialog = ProgressDialog.show(MainLeftActivity.this, title, message, true, false, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialogInterface) {
								}
							});
							super.onPreExecute();
						}

						@Override
						protected void onProgressUpdate(Object... values) {
							mProgressDialog.dismiss();
							super.onProgressUpdate(values);
						}
						@Override
						public void onPostExecute(Object result) {
							super.onPostExecute(result);
							mProgressDialog.dismiss();
						}
					};
					uploadTask.execute();
				break;
			// Upload accepted. The photo is shown, then saved again under the plain UID folder
			// with the name "file"+UID+".jpg", which is the copy onCreate reads through
			// useTheImage1.
			case SaveAndUploadSuccess:
				Toast.makeText(MainLeftActivity.this, getResources().getString(R.string.uploadsucess),Toast.LENGTH_SHORT).show();
				photo.setImageBitmap(userPhoto);
				AsyncTask saveBitmap = new AsyncTask() {
					@Override
					protected Object doInBackground(Object... params) {
						try {
							CS.saveFile1(MainLeftActivity.this, userPhoto, UID, "file"+UID+".jpg");
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					public void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected void onProgressUpdate(Object... values) {
						super.onProgressUpdate(values);
					}
					@Override
					public void onPostExecute(Object result) {
						super.onPostExecute(result);
					}
				};
				saveBitmap.execute();
				break;
			case SaveAndUploadFailed:
				Toast.makeText(MainLeftActivity.this, getResources().getString(R.string.uploadfailed),Toast.LENGTH_SHORT).show();
				break;
				case WEIKAIFANG:
					Toast.makeText(MainLeftActivity.this, getResources().getString(R.string.notopen),Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};

	/**
	 * Steps run in this order: read the server URL, user id and building id; fill the photo and ID
	 * from the user row; inflate each tab view and attach its refresh listener; then show the
	 * album tab from the database.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainleft);
		Log.v("MainLeft", "---------left------------");
		
		builder = new AlertDialog.Builder(this);
		
		SERVERURL = getResources().getString(R.string.app_url);
		UID = CS.getSaveString(MainLeftActivity.this, "SAVE_PERSON_UID","");
		WID = getResources().getString(R.string.app_building_wedding_id);
		
		ID = (TextView) findViewById(R.id.textView1);
		if(userDb == null)
    	{
    		userDb = new UserDB();
    	}
    	userDb.openDB(this);
    	// In the user row, column 3 holds the photo URL and column 4 the ID shown as "ID: ...". An
    	// empty or null ID shows nothing.
    	userDb.queryDB(UID);
    	userDb.cursor.moveToFirst();
    	
    	String person_photourl = userDb.cursor.getString(3);
    	String ID_str = userDb.cursor.getString(4);
    	userDb.closeCursor();
    	userDb.closeDB();
    	
		if (ID_str != null && !ID_str.equals("")) {
			ID.setText("ID: "+ID_str);
		}else{
			ID.setText("");
		}
		
		photo = (ImageView) findViewById(R.id.photo);
	    progressBar_UserPhoto = (ProgressBar) findViewById(R.id.progressBar_photo);

		// The photo is reloaded from the URL only when the network is up, the URL contains "http",
		// and either no cached file exists or CS.refresh_photo is set. For example, a cached
		// bitmap with refresh_photo false is shown as it is. With no cache and no network, the
		// default smallphoto drawable is shown.
		Bitmap bm = CS.useTheImage1(MainLeftActivity.this, UID, "file"+UID+".jpg");
		if (bm != null) {
			if (CS.refresh_photo) {
				if ((NetworkDetector.detect(this)&&(person_photourl.contains("http")))) {
					getUserPhotoFromUrl(person_photourl);
				}else {
					photo.setImageBitmap(bm);
					CS.refresh_photo = false;
				}
			}else {
				photo.setImageBitmap(bm);
				CS.refresh_photo = false;
			}
		}else {
			if ((NetworkDetector.detect(this)&&(person_photourl.contains("http")))) {
				getUserPhotoFromUrl(person_photourl);
			}else {
				photo.setImageResource(R.drawable.smallphoto);
				CS.refresh_photo = false;
			}
		}
			
		addView = (LinearLayout) findViewById(R.id.addView);
		
		img_xiangce = (ImageView) findViewById(R.id.img_xiangce);
		txt_xiangce = (TextView) findViewById(R.id.txt_xiangce);
		img_film = (ImageView) findViewById(R.id.img_film);
		txt_film = (TextView) findViewById(R.id.txt_film);
		img_push = (ImageView) findViewById(R.id.img_push);
		txt_push = (TextView) findViewById(R.id.txt_push);
		img_quanzi = (ImageView) findViewById(R.id.img_quanzi);
		txt_quanzi = (TextView) findViewById(R.id.txt_quanzi);
		img_setting = (ImageView) findViewById(R.id.img_setting);
		txt_setting = (TextView) findViewById(R.id.txt_setting);
		img_game = (ImageView) findViewById(R.id.img_game);
		txt_game = (TextView) findViewById(R.id.txt_game);
		
		microalbum = LayoutInflater.from(this).inflate(R.layout.microalbum, null);
		xiangce_listview = (PullToRefreshListView)microalbum.findViewById(R.id.listview);
		// A refresh starts a new album request only when none is running. The reply comes back as
		// GETJSON_MICROALBUMS, or as one of the album error codes.
		xiangce_listview.setOnRefreshListener(new OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (microAlbumsTask==null) {
					microAlbumsTask = new MicroAlbums(myHandler,xiangce_listview);
					microAlbumsTask.execute(SERVERURL+"newapi/title.php?uid="+UID);
				}
			}
		});
					
		microfilm = LayoutInflater.from(this).inflate(R.layout.microfilm, null);
		filmListView = (PullToRefreshListView)microfilm.findViewById(R.id.listview);
		filmListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(microFilmTask == null)
				{
					microFilmTask = new MicroFilmTask(myHandler,filmListView);
					microFilmTask.execute(SERVERURL+"AppApi/usersViews.php?uid="+UID);
					Log.v("MainLeft", "videoURL="+SERVERURL+"AppApi/usersViews.php?uid="+UID);
				}
			}
		});

		// Horizontal indeterminate dialog that Back cannot close. It becomes cancelable only once
		// its button is pressed.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("下载中,请稍后...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		// The button cancels every download and image task that is running and clears its field,
		// so a new tap can start again.
		mProgressDialog.setButton("取消",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					mProgressDialog.setCancelable(true);
					if (mia_i_task !=null) {
						mia_i_task.cancel(true);
						mia_i_task = null;
					}
					if (task_downloadimagemusic!=null) {
						task_downloadimagemusic.cancel(true);
						task_downloadimagemusic = null;
					}
					if (microFilmTask!=null) {
						microFilmTask.cancel(true);
						microFilmTask = null;
					}
					if (downloadTask!=null) {
						downloadTask.cancel(true);
						downloadTask = null;
					}
				}
			});
		
		micropush = LayoutInflater.from(this).inflate(R.layout.micropush, null);
		pushListView = (PullToRefreshListView)micropush.findViewById(R.id.listview);
		pushListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (microPushTask==null) {
					microPushTask = new MicroPushTask(myHandler,pushListView);
					microPushTask.execute(SERVERURL+"AppApi/messages.php?uid="+UID+"&wid="+WID);
				}
			}
		});
		
		microquanzi = LayoutInflater.from(this).inflate(R.layout.microquanzi, null);
		quanziListView = (PullToRefreshListView)microquanzi.findViewById(R.id.listview);
		
    	//options.cacheInMemory(boolean cacheBitmapInMemory)设置下载的图片是否缓存在内存中    
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build(); 
        // ImageLoader.getInstance returns one shared loader. It is set up with default settings,
        // and both its caches are emptied at start, so each run fetches friend images anew.
        imageLoader = ImageLoader.getInstance();  
        imageLoader.init(ImageLoaderConfiguration.createDefault(MainLeftActivity.this));
        imageLoader.clearDiscCache();
        imageLoader.clearMemoryCache();
		
		quanziListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (microQuanziTask==null) {
					microQuanziTask = new MicroQuanZiTask(myHandler,quanziListView);
					microQuanziTask.execute(SERVERURL+"AppApi/findFriend.php?fuid="+UID);
				}
			}
		});
		
		setting = LayoutInflater.from(this).inflate(R.layout.settingcenter, null);
		setListView = (ListView)setting.findViewById(R.id.listview);
		setListView.setDivider(null);
		set_str = getResources().getStringArray(R.array.setting_array);
		adapter_setting = new SettingCenterListViewAdapter(this,set_str);
		setListView.setAdapter(adapter_setting);
		
		game = LayoutInflater.from(this).inflate(R.layout.gamecenter, null);
		gameListView = (ListView)game.findViewById(R.id.listview);
		gameListView.setDivider(null);
		title = getResources().getStringArray(R.array.game_array);
		sTitle = getResources().getStringArray(R.array.game_array_eng);
		adapter_game = new GameCenterListViewAdapter(this,icon,title,myHandler);
		gameListView.setAdapter(adapter_game);
		
		// The album tab is selected first and filled from the database. No network request is made
		// until the user pulls to refresh.
		view_id = 1;
		img_xiangce.setImageResource(R.drawable.microalbum1);
		txt_xiangce.setTextColor(getResources().getColor(R.color.font_color));
		getItemFromDB_XIANGCE();
		}
	
	/**
	 * Rebuilds the album list from the database, then shows it. Columns 2 to 9 hold the id, photo
	 * URL, title, small title, music URL, music size, download flag and yinsi. An empty table
	 * gives an empty list and an empty tab.
	 */
	private void getItemFromDB_XIANGCE(){
		if(maldb_xiangce ==null){
			maldb_xiangce = new MicroAlbumsDB(UID);
		}
		maldb_xiangce.openDB(MainLeftActivity.this);
		maldb_xiangce.queryDB();
		maldb_xiangce.cursor.moveToFirst();
		int length = maldb_xiangce.cursor.getCount();
		list_MicroAlbums = new ArrayList<MicroAlbumTitle>();
		// The cursor is moved to the first row before the loop and advances once per row, so every
		// row is read exactly once.
		for (int i = 0; i < length; i++) {
			MicroAlbumTitle mat = new MicroAlbumTitle();
			mat.setId(maldb_xiangce.cursor.getString(2));
			Log.v("MainLeft", "mat.getId()="+mat.getId());
			mat.setPhotourl(maldb_xiangce.cursor.getString(3));
			Log.v("MainLeft", "mat.getPhotourl()="+mat.getPhotourl());
			mat.setTitle(maldb_xiangce.cursor.getString(4));
			Log.v("MainLeft", "mat.getTitle()="+mat.getTitle());
			mat.setSmallTitle(maldb_xiangce.cursor.getString(5));
			Log.v("MainLeft", "mat.getSmallTitle()="+mat.getSmallTitle());
			mat.setMusicUrl(maldb_xiangce.cursor.getString(6));
			Log.v("MainLeft", "mat.getMusicUrl()="+mat.getMusicUrl());
			mat.setMusicSize(maldb_xiangce.cursor.getString(7));
			Log.v("MainLeft", "mat.getMusicSize()="+mat.getMusicSize());
			mat.setIsDownLoad(maldb_xiangce.cursor.getString(8));
			mat.setYinsi(maldb_xiangce.cursor.getString(9));
			list_MicroAlbums.add(mat);
			maldb_xiangce.cursor.moveToNext();
		}
		maldb_xiangce.closeCursor();
		maldb_xiangce.closeDB();
		if(maldb_xiangce != null)
		{
			maldb_xiangce = null;
		}
		adapter = new MicroXiangCeListViewAdapter(this,list_MicroAlbums,myHandler,UID,WID);
		xiangce_listview.setAdapter(adapter);
		addView.removeAllViews();
		addView.addView(microalbum,0,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		
	}
	
	/**
	 * Rebuilds the film list from the database and shows the film tab.
	 */
	private void getItemFromDB_FILMS(){
		list_MicroFilms = new ArrayList<MicroFilm>();
		
		if(mfdb_film == null)
		{
			mfdb_film = new MicroFilmsDB(UID);
		}
		
		mfdb_film.openDB(MainLeftActivity.this);
		mfdb_film.queryDB();
		
		// queryDB leaves the cursor before the first row, so moving next at the top of each pass
		// reads rows 0 to count-1.
		for(int i=0;i<mfdb_film.cursor.getCount();i++)
		{
			mfdb_film.cursor.moveToNext();
			MicroFilm msm_video = new MicroFilm();
			msm_video.setId(mfdb_film.cursor.getString(2));
			msm_video.setTitle(mfdb_film.cursor.getString(3));
			msm_video.setUrl(mfdb_film.cursor.getString(4));
			msm_video.setState(mfdb_film.cursor.getString(5));
			msm_video.setChange(mfdb_film.cursor.getString(6));
			msm_video.setDate(mfdb_film.cursor.getString(7));
			// Column 8 holds the size as text and is parsed to an int, in the same units that
			// playVideo compares against.
			msm_video.setSize(Integer.valueOf(mfdb_film.cursor.getString(8)));
			msm_video.setYinsi(mfdb_film.cursor.getString(9));
			list_MicroFilms.add(msm_video);
		}
		mfdb_film.closeCursor();
		mfdb_film.closeDB();
		if(mfdb_film != null)
		{
			mfdb_film = null;
		}
		
		adapter_film = new MicroFilmListViewAdapter(this,myHandler,list_MicroFilms);
		filmListView.setAdapter(adapter_film);
		addView.removeAllViews();
		addView.addView(microfilm,0,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Rebinds the film adapter to the current list. It does nothing while no film list has been
	 * loaded.
	 */
	private void getadapter(){
		if (list_MicroFilms !=null) {
			adapter_film = new MicroFilmListViewAdapter(this,myHandler,list_MicroFilms);
			filmListView.setAdapter(adapter_film);
		}
	}
	
	/**
	 * Rebuilds the push list from columns 2 to 4 (id, content, date) and shows the push tab. It is
	 * used as the push error fallback and when request 104 returns.
	 */
	private void getItemDB_PUSH(){
		list_MicroPush = new ArrayList<MicroPush>();
		if (mpdb_push == null) {
			mpdb_push = new MicroPushDB(UID);
		}
		mpdb_push.openDB(MainLeftActivity.this);
		mpdb_push.queryDB();
		for(int i=0;i<mpdb_push.cursor.getCount();i++)
		{
			mpdb_push.cursor.moveToNext();
			MicroPush msm_push = new MicroPush();
			msm_push.setId(mpdb_push.cursor.getString(2));
			msm_push.setContent(mpdb_push.cursor.getString(3));
			msm_push.setDate(mpdb_push.cursor.getString(4));
			list_MicroPush.add(msm_push);
		}
		mpdb_push.closeCursor();
		mpdb_push.closeDB();
		if(mpdb_push != null)
		{
			mpdb_push = null;
		}
		adapter_push = new MicroPushListViewAdapter(this,list_MicroPush);
		pushListView.setAdapter(adapter_push);
		addView.removeAllViews();
		addView.addView(micropush,0,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Rebuilds the quanzi list from columns 2 to 5 (id, remark name, user id, image URL) and shows
	 * the quanzi tab. It runs after the add-friends and 105 requests return.
	 */
	private void getItemDB_QUANZI(){
		list_MicroQuanZi = new ArrayList<MicroQuanZi>();
		if (mqzdb_quanzi == null) {
			mqzdb_quanzi = new MicroQuanZiDB(UID);
		}
		mqzdb_quanzi.openDB(MainLeftActivity.this);
		mqzdb_quanzi.queryDB();
		for(int i=0;i<mqzdb_quanzi.cursor.getCount();i++)
		{
			mqzdb_quanzi.cursor.moveToNext();
			MicroQuanZi mqz = new MicroQuanZi();
			mqz.setId(mqzdb_quanzi.cursor.getString(2));
			mqz.setRemarkName(mqzdb_quanzi.cursor.getString(3));
			mqz.setUserid(mqzdb_quanzi.cursor.getString(4));
			mqz.setImg_url(mqzdb_quanzi.cursor.getString(5));
			list_MicroQuanZi.add(mqz);
		}
		mqzdb_quanzi.closeCursor();
		mqzdb_quanzi.closeDB();
		if(mqzdb_quanzi != null)
		{
			mqzdb_quanzi = null;
		}
		adapter_Quanzi = new MicroQuanZiListViewAdapter(this,list_MicroQuanZi,imageLoader, options);
		quanziListView.setAdapter(adapter_Quanzi);
		addView.removeAllViews();
        addView.addView(microquanzi,0,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	}
	
	
	/**
	 * ps is a film position. A film whose change flag is "1" is downloaded first: at once on
	 * Wi-Fi, otherwise after asking. Any other flag plays the film. An empty list does nothing.
	 */
	private void downloadFile(int ps) {
		if(list_MicroFilms.size()!=0)
		{
			Log.v("MainLeft", "list_MicroFilms.get(ps).getChange()="+list_MicroFilms.get(ps).getChange());
			
			if(list_MicroFilms.get(ps).getChange().equals("1"))
			{
				if (isWIFI()) {
					initAsyncTask(ps);
				}else {
					showWifi(MainLeftActivity.this,ps);
				}
			}else{
				playVideo(list_MicroFilms.get(ps).getId(),ps);
			}
		}
	}
	
	/**
	 * True only when Wi-Fi is connected. Mobile data and other networks count as false.
	 */
	public boolean isWIFI(){
		// A device without Wi-Fi has no Wi-Fi network info.
		NetworkInfo wifi=((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi!=null && State.CONNECTED==wifi.getState();
	}
	
	/**
	 * Downloads only when CS.isAvailableSpace accepts the film's size. Otherwise the film streams
	 * from its server URL with no local copy.
	 */
	private void initAsyncTask(int ps) {
		
		if(CS.isAvailableSpace(MainLeftActivity.this, list_MicroFilms.get(ps).getSize()))
		{
			downloadTask = new VideoDownloadTask(MainLeftActivity.this,UID,list_MicroFilms.get(ps).getId(),myHandler,ps);
			downloadTask.execute(list_MicroFilms.get(ps).getUrl());
			mProgressDialog.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					downloadTask.cancel(true);
				}
			});
		}else{
			playVideoFromServer(list_MicroFilms.get(ps).getUrl());
		}
	}
	
	/**
	 * The MIME type comes from the URL's file extension; for example, a URL ending in ".mp4" gives
	 * "video/mp4". An unknown extension gives a null type, which leaves the choice of player to
	 * the system.
	 */
	private void playVideoFromServer(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
		mediaIntent.setDataAndType(Uri.parse(url),mimeType);
		startActivity(mediaIntent);
	}
	
	/**
	 * Asked before a film download when Wi-Fi is off. With no network at all it posts
	 * ConnectInError_FILMS, which rebuilds the film tab from the database. Agreeing starts
	 * initAsyncTask for ps, and declining only closes the dialog.
	 */
	public void showWifi(Activity activity, final int ps){
		 if (!NetworkDetector.detect(activity)) {
			 Message ms = new Message();
			 ms.arg1 = ConnectInError_FILMS;
			 myHandler.sendMessage(ms);
		}else {
			  	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		 		
		 		TextView myMsg = new TextView(activity);	
	  		    myMsg.setText(activity.getResources().getString(R.string.notonwifi));
	  		    myMsg.setTextAppearance(activity,android.R.style.TextAppearance_Medium);
	  		    myMsg.setPadding(0, 20,0, 20);
	  		    myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
	  		    builder.setView(myMsg);	  		    
	  		    builder.setPositiveButton(activity.getResources().getString(R.string.download),new android.content.DialogInterface.OnClickListener() {
		 			@Override
		 			public void onClick(DialogInterface dialog, int which) {
		 				dialog.dismiss();
		 				initAsyncTask(ps);
		 				
		 			}
		 		});
	  		    builder.setNegativeButton(activity.getResources().getString(R.string.notdownload),new android.content.DialogInterface.OnClickListener() {
		 					@Override
		 					public void onClick(DialogInterface dialog, int which) {
			 						dialog.dismiss();
		 					}
	 				});
	  		    builder.create().show();
		}
	}
	
	/**
	 * Album version of showWifi. Agreeing starts the image and music download for the album stored
	 * in titleid.
	 */
	public void showWifi_xiangce(Activity activity, final int ps){
		 if (!NetworkDetector.detect(activity)) {
			 Message ms = new Message();
			 // Posts the album image list's own error, which drops mia_i_task and keeps the tab.
			 ms.arg1 = ConnectInError_image;
			 myHandler.sendMessage(ms);
		}else {
			  	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		 		
		 		TextView myMsg = new TextView(activity);	
	  		    myMsg.setText(activity.getResources().getString(R.string.notonwifi));
	  		    myMsg.setTextAppearance(activity,android.R.style.TextAppearance_Medium);
	  		    myMsg.setPadding(0, 20,0, 20);
	  		    myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
	  		    builder.setView(myMsg);	  		    
	  		    builder.setPositiveButton(activity.getResources().getString(R.string.download),new android.content.DialogInterface.OnClickListener() {
		 			@Override
		 			public void onClick(DialogInterface dialog, int which) {
		 				dialog.dismiss();
		 				if (task_downloadimagemusic ==null) {
							// list_maimage and position come from the last
							// GETJSON_MICROALBUMS_IMAGES and GETIMAGE_XIANGCEDB, while ps picks
							// the music URL. Both refer to the same album because the same
							// position is passed in.
							task_downloadimagemusic = new ImageMusicDownloadTask(MainLeftActivity.this, UID, titleid, myHandler,list_maimage,position);
							task_downloadimagemusic.execute(list_MicroAlbums.get(ps).getMusicUrl());
						}
		 				
		 			}
		 		});
	  		    builder.setNegativeButton(activity.getResources().getString(R.string.notdownload),new android.content.DialogInterface.OnClickListener() {
		 					@Override
		 					public void onClick(DialogInterface dialog, int which) {
			 						dialog.dismiss();
			 						// Declining clears mia_i_task so another album can be tapped.
			 						if (mia_i_task != null) {
										mia_i_task.cancel(true);
										mia_i_task = null;
									}
		 					}
	 				});
	  		    // Back closes the dialog as declining does.
	  		    builder.setOnCancelListener(new OnCancelListener() {
		 			@Override
		 			public void onCancel(DialogInterface dialog) {
		 				mia_i_task = null;
		 			}
		 		});
	  		    builder.create().show();
		}
	}
	
	/**
	 * Returns the file size from FileInputStream.available(). A missing file is created empty and
	 * reported as size 0.
	 */
	private long getFileSize(File file) throws Exception {
		long ressize = 0;
		FileInputStream fis = null;
		if (file.exists()) {
			 fis = new FileInputStream(file);
			 ressize = fis.available();
			 fis.close();
		}else {
			file.createNewFile();
			Log.e("获取文件大小","文件不存在!");
		}
		return ressize;
	}
	
	/**
	 * The local file path is the SD path plus "video/video_MV"+UID+id+".mp4". A file smaller than
	 * the stored size is deleted and downloaded again.
	 */
	private void playVideo(String id,int ps){
		String path = CS.getSDPath(MainLeftActivity.this)+"video/video_MV"+UID+id+".mp4";
    	File file = new File(path);
        
    	try {
			if (file.exists()) {
				// Bytes are divided by 1024, so the stored size is in units of 1024 bytes. For
				// example, 5,000,000 bytes gives 4882, which is less than a stored 5000, so the
				// file is removed.
				if (getFileSize(file) / 1024 < list_MicroFilms.get(ps)
						.getSize()) {
					file.delete();
					if (isWIFI()) {
						initAsyncTask(ps);
					} else {
						showWifi(MainLeftActivity.this, ps);
					}
				} else {
					Intent it = new Intent(Intent.ACTION_VIEW);	
					// A complete file is played through ACTION_VIEW with the type "video/mp4".
					it.setDataAndType(Uri.fromFile(file), "video/mp4");
					startActivity(it);
				}
			} else {
				if (isWIFI()) {
					initAsyncTask(ps);
				} else {
					showWifi(MainLeftActivity.this, ps);
				}
			}
		} catch (Exception e) {
			// No player for the film or no access to its file.
			Toast.makeText(MainLeftActivity.this,"加载失败，请重试！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Shows the photo_array choices. Item 0 opens the camera and writes to IMAGE_FILE_NAME under
	 * the SD path; item 1 opens the gallery for any image. Both flows come back through
	 * onActivityResult and then go to startUserPhotoZoom.
	 */
	public void onPhoto(View v){
		MMAlert.showAlert(MainLeftActivity.this, getResources().getStringArray(R.array.photo_array), null,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:// Photo
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(CS.getSDPath(MainLeftActivity.this),IMAGE_FILE_NAME)));
							getParent().startActivityForResult(intentFromCapture,CAMERA_REQUEST_CODE);
							break;
						case 1:// select gallery
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							getParent().startActivityForResult(intentFromGallery,IMAGE_REQUEST_CODE);
							break;
						}
					}
				});
	}
	
	/**
	 * Results arrive only for requests that reached this activity. A cancelled result is ignored
	 * for every code but 103 and 1000, whose return lets the add-friends button and the settings
	 * rows be tapped again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("MainLeft", "-------------------MainLeftActivity-----------resultCode---------"+resultCode);
    	if (resultCode != RESULT_CANCELED || requestCode == 103 || requestCode == 1000) {
    		switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// A gallery result carries the picked image's URI in data.
				startUserPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// The camera returns no URI, so the crop is fed the same file the capture was told
				// to write.
				startUserPhotoZoom(Uri.fromFile(new File(CS.getSDPath(MainLeftActivity.this), IMAGE_FILE_NAME))); // 用户点击了从照相机获取,
				break;
			case RESULT_REQUEST_CODE:
				// The cropped bitmap arrives in the extras because startUserPhotoZoom sets
				// return-data to true.
				if (data != null) {
					getUserPhotoImageToView(data);
				}
				break;
				
			case 103:// 添加好友
				Log.v("MainLeft", "-------------------MainLeftActivity------103--------------");
				isGuanzhu = false;
				getItemDB_QUANZI();
				break;
				
			case 104:
				Log.v("MainLeft", "-------------------MainLeftActivity--------104------------");
				getItemDB_PUSH();
				break;
				
			case 105:
				Log.v("MainLeft", "-------------------MainLeftActivity--------104------------");
				getItemDB_QUANZI();
				break;	
				
			case 1000:
				Log.v("MainLeft", "-------------------MainLeftActivity--------1000------------");
				// Sets every one of the four set_id entries back to 1.
				for (int i = 0; i < set_id.length; i++) {
					set_id[i] = 1;
				}
				break;
			}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks the system crop screen for a square crop of 320 by 320. It returns the bitmap in the
	 * "data" extra under RESULT_REQUEST_CODE.
	 */
	private void startUserPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		getParent().startActivityForResult(intent, RESULT_REQUEST_CODE);
	}


	/**
	 * The 320-pixel crop is scaled to 198 by 198 and made round before SaveBitmapAndUpdateBitmap
	 * starts the save and upload. Nothing happens if the result has no extras.
	 */
	private void getUserPhotoImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			userPhoto = extras.getParcelable("data");
			
			userPhoto = ImageHelper.toRoundBitmap(ImageHelper.zoomImg(userPhoto,198,198));
			
			Message ms = new Message();
			ms.arg1 = SaveBitmapAndUpdateBitmap;
			myHandler.sendMessage(ms);
		}
	}
	
	/**
	 * Adds microalbum here, then getItemFromDB_XIANGCE clears addView and adds it again with
	 * fill-parent sizing. The other tabs' icons and labels are then greyed.
	 */
	public void onXiangce(View v){
		if (view_id != 1) {
			addView.removeAllViews();
			addView.addView(microalbum);
			
			img_xiangce.setImageResource(R.drawable.microalbum1);
			txt_xiangce.setTextColor(getResources().getColor(R.color.font_color));
			view_id = 1;

			getItemFromDB_XIANGCE();
			
			img_film.setImageResource(R.drawable.microfilm0);
			txt_film.setTextColor(getResources().getColor(R.color.gray));
			img_push.setImageResource(R.drawable.micropush0);
			txt_push.setTextColor(getResources().getColor(R.color.gray));
			img_quanzi.setImageResource(R.drawable.microquanzi0);
			txt_quanzi.setTextColor(getResources().getColor(R.color.gray));
			img_setting.setImageResource(R.drawable.set0);
			txt_setting.setTextColor(getResources().getColor(R.color.gray));
			img_game.setImageResource(R.drawable.game0);
			txt_game.setTextColor(getResources().getColor(R.color.gray));
		}
	}
	
	/**
	 * Same pattern as onXiangce for films: the film list is reloaded from the database on every
	 * switch to this tab.
	 */
	public void onFilm(View v){
		if (view_id != 2) {
			addView.removeAllViews();
			addView.addView(microfilm);
			
			img_film.setImageResource(R.drawable.microfilm1);
			txt_film.setTextColor(getResources().getColor(R.color.font_color));
			view_id = 2;

			getItemFromDB_FILMS();
			
			img_xiangce.setImageResource(R.drawable.microalbum0);
			txt_xiangce.setTextColor(getResources().getColor(R.color.gray));
			img_push.setImageResource(R.drawable.micropush0);
			txt_push.setTextColor(getResources().getColor(R.color.gray));
			img_quanzi.setImageResource(R.drawable.microquanzi0);
			txt_quanzi.setTextColor(getResources().getColor(R.color.gray));
			img_setting.setImageResource(R.drawable.set0);
			txt_setting.setTextColor(getResources().getColor(R.color.gray));
			img_game.setImageResource(R.drawable.game0);
			txt_game.setTextColor(getResources().getColor(R.color.gray));
		}
	}
	
	/**
	 * Same pattern for push messages, reloaded from the database through getItemDB_PUSH.
	 */
	public void onPush(View v){
		if (view_id != 3) {
			addView.removeAllViews();
			addView.addView(micropush);
			
			img_push.setImageResource(R.drawable.micropush1);
			txt_push.setTextColor(getResources().getColor(R.color.font_color));
			view_id = 3;
			
			getItemDB_PUSH();
			
			img_xiangce.setImageResource(R.drawable.microalbum0);
			txt_xiangce.setTextColor(getResources().getColor(R.color.gray));
			img_film.setImageResource(R.drawable.microfilm0);
			txt_film.setTextColor(getResources().getColor(R.color.gray));
			img_quanzi.setImageResource(R.drawable.microquanzi0);
			txt_quanzi.setTextColor(getResources().getColor(R.color.gray));
			img_setting.setImageResource(R.drawable.set0);
			txt_setting.setTextColor(getResources().getColor(R.color.gray));
			img_game.setImageResource(R.drawable.game0);
			txt_game.setTextColor(getResources().getColor(R.color.gray));
		}
	}
	
	/**
	 * Same pattern for quanzi, reloaded from the database through getItemDB_QUANZI.
	 */
	public void onQuanZi(View v){
		if (view_id != 4) {
			addView.removeAllViews();
			addView.addView(microquanzi);
			
			img_quanzi.setImageResource(R.drawable.microquanzi1);
			txt_quanzi.setTextColor(getResources().getColor(R.color.font_color));
			view_id = 4;

			getItemDB_QUANZI();
			
			img_xiangce.setImageResource(R.drawable.microalbum0);
			txt_xiangce.setTextColor(getResources().getColor(R.color.gray));
			img_film.setImageResource(R.drawable.microfilm0);
			txt_film.setTextColor(getResources().getColor(R.color.gray));
			img_push.setImageResource(R.drawable.micropush0);
			txt_push.setTextColor(getResources().getColor(R.color.gray));
			img_setting.setImageResource(R.drawable.set0);
			txt_setting.setTextColor(getResources().getColor(R.color.gray));
			img_game.setImageResource(R.drawable.game0);
			txt_game.setTextColor(getResources().getColor(R.color.gray));
		}
	}
	
	/**
	 * The setting tab shows the fixed list built in onCreate, so nothing is loaded here.
	 */
	public void onSetting(View v){
		if (view_id != 6) {
			addView.removeAllViews();
			addView.addView(setting);
			
			img_setting.setImageResource(R.drawable.set1);
			txt_setting.setTextColor(getResources().getColor(R.color.font_color));
			view_id = 6;
			img_xiangce.setImageResource(R.drawable.microalbum0);
			txt_xiangce.setTextColor(getResources().getColor(R.color.gray));
			img_film.setImageResource(R.drawable.microfilm0);
			txt_film.setTextColor(getResources().getColor(R.color.gray));
			img_push.setImageResource(R.drawable.micropush0);
			txt_push.setTextColor(getResources().getColor(R.color.gray));
			img_quanzi.setImageResource(R.drawable.microquanzi0);
			txt_quanzi.setTextColor(getResources().getColor(R.color.gray));
			img_game.setImageResource(R.drawable.game0);
			txt_game.setTextColor(getResources().getColor(R.color.gray));
		}
	}
	
	
	/**
	 * The game tab shows the fixed list built in onCreate, so nothing is loaded here.
	 */
	public void onGame(View v){
		if (view_id != 7) {
			addView.removeAllViews();
			addView.addView(game);
			
			img_game.setImageResource(R.drawable.game1);
			txt_game.setTextColor(getResources().getColor(R.color.font_color));
			view_id = 7;
			
			img_xiangce.setImageResource(R.drawable.microalbum0);
			txt_xiangce.setTextColor(getResources().getColor(R.color.gray));
			img_film.setImageResource(R.drawable.microfilm0);
			txt_film.setTextColor(getResources().getColor(R.color.gray));
			img_push.setImageResource(R.drawable.micropush0);
			txt_push.setTextColor(getResources().getColor(R.color.gray));
			img_quanzi.setImageResource(R.drawable.microquanzi0);
			txt_quanzi.setTextColor(getResources().getColor(R.color.gray));
			img_setting.setImageResource(R.drawable.set0);
			txt_setting.setTextColor(getResources().getColor(R.color.gray));
		}
	}
	
	
	@SuppressWarnings("deprecation")
	public void onAddFriends(View v){
		Log.v("MainLeft", "-------add friends------------");
		// isGuanzhu is cleared when request 103 returns, with any result.
		if (!isGuanzhu) {
			isGuanzhu = true;
			Intent intent = new Intent(this, AddFriendsActivity.class);
			getParent().startActivityForResult(intent, 103);
		}
	}
	
	
	
	/**
	 * Opens MicroMake with no request code, so its result is not read.
	 */
	public void onMake(View v){
		Intent intent = new Intent(this, MicroMake.class);
		startActivity(intent);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every task that is still running, so none of them posts to myHandler after the
		// views are gone.
		if (downloadTask!=null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		if (microAlbumsTask!=null) {
			microAlbumsTask.cancel(true);
			microAlbumsTask = null;
		}
		if (microFilmTask!=null) {
			microFilmTask.cancel(true);
			microFilmTask = null;
		}
		if (mia_i_task != null) {
			mia_i_task.cancel(true);
			mia_i_task = null;
		}
		if (microPushTask!=null) {
			microPushTask.cancel(true);
			microPushTask = null;
		}
		if (microQuanziTask!=null) {
			microQuanziTask.cancel(true);
			microQuanziTask = null;
		}
		if (task_downloadimagemusic!=null) {
			task_downloadimagemusic.cancel(true);
			task_downloadimagemusic = null;
		}
		// Stops the shared image loader and empties its disk and memory caches before dropping the
		// reference.
		if (imageLoader!=null) {
			imageLoader.stop();
			imageLoader.clearDiscCache();
			imageLoader.clearMemoryCache();
			imageLoader = null;
		}
		
	}


	@Override
	public void gotResult(int arg0, String arg1, Set<String> arg2) {
		
	}

	/**
	 * Loads the profile photo in the background. A malformed URL, a bad encoding, a runtime error
	 * or a JSON error is dropped quietly. Any other IOException sets canConnectNetWork to false,
	 * and any other exception sets isconnecttimeout.
	 */
	private void getUserPhotoFromUrl(final String url){
		AsyncTask task = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					userPhoto = CS.loadImageFromUrl(url);
				}  catch (MalformedURLException|UnsupportedEncodingException e) {
				} catch (IOException e) {
					CS.canConnectNetWork = false;
				}catch (RuntimeException | JSONException e){
				}catch (Exception e) {
					CS.isconnecttimeout = true;
				}
				return null;
			}

			@Override
			public void onPreExecute() {
				// The progress bar stays visible until onPostExecute, because the task never
				// publishes progress.
				progressBar_UserPhoto.setVisibility(View.VISIBLE);// 显示进度
				super.onPreExecute();
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				progressBar_UserPhoto.setVisibility(View.GONE);// 隐藏进度
				super.onProgressUpdate(values);
			}

			@Override
			public void onPostExecute(Object result) {
				progressBar_UserPhoto.setVisibility(View.GONE);// 隐藏进度

				// The downloaded photo is shown, or the default photo drawable when none arrived.
				// The result is then saved as the UID photo and refresh_photo is cleared, so the
				// next onCreate reads the saved copy.
				if (userPhoto != null) {
					photo.setImageBitmap(userPhoto);
				}else {
					photo.setImageResource(R.drawable.photo);
				}
				CS.saveFile1(MainLeftActivity.this, userPhoto, UID, "file"+UID+".jpg");
				CS.refresh_photo = false;
				super.onPostExecute(result);
			}
		};
		task.execute();
	}
}
