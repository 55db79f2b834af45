package com.dy.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dy.common.CS;
import com.dy.common.JSONUtil;
import com.dy.dyapp30.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the caller's parameter string to the URL given to execute, under a loading dialog, and
 * hands the reply to the handler: arg1 errorCode on a network error or a reply that can't be read,
 * timeoutCode on a timeout, otherwise okCode with the reply JSONObject in obj. The subclasses
 * only fix the codes their caller's handler reads.
 */
public class PostTask extends AsyncTask<String, Integer, String> {
	private JSONObject mJsonObject = null;
	private ProgressDialog mProgressDialog;
	private Handler myHandler;
	private Activity activity;
	private String param;
	private int errorCode, timeoutCode, okCode;
	private int code;

	public PostTask(Activity activity, Handler myHandler, String param, int errorCode, int timeoutCode,
			int okCode) {
		this.activity = activity;
		this.myHandler = myHandler;
		this.param = param;
		this.errorCode = errorCode;
		this.timeoutCode = timeoutCode;
		this.okCode = okCode;
	}

	@Override
	protected String doInBackground(String... sUrl) {
		// The outcome is kept in the task itself, so flags left behind by an earlier request do
		// not decide it. The CS flags are still set, as the other tasks do. getJson_post clears
		// them first, and it reports a timeout by setting isconnecttimeout.
		code = okCode;
		try {
			mJsonObject = JSONUtil.getJson_post(sUrl[0], param);
			if (CS.isconnecttimeout) {
				code = timeoutCode;
			}
		} catch (SocketTimeoutException e) {
			code = timeoutCode;
			CS.isconnecttimeout = true;
		} catch (IOException e) {
			code = errorCode;
			CS.canConnectNetWork = false;
		} catch (JSONException | RuntimeException e) {
			// A reply that is not JSON ends as a network error.
			Log.v("song", "PostTask " + e);
			code = errorCode;
			CS.canConnectNetWork = false;
		} catch (Exception e) {
			code = timeoutCode;
			CS.isconnecttimeout = true;
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Not cancelable, so the dialog stays up until the task ends.
		mProgressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading_txt), true, false);
	}

	@Override
	protected void onPostExecute(String result) {
		mProgressDialog.dismiss();
		Message ms = new Message();
		ms.arg1 = code;
		if (code == okCode) {
			ms.obj = mJsonObject;
		}
		myHandler.sendMessage(ms);
	}

	@Override
	protected void onCancelled() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
