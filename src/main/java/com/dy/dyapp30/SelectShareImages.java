/*
 * Lets the user pick images from an album, or from three bundled drawables when titleid is -1,
 * shows their thumbnails in a strip and shares them. The grid adapter reports picks and removals
 * to myHandler, with arg1 set to ADDVIEW or DELVIEW and what set to the image position; the
 * handler assumes child i of addview matches entry i of list_make. onOk joins the chosen web URLs
 * and posts them with a ShareTask, whose GETJSON reply supplies shareUrl before onShare opens the
 * share dialog. Only one ShareTask runs at a time, and unTask clears it on each reply and on
 * destroy.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dy.adapter.SelectShareImageGridViewAdapter;
import com.dy.bean.MicroMakeSelect;
import com.dy.common.CS;
import com.dy.db.MicroAlbumsImagesDB;
import com.dy.task.ShareTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectShareImages extends Activity{
	/**
	 * Values of msg.arg1 that myHandler switches on; msg.what then carries the image position.
	 */
	private final int ADDVIEW			= 1000;
	private final int DELVIEW			= 1001;

	private final int GETJSON			= 3005;
	private final int ERRORINCONNECT	= 3013;
	private final int TIMEOUTCONNECT	= 3014; 
	
	private String UID;
	private String WID;
	private String SERVER;
	private ShareTask task;
	
	private LinearLayout addview;
	private SelectShareImageGridViewAdapter adapter;
	/**
	 * Chosen images, in the same order as the children of addview; DELVIEW and onOk index both
	 * with the same i.
	 */
	public	ArrayList<MicroMakeSelect> list_make;
	
	/**
	 * Count of chosen images; each DELVIEW removal lowers it by one.
	 */
	public int select_id				= 0;
	public String[] path;
	/**
	 * Bundled images used instead of album files when titleid is -1, indexed by the position in
	 * msg.what.
	 */
	public int[] img_id	= new int[] {
		R.drawable.i1,R.drawable.i2,R.drawable.i3
	};
	
	private String titleName;
	private int titleid;
	
	public GridView gridView;
	public String[] path_weburl;
	
	private String shareUrl;
	/**
	 * Thumbnail edge in pixels, reset in onCreate for four known screen widths; any other width
	 * keeps 165.
	 */
	public int w=165;
	public DisplayMetrics dm;
	
	private MicroAlbumsImagesDB imageDB;
	
	public void onShare(){
		// The share image is a fixed file on storage; if it is absent it is written once as a JPEG
		// at quality 100 from the app icon, and later shares reuse it.
		String path				= CS.getSDPath(SelectShareImages.this)+"swo.png";//获取路径
		ShareSDK.initSDK(this);
		try{
			File file			= new File(path);
			if(!file.exists()){
				file.createNewFile();
				Bitmap pic		= BitmapFactory.decodeResource(getResources(), R.drawable.icon);
				FileOutputStream fos	= new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		}catch(Throwable t){
			// A failed write is only logged; the dialog still opens with this path.
			t.printStackTrace();
		}
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share));
		// shareUrl comes from the GETJSON reply; if its "url" key was missing the field keeps its
		// earlier value.
		oks.setText(getResources().getString(R.string.share_str)+shareUrl);
		oks.setImagePath(path);
		oks.setFilePath(path);//确保SDcard下面存在此张图片
		oks.setSilent(false);
		oks.show(SelectShareImages.this);
		
		
	}
	
	private Handler myHandler	= new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dispatches on arg1 rather than what, because what carries the position of the image.
			switch (msg.arg1) {
				case ADDVIEW:{
					ImageView img	= new ImageView(SelectShareImages.this);
					img.setPadding(5, 5, 5, 5);
					
					
					Bitmap newbit	=	null;
					// The thumbnail is scaled to w by w, from a drawable in bundled mode or from a
					// file path in album mode.
					if (titleid==-1) {
						newbit = CS.getImageThumbnail_id(SelectShareImages.this, img_id[msg.what], w, w);
					}else {
						newbit = CS.getImageThumbnail(path[msg.what], w, w);
					}
					
					img.setImageBitmap(newbit);
					addview.addView(img);
					// Listeners are rebound on every child after each change, because removals
					// shift the indices each listener captures.
					onClickChildView();
					
				}break;
				case DELVIEW:{
					
					int weizhi_id	= 0;
					//当前删除的位置
					for (int i = 0; i < addview.getChildCount(); i++) {
						if (list_make.get(i).getPosition()==msg.what) {
							addview.removeViewAt(i);
							list_make.remove(i);
							select_id--;
							weizhi_id	=	i;
							break;
						}
					}
					
					// Entries after the removed one move left, so their ids drop by one; e.g.
					// removing id 1 from ids 0,1,2 leaves 0,2, and this loop turns the 2 into 1.
					for (int i = weizhi_id; i < addview.getChildCount(); i++) {
						list_make.get(i).setId(list_make.get(i).getId() - 1);
					}
					onClickChildView();
					
				}break;
				
				case GETJSON:{
					// The reply ends the task first, so a later onOk can start a new one.
					unTask();
					try {
						JSONObject mJsonObject	=	(JSONObject) msg.obj;
						shareUrl				=	mJsonObject.getString("url");
						Log.v("song", "shareUrl="+shareUrl);
					} catch (JSONException e) {
					}
					// The share dialog opens even when the reply could not be parsed.
					onShare();
				}break;
				case ERRORINCONNECT:{
					Toast.makeText(SelectShareImages.this, getString(R.string.connectinerror), Toast.LENGTH_SHORT).show();
					// Resets connection flags in CS that other screens share, then drops the task.
					CS.isconnecttimeout		=	false;
					CS.canConnectNetWork	=	false;
					unTask();
				}break;
				case TIMEOUTCONNECT:{
					Toast.makeText(SelectShareImages.this, getString(R.string.connecttimeout), Toast.LENGTH_SHORT).show();
					CS.isconnecttimeout		=	false;
					CS.canConnectNetWork	=	false;
					unTask();
				}break;

			}
		}
	};

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectshareimages);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.v("song", "dm.widthPixels="+dm.widthPixels);
		Log.v("song", "dm.heightPixels="+dm.heightPixels);
		// Maps a few common screen widths to a thumbnail size; e.g. a 1080-pixel-wide screen gets
		// 250-pixel thumbnails.
		switch(dm.widthPixels){
			case 480:
				w=150;break;
				case 540:
					w=124;break;
					case 720:
						w=165;break;
						case 1080:
							w=250;break;
		}
	
		
		UID				= CS.getSaveString(this, "SAVE_PERSON_UID", "");
		WID				= getResources().getString(R.string.app_building_wedding_id);
		SERVER			= getResources().getString(R.string.app_url);
		
		// titleid has not yet been read from the Intent here, so the field still holds 0 and the
		// "imgarray" extra is read.
		if (titleid!=-1) {
			path		= getIntent().getStringArrayExtra("imgarray");
		}
		titleName		= getIntent().getStringExtra("titlename");
		Log.v("song", "titleName="+titleName);
		
		// The default -1 selects bundled mode, with no album behind it.
		titleid			= getIntent().getIntExtra("titleid", -1);
		Log.v("song", "titleid="+titleid);
		addview		= (LinearLayout) findViewById(R.id.addview);
		gridView	= (GridView) findViewById(R.id.gridView1);
		// A transparent selector hides the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(0));
		
		if (titleid==-1) {
			path_weburl	= getResources().getStringArray(R.array.defaultimage_url);
		}else {
			getItemFromDB_XIANGCE();
		}
		
		// The adapter is built after path and path_weburl are set and reports back through
		// myHandler.
		adapter		= new SelectShareImageGridViewAdapter(this, myHandler, titleid);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Reads column 3 of each row of this album's image query into path_weburl, in cursor order; an
	 * empty result gives an empty array.
	 */
	private void getItemFromDB_XIANGCE(){
		
		imageDB		= new MicroAlbumsImagesDB(UID,String.valueOf(titleid));
			imageDB.openDB(SelectShareImages.this);
			imageDB.queryDB_Id();
				imageDB.cursor.moveToFirst();
				int length	= imageDB.cursor.getCount();
				Log.v("song", "length="+length);
				path_weburl	= new String[length];
				
				for (int i = 0; i < length; i++) {
					path_weburl[i]	= imageDB.cursor.getString(3);
					imageDB.cursor.moveToNext();
				}
				
			imageDB.closeCursor();
			imageDB.closeDB();
	}

	private void onClickChildView(){
		for (int i = 0; i < addview.getChildCount(); i++) {
			final int position	= i;
			addview.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent	= new Intent(SelectShareImages.this,ImageViewer_share.class);
					intent.putExtra("titleid", titleid);
					
					// The viewer gets the bundled index in bundled mode and the file path in album
					// mode.
					if (titleid==-1) {
						intent.putExtra("ps", list_make.get(position).getPosition());
					}else {
						int ps	= list_make.get(position).getPosition();
						intent.putExtra("path", path[ps]);
					}
					startActivity(intent);
				}
			});
		}
	}
	
	public void onOk(View v){
		// Sharing needs at least one chosen image.
		if(list_make==null||(list_make!=null&&list_make.size()==0)){
			Toast.makeText(this, getResources().getString(R.string.selectmorethanone), Toast.LENGTH_SHORT).show();
			return;
		}
		
		String url	= "";
		
		for (int i = 0; i < addview.getChildCount(); i++) {
			// E.g. web URLs a and b give "a,b,", and the substring below cuts the last comma,
			// leaving "a,b".
			url	= url+list_make.get(i).getWeburl()+",";
		}
		url	= url.substring(0, url.lastIndexOf(","));
		
		Log.v("song", "url="+url);
		
		// A tap while a task is running does nothing.
		if (task == null) {
			// The URL list and title are encoded for the query string.
			task	= new ShareTask(this, myHandler, "uid="+UID+"&wid="+WID+"&url="+Uri.encode(url)+"&title="+Uri.encode(titleName));
			Log.v("song", "uid="+UID+"&wid="+WID+"&url="+url+"&title="+titleName);
			task.execute(SERVER+"newapi/userShare.php?");
		}
	}
	
	public void onBack(View v){
		Intent intent	= new Intent();
		// Result 3001 tells the calling screen this one was left with the back button.
		setResult(3001, intent);
		finish();
	}
	
	private void unTask() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:{
				Intent intent	= new Intent();
				setResult(3001, intent);
				finish();
			}
			return false;
	
		}
		return super.onKeyDown(keyCode,event);
	
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a share request still running when the screen goes away.
		unTask();
	};
	
}
