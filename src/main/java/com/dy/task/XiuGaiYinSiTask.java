/*
 * Sends a privacy-settings POST in the background and reports the outcome to a Handler through a
 * Message. A non-cancelable spinner is shown first. doInBackground stores the parsed reply or
 * records a failure in the static CS flags. onPostExecute turns them into arg1 101, 102, or 1000
 * with the JSON. These are the same codes RegisterTask sends, so a Handler serving both cannot
 * tell them apart by code.
 */
package com.dy.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dy.common.CS;
import com.dy.common.JSONUtil;
import com.dy.dyapp30.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class XiuGaiYinSiTask extends AsyncTask<String, Integer, String> {
	/**
	 * Null unless the POST completed without throwing.
	 */
	private JSONObject mJsonObject = null;
	private ProgressDialog mProgressDialog;
	private Handler myHandler;
	private Activity activity;
	private String param;

	public XiuGaiYinSiTask(Activity activity, Handler myhandler, String param) {
		this.myHandler = myhandler;
		this.activity = activity;
		this.param = param;

	}

	@Override
	protected String doInBackground(String... sUrl) {

		try {
			// Malformed URL, encoding, runtime and JSON errors count as a connect error, as an
			// IOException does, so 1000 always comes with the JSON.
			mJsonObject = JSONUtil.getJson_post(sUrl[0], param);// 修改隐私设置
		} catch (MalformedURLException e1) {
			CS.canConnectNetWork = false;
		} catch (UnsupportedEncodingException e1) {
			CS.canConnectNetWork = false;
		} catch (IOException e2) {
			CS.canConnectNetWork = false;
		} catch (RuntimeException rune) {
			CS.canConnectNetWork = false;
		} catch (JSONException e3) {
			CS.canConnectNetWork = false;
		} catch (Exception e4) {
			// Any exception type not listed above sets only the timeout flag.
			CS.isconnecttimeout = true;
		}

		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String loadingTXT = activity.getString(R.string.loading_txt);
		// The user cannot cancel it; onPostExecute dismisses it.
		mProgressDialog = ProgressDialog.show(activity, "", loadingTXT, true, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		mProgressDialog.dismiss();
	}

	@Override
	protected void onPostExecute(String result) {
		mProgressDialog.dismiss();
		Message ms = new Message();
		// Flags left by earlier tasks are read too. The connect error is checked first, so when
		// both flags are set the result is 101.
		if (!CS.canConnectNetWork) {// 连接异常
			ms.arg1 = 101;

		} else if (CS.isconnecttimeout) {// 连接超时
			ms.arg1 = 102;
		} else {
			// 请求完成
			ms.arg1 = 1000;
			ms.obj = mJsonObject;
		}
		myHandler.sendMessage(ms);
	}

}
