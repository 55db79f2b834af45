package com.dy.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A file transfer shown on the caller's horizontal ProgressDialog, as VideoDownloadTask does it:
 * the dialog is shown on start, fills 0 to 100, and is dismissed at the end. transfer runs in the
 * background under a partial wake lock and returns the arg1 code to post; msg.what carries the
 * caller's ps.
 */
public abstract class ProgressTask extends AsyncTask<String, Integer, Integer> {
	protected Context context;
	private ProgressDialog mProgressDialog;
	private Handler myHandler;
	private int ps;

	protected ProgressTask(Context context, ProgressDialog mProgressDialog, Handler myHandler, int ps) {
		this.context = context;
		this.mProgressDialog = mProgressDialog;
		this.myHandler = myHandler;
		this.ps = ps;
	}

	/**
	 * Does the transfer of the URL given to execute and returns the code for msg.arg1.
	 */
	protected abstract int transfer(String url);

	@Override
	protected Integer doInBackground(String... sUrl) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		wl.acquire();
		try {
			return transfer(sUrl[0]);
		} finally {
			wl.release();
		}
	}

	/**
	 * Shows part of the bar: done of total bytes of step part out of parts steps.
	 */
	protected void progress(long done, long total, int part, int parts) {
		if (total > 0) {
			publishProgress((int) ((part * 100 + done * 100 / total) / parts));
		}
	}

	/**
	 * Saves a GET of url into file, as step part of parts. Any answer but 200, a failure or a
	 * cancel throws, and a partial file is deleted.
	 */
	protected void save(String url, File file, int part, int parts) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		InputStream input = null;
		OutputStream output = null;
		boolean done = false;
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server returned HTTP " + connection.getResponseCode());
			}
			int fileLength = connection.getContentLength();
			input = connection.getInputStream();
			output = new FileOutputStream(file);
			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				if (isCancelled()) {
					throw new IOException("cancelled");
				}
				output.write(data, 0, count);
				total += count;
				progress(total, fileLength, part, parts);
			}
			done = true;
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {}
			connection.disconnect();
			if (!done) {
				file.delete();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog.setProgress(0);
		mProgressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		mProgressDialog.dismiss();
		Message ms = new Message();
		ms.what = ps;
		ms.arg1 = result;
		myHandler.sendMessage(ms);
	}

	@Override
	protected void onCancelled() {
		mProgressDialog.dismiss();
	}
}
