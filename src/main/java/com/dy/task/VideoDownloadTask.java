/*
 * The task holds a partial wake lock while streaming the HTTP body to a file in 4096-byte chunks.
 * It publishes percentages to the activity's own mProgressDialog along the way. The URL comes from
 * execute, and the file name is built from the uid and filmId given to the constructor.
 * onPostExecute sends a Message with what set to ps and arg1 set to 1001 on success or 1002 on
 * failure.
 */
package com.dy.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.dy.common.CS;
import com.dy.dyapp30.MainLeftActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a video into the SD path's video folder as video_MV + UID + filmId + .mp4. A null
 * result means success; any string means failure.
 */
public class VideoDownloadTask extends AsyncTask<String, Integer, String>{
	private Handler myHandler;
	private MainLeftActivity activity;
	private String UID, filmId;
	/**
	 * Passed back as Message.what so the Handler can tell which item the download belonged to.
	 */
	private int ps;

	public VideoDownloadTask(MainLeftActivity activity,String uid,String filmId,Handler myHandler,int ps){
		this.activity=activity;
		this.UID=uid;
		this.filmId=filmId;
		this.myHandler=myHandler;
		this.ps=ps;
	}

	@Override
	protected String doInBackground(String... sUrl) {
		HttpURLConnection connection = null;
		PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
		// Acquired before any network work and released in the outer finally, so it is freed even
		// on the early returns below.
		wl.acquire();
		boolean failed = false;
		String error=null;
		try {
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(sUrl[0]);

				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// A non-200 reply returns its status text, which onPostExecute turns into 1002;
				// the inner finally still closes the connection.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode()+ " " + connection.getResponseMessage();
				}

				int fileLength = connection.getContentLength();
				File videoDir=new File(CS.getSDPath(activity)+"video/");
				// mkdir creates only this last directory, so the SD path itself must already exist
				// or the FileOutputStream will fail.
				if(!videoDir.exists()){
					videoDir.mkdir();
				}
				input = connection.getInputStream();
				output = new FileOutputStream(CS.getSDPath(activity)+"video/"+"video_MV"+UID+filmId+".mp4");

				//下载视频
				byte data[] = new byte[4096];
				// A long keeps total * 100 from overflowing; for example, 2048 of 8192 bytes gives
				// 25.
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// Returning on cancel leaves a partial file; AsyncTask then calls onCancelled
					// rather than onPostExecute.
					if (isCancelled()) {
						return null;
					}
					total += count;
					// getContentLength is -1 when the length is unknown, so no progress is
					// published and the dialog keeps its current state.
					if (fileLength > 0)
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			}catch (Exception e) {
				// Any exception, including a failed open or write, becomes the returned error
				// string.
				error=e.toString();
				failed=true;
			} finally {
				// Both streams are closed before disconnect; a close failure is ignored and does
				// not change the result.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {}
				if (connection != null)
					connection.disconnect();
			}
		} finally {
			wl.release();
		}
		if(failed){
			return error;
		}else{
			return null;
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.mProgressDialog.show();
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// The first update switches the dialog from spinner to a 0 to 100 bar.
		activity.mProgressDialog.setIndeterminate(false);
		activity.mProgressDialog.setMax(100);
		activity.mProgressDialog.setProgress(progress[0]);
	}
	
	 @Override
	 protected void onPostExecute(String result) {
		 activity.mProgressDialog.dismiss();
		 Message ms=new Message();
		 ms.what=ps;
		 // Only null counts as success, so the non-200 text and exception strings both map to
		 // 1002.
		 if (result != null){
				//下载视频失败
			 ms.arg1=1002;
		 }else{
			//下载视频成功
			 ms.arg1=1001;
		 }
		 myHandler.sendMessage(ms);
	 }
}
