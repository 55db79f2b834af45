/*
 * Sends a forgotten-password request as a POST and reports the outcome to a Handler as a Message.
 * onPreExecute shows a loading dialog over the ForgetPasswordActivity, doInBackground calls
 * JSONUtil.getJson_post off the UI thread, prints any exception's stack trace and records the
 * failure in the static CS flags, and onPostExecute dismisses the dialog and maps the flags to
 * arg1: 101 for no connection, 102 for a timeout, and 1000 with the reply's JSON in obj otherwise.
 * The shared static flags mean the code sent also depends on values set earlier by other code.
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
import com.dy.dyapp30.ForgetPasswordActivity;
import com.dy.dyapp30.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 发送忘记密码请求，并通过Handler返回结果
 * 
 */
public class ForgetPasswordTask extends AsyncTask<String, Integer, String> {
	private Handler myHandler; // 定义Handler对象
	/**
	 * Used only as the context for the loading text and the dialog.
	 */
	private ForgetPasswordActivity activity;// 上下文对象
	/**
	 * Held as a Dialog since only dismiss is called on it.
	 */
	private Dialog mProgressDialog;// 进度条对话框
	private String param; // 参数串
	private JSONObject mJsonObject = null;

	public ForgetPasswordTask(ForgetPasswordActivity activity,
			Handler myHandler, String param) {
		super();
		this.activity = activity;
		this.myHandler = myHandler;
		this.param = param;
	}

	// 后台执行，进度条不处理
	@Override
	protected String doInBackground(String... sUrl) {
		// Every failure but a timeout clears canConnectNetWork, so the handler hears of it as 101.
		try {
			// The URL is the first argument to execute; with none, the index throws inside this
			// try and is caught as a RuntimeException, reported as no connection.
			mJsonObject = JSONUtil.getJson_post(sUrl[0], param);
		} catch (MalformedURLException e) {
			// Printing the stack trace does not change the code sent to the handler.
			e.printStackTrace();
			CS.canConnectNetWork = false;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			CS.canConnectNetWork = false;
		} catch (IOException e) {
			e.printStackTrace();
			CS.canConnectNetWork = false;
		} catch (RuntimeException e) {
			e.printStackTrace();
			CS.canConnectNetWork = false;
		} catch (JSONException e) {
			e.printStackTrace();
			CS.canConnectNetWork = false;
		}catch (Exception e) {
			e.printStackTrace();
			// Only checked exceptions not caught above reach here, and they are reported as a
			// timeout.
			CS.isconnecttimeout = true;
		}
		// The outcome travels through the field and the CS flags, so the returned value is
		// ignored.
		return null;
	}

	/**
	 * 显示加载进度对话框
	 */
	@Override
	protected void onPreExecute() {
		String mess = activity.getString(R.string.loading_txt);
		// Indeterminate and not cancelable; the cancel listener does nothing.
		mProgressDialog = ProgressDialog.show(activity, "", mess, true, false,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
		super.onPreExecute();
	}

	/**
	 * 进度更新时关闭进度对话框
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Dismisses the dialog on a progress update; onPostExecute dismisses it again at the end.
		mProgressDialog.dismiss();
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(String result) {
		mProgressDialog.dismiss();
		Message ms = new Message();
		// This task sets the static CS flags but never clears them. No connection outranks a
		// timeout; otherwise 1000 is sent with the reply's JSON.
		if (!CS.canConnectNetWork) {
			ms.arg1 = 101;
		} else if (CS.isconnecttimeout) {
			ms.arg1 = 102;
		} else {
			ms.arg1 = 1000;
			ms.obj = mJsonObject;
		}
		// The message is handled on the Handler's own thread.
		myHandler.sendMessage(ms);
	}
}
