/*
 * Shows an image file, named by the "path" extra, full screen, and closes when the root layout is
 * tapped. onCreate posts GETBITMAP to its own Handler, which starts an AsyncTask. The task shows
 * the progress bar, decodes the file off the main thread with fitSizePic into the bitmap field,
 * then hides the bar in onPostExecute and sets the bitmap if one was produced. A missing file or
 * failed decode leaves the view empty.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dy.common.CS;

import java.io.File;

public class ImageViewer extends Activity {
	private String path;
	private RelativeLayout root;
	private ImageView image;
	private final int GETBITMAP = 1000;
	private ProgressBar progressBar1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageviewer);
		path = this.getIntent().getStringExtra("path");
		root = (RelativeLayout)findViewById(R.id.root);
		image = (ImageView)findViewById(R.id.imageView1);
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		Message ms = new Message();
		ms.arg1 = GETBITMAP;
		myHandler.sendMessage(ms);
		root.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				ImageViewer.this.finish();
			}});
	}
	
	/**
	 * Written by doInBackground on a worker thread and read in onPostExecute, which runs on the
	 * main thread after the background work ends.
	 */
	private Bitmap bitmap = null;
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case GETBITMAP://获取bitmap
				new AsyncTask(){
					@Override
					protected Object doInBackground(Object... params) {
						try{
						// A null path makes new File throw, which the catch only prints, leaving
						// bitmap null.
						File f = new File(path);
						if(f.exists()){

							bitmap = fitSizePic(f);
							
							
						}
						}catch(Exception e){
							e.printStackTrace();
						}
						return null;
					}
					@Override
					public void onPreExecute() {
				

						progressBar1.setVisibility(View.VISIBLE);
						
						super.onPreExecute();
					}
					@Override
					protected void onProgressUpdate(Object... values) {
						super.onProgressUpdate(values);
						progressBar1.setVisibility(View.GONE);
					}

					@Override
					public void onPostExecute(Object result) {
						super.onPostExecute(result);
						progressBar1.setVisibility(View.GONE);
						
						if(bitmap!=null){
							image.setImageBitmap(bitmap);
		
						}
						
					}
					
				}.execute();
				break;
			
				
			}
		}
	};
	/**
	 * 适当压缩图片
	 */
	public static Bitmap fitSizePic(File f) {
		// Picks a first sample from the byte size alone: under 819200 bytes decodes full size,
		// under 1048576 halves each side, larger files quarter it; e.g. a 900,000-byte file gets
		// 2.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		
		if (f.length() < 20480) { // 0-20k
			opts.inSampleSize = 1;// 原图
		} else if (f.length() < 51200) { // 20-50k
			opts.inSampleSize = 1;// 原图
		} else if (f.length() < 307200) {// 50-300k
			opts.inSampleSize = 1;// 原图
		} else if (f.length() < 819200) { // 300k-800k
			opts.inSampleSize = 1;// 原图
		} else if (f.length() < 1048576) {// 800k-1m
			opts.inSampleSize = 2;
		}else{
			opts.inSampleSize = 4;
		}
		// A small file can still hold a photo of many pixels: its bounds raise the sample until
		// the whole photo fits about the screen, so it is not decoded whole.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), opts);
		opts.inJustDecodeBounds = false;
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// The larger of the two samples wins, so the screen-based value from CS.fitSampleSize can
		// only raise the size-based one; system display metrics are used because this method is
		// static.
		opts.inSampleSize = Math.max(opts.inSampleSize, CS.fitSampleSize(opts, dm.widthPixels, dm.heightPixels));
		return BitmapFactory.decodeFile(f.getPath(), opts);
	}
}
