package com.dy.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dy.dyapp30.DeleteAlbums;
import com.dy.dyapp30.R;

import java.io.File;

/**
 * Deletes the folder given to execute with everything in it. Handler gets arg1 3005 when it is
 * gone and 3006 when it is still there.
 */
public class DeleteFilesTask extends AsyncTask<File, Integer, Boolean> {
	private Handler myHandler;
	private Activity activity;
	private ProgressDialog mProgressDialog;

	public DeleteFilesTask(Activity activity, Handler myHandler) {
		this.activity = activity;
		this.myHandler = myHandler;
	}

	@Override
	protected Boolean doInBackground(File... files) {
		DeleteAlbums.delete(files[0]);
		return !files[0].exists();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading_txt), true, false);
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		mProgressDialog.dismiss();
		Message ms = new Message();
		ms.arg1 = deleted ? 3005 : 3006;
		myHandler.sendMessage(ms);
	}

	@Override
	protected void onCancelled() {
		mProgressDialog.dismiss();
	}
}
