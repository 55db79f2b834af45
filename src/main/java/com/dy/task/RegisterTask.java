/*
 * Posts a registration request off the UI thread and reports the outcome to a Handler as a Message
 * whose arg1 is a status code. onPreExecute shows a spinner. doInBackground calls
 * JSONUtil.getJson_post with the URL given to execute and the body given to the constructor.
 * onPostExecute dismisses the spinner and picks the code from the static flags in CS, which
 * doInBackground changes on failure and which other tasks also use.
 */
package com.dy.task;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dy.common.CS;
import com.dy.common.JSONUtil;
import com.dy.dyapp30.R;
import com.dy.dyapp30.RegisterActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends AsyncTask<String, Integer, String> {
	/**
	 * Set only when the POST returns normally; it stays null after any exception.
	 */
	private JSONObject mJsonObject=null;
	private Handler myHandler;
	private RegisterActivity activity;
	private String param;
	private Dialog mProgressDialog;

	public RegisterTask(RegisterActivity activity, Handler myhandler,String param) {
		this.activity = activity;
		this.myHandler = myhandler;
		this.param=param;
	}

	@Override
	protected String doInBackground(String... sUrl) {

		try {
			// Every failure but a timeout clears canConnectNetWork, so it ends as arg1 101.
			mJsonObject=JSONUtil.getJson_post(sUrl[0],param);// 注册
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			CS.canConnectNetWork = false;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			CS.canConnectNetWork = false;
		} catch (IOException e2) {
			e2.printStackTrace();
			CS.canConnectNetWork = false;
		} catch (RuntimeException rune) {
			rune.printStackTrace();
			CS.canConnectNetWork = false;
		} catch (JSONException e3) {
			e3.printStackTrace();
			CS.canConnectNetWork = false;
		} catch (Exception e4) {
			e4.printStackTrace();
			// An exception type not matched above sets the timeout flag instead of clearing
			// canConnectNetWork.
			CS.isconnecttimeout = true;
		}
		// The return value is unused; the result travels through mJsonObject and the CS flags.
		return null;
	}

	@Override
	 protected void onPreExecute() {
		String loadingTXT=activity.getString(R.string.register_loading);
		// Not cancelable, so the back key does not close it; only the dismiss in onPostExecute
		// removes it.
		mProgressDialog = ProgressDialog.show(activity, "", loadingTXT, true, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		mProgressDialog.dismiss();
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(String result) {
		mProgressDialog.dismiss();
		Message ms = new Message();
		// The flags are read as they stand, including values left by earlier tasks. The connect
		// check comes first, so with canConnectNetWork false and isconnecttimeout true the code is
		// 101.
		if (!CS.canConnectNetWork) {//连接异常
			ms.arg1 = 101;

		} else if (CS.isconnecttimeout) {//连接超时
			ms.arg1 = 102;
		} else {
			ms.arg1 = 1000;//注册成功
			ms.obj=mJsonObject;
		}
		myHandler.sendMessage(ms);
	}
}
