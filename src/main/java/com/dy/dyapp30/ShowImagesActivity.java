/*
 * Plays a looping slideshow of an album's images, or of three bundled drawables when titleid is
 * -1, starting at the position passed in, with background music. A Timer fires every period
 * milliseconds and posts to a main-thread Handler; each tick shows the image at currentimageindex
 * (album files are decoded in an AsyncTask), then showAuto plays a random animation and moves the
 * index on, wrapping at the end. A tap or the back key steps the index back by one and returns it
 * as extra "position" with result 3000. onDestroy stops the timer and releases the player and the
 * animation.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dy.common.CS;
import com.dy.db.MicroAlbumsDB;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ShowImagesActivity extends Activity {

	private MicroAlbumsDB maDb;
	
	private String UID;
	private String WID;
	
	private ImageView slidingimage;
	/**
	 * Index of the next image to show; showAuto advances it right after each display.
	 */
	private int currentimageindex = 0;
	private String[] IMAGE_PATHS;
	private int titleid;

	/**
	 * The first slide is shown as soon as the timer is scheduled.
	 */
	private int delay = 0;
	private int period = 3000; // repeat every 3 seconds.
	private Timer timer;

	private MediaPlayer mMediaPlayer	= null;//背景音乐播放器
	private boolean musicPaused	= false;// onPause paused the music, onResume plays it on
	
	/**
	 * Which of the four animations showAuto picked last.
	 */
	private int count	= 0;
	private Random random = new Random();
	private Animation rotateimage = null;
	
	private int[] img_id			=	new int[] {
		R.drawable.i1,R.drawable.i2,R.drawable.i3
	};
	
	private int[] music		= new int[]{
		R.raw.music0,R.raw.music1,R.raw.music2,R.raw.music3,R.raw.music4,R.raw.music5,R.raw.music6,R.raw.music7,R.raw.music8
	};
	
	/**
	 * Reads column 6 of this album's row as an index into music; the cursor and database are
	 * closed in finally even when parsing throws.
	 */
	private int getMusicId(int titleid){
		if (maDb==null) {
			maDb	= new MicroAlbumsDB(UID);
		}
		maDb.openDB(ShowImagesActivity.this);
		try {
			maDb.queryDB_ID(String.valueOf(titleid));
			maDb.cursor.moveToFirst();
			int id	= Integer.valueOf(maDb.cursor.getString(6));
			Log.v("song", "id="+id);
			return id;
		} finally {
			maDb.closeCursor();
			maDb.closeDB();
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autoshowimages);
		
		WID				= getResources().getString(R.string.app_building_wedding_id);
		UID				= CS.getSaveString(ShowImagesActivity.this, "SAVE_PERSON_UID", "");
		
		titleid			= getIntent().getIntExtra("titleid", -1);
		Log.v("song", "======showimage==========titleid="+titleid);
		if (titleid!=-1) {
			IMAGE_PATHS		= getIntent().getExtras().getStringArray("imgarray");
		}
		
		// Start position chosen by the caller; defaults to 0.
		currentimageindex	= getIntent().getIntExtra("position", 0);
		Log.v("song", "currentimageindex="+currentimageindex);
		
		slidingimage = (ImageView) findViewById(R.id.autoshowimage);
		
		slidingimage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After a tick the index already points past the image on screen, so stepping back
				// returns the shown one; e.g. showing 2 of 5 leaves 3, and a tap returns 2, while
				// index 0 wraps to the last image.
				if (titleid!=-1) {
					if(currentimageindex>0){
						currentimageindex--;
					}else {
						currentimageindex	= IMAGE_PATHS.length-1;
					}
				}else {
					if(currentimageindex>0){
						currentimageindex--;
					}else {
						currentimageindex	= img_id.length-1;
					}
				}
				
				Intent intent	= new Intent();
				intent.putExtra("position", currentimageindex);
				setResult(3000, intent);
				finish();
			}
		});
		
		init();
		playMusic();
	}

	public void init() {
		// Created on the calling thread, the main thread here, so posted work runs there.
		final Handler mHandler = new Handler();

		// Create runnable for posting
		final Runnable mUpdateResults = new Runnable() {
			public void run() {
				AnimateandSlideShow();
			}
		};

		// The existing timer is reused; onPause and onDestroy set it to null, so a later init
		// creates a new one.
		if (timer == null ) {
			timer = new Timer(); // At this line a new Thread will be created
		}
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// TimerTask runs on the timer's own thread; posting moves the view work to the
				// main thread.
				mHandler.post(mUpdateResults);
			}

		}, delay, period); // delay in milliseconds
	}


	private void showAuto(){
		
		
		if (slidingimage!=null) {	
			if (random==null) {
				random	= new Random();
			}
			// count is 0 to 3 and picks one of the four animations.
			count	= Math.abs(random.nextInt(4));
			Log.v("song", "count="+count);
			
			switch (count) {
				case 0:
					rotateimage	= AnimationUtils.loadAnimation(this, R.anim.bounce);
					slidingimage.startAnimation(rotateimage);
				break;
				case 1:
					slidingimage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
				    break;
				case 2:
				{
					slidingimage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
				}break;
				case 3:
				{
					slidingimage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down));
				}
				break;
		
				default:
					break;
			}
			
			
			// Wraps to 0 after the last image; e.g. with three bundled images the index runs 0, 1,
			// 2, 0.
			if (titleid==-1) {
				if(currentimageindex<img_id.length-1){
					currentimageindex++;
				}else {
					currentimageindex	= 0;
				}
			}else {
				if(currentimageindex<IMAGE_PATHS.length-1){
					currentimageindex++;
				}else {
					currentimageindex	= 0;
				}
			}
			
			
		}
		
	}
	
	
	
	private void AnimateandSlideShow() {
		
		
		if (titleid!=-1) {
			
			// Decoding an album file runs off the main thread; the view is only touched in
			// onPostExecute.
			new AsyncTask() {
				Bitmap img;
				
				@Override
				protected Object doInBackground(Object... params) {
					
					try {
						img = CS.getImage(ShowImagesActivity.this,IMAGE_PATHS[currentimageindex]);
					} catch (OutOfMemoryError e) {
						Log.v("song", "---------------OutOfMemoryError---------------");
					}catch (Exception e) {
						e.printStackTrace();
						Log.v("song", "--------------e-------------"+e.getMessage());
					}

					return null;
				}
				
				public void onPreExecute() {
					super.onPreExecute();
				}

				protected void onProgressUpdate(Object... values) {
					super.onProgressUpdate(values);
				}

				@Override
				public void onPostExecute(Object result) {
					super.onPostExecute(result);
					
					if (img!=null) {
						slidingimage.setImageBitmap(img);
						showAuto();
					}
				}
			}.execute();
			
			
		}else {
			// Bundled drawables are set straight from resources on the main thread.
			slidingimage.setImageResource(img_id[currentimageindex]);
			showAuto();
		}
		
		
		
	}

	protected void onDestroy() {
		super.onDestroy();
		
		if (timer!=null) {
			timer.cancel();
			timer	= null;
		}
		
		if (mMediaPlayer!=null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer	= null;
		}
		
		if (rotateimage!=null) {
			rotateimage.cancel();
			rotateimage	= null;
		}
		
		if (random!=null) {
			random	= null;
		}
		
		
		
	}

	
	private void playMusic(){
		if (titleid!=-1) {
			// Looks for a custom track saved in the album's folder on storage before falling back
			// to a bundled one.
			String path	= CS.getSDPath(ShowImagesActivity.this)+
			WID+CS.albums_firstpath_1+UID+CS.albums_firstpath_2+"/"+titleid+"/"+"music.mp3";
			
			File file	= new File(path);
			if (file.exists()) {
				Log.v("song", "-----------------file.exists()-----------------");
				
				try {
					if (mMediaPlayer==null) {
						mMediaPlayer=	new MediaPlayer();
					}
					
					// reset returns a reused player to its idle state so a new data source can be
					// set.
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(path);
					mMediaPlayer.prepare();
					mMediaPlayer.setLooping(true);
					mMediaPlayer.start();
					
				} catch (IOException e) {
					Log.v("song", "IOException="+e.getMessage());
				}catch (Exception e) {
					Log.v("song", "Exception="+e.getMessage());
				}
				
				
			}else {
				Log.v("song", "--------------!---file.exists()-----------------");
				
				try {
					
					// The album's database row picks a bundled track; a negative index means no
					// music.
					int musicid	= getMusicId(titleid);
					if (musicid>-1) {
						// The player is only created when none exists, so an existing player keeps
						// its current track.
						if (mMediaPlayer==null) {
							mMediaPlayer=	MediaPlayer.create(ShowImagesActivity.this, music[musicid]);
						}
						
						mMediaPlayer.setLooping(true);
						mMediaPlayer.start();
					}
					
				} catch (Exception e) {
					Log.v("song", "Exception="+e.getMessage());
				}
				
			}
			
			
		}
		
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:// 返回
			{
				// Same step back as a tap, so the caller gets the image on screen.
				if (titleid!=-1) {
					if(currentimageindex>0){
						currentimageindex--;
					}else {
						currentimageindex	= IMAGE_PATHS.length-1;
					}
				}else {
					if(currentimageindex>0){
						currentimageindex--;
					}else {
						currentimageindex	= img_id.length-1;
					}
				}

				
				Intent intent	= new Intent();
				intent.putExtra("position", currentimageindex);
				setResult(3000, intent);
				finish();
			}
			return false;
	
		}
		return super.onKeyDown(keyCode, event);
	}
	

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟
		// What onPause stopped goes on; the first resume finds the timer onCreate started.
		if (timer==null) {
			init();
		}
		if (musicPaused) {
			mMediaPlayer.start();
		}
    }
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);//友盟
		// Left without finishing (Home key...): no slides are decoded and no music plays meanwhile.
		if (timer!=null) {
			timer.cancel();
			timer	= null;
		}
		// Records whether music was actually playing, so onResume restarts only a player it
		// paused.
		musicPaused	= mMediaPlayer!=null && mMediaPlayer.isPlaying();
		if (musicPaused) {
			mMediaPlayer.pause();
		}
    }

}
