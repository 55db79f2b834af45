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

public class BangDingTask extends AsyncTask<String, Integer, String> {
	private Handler myHandler; // 定义Handler对象
	private Activity activity;// 上下文对象
	private ProgressDialog mProgressDialog;// 进度条对话框
	private String param; // 参数串
	private JSONObject mJsonObject = null;

	public BangDingTask(Activity activity, Handler myHandler, String param) {
		super();
		this.myHandler = myHandler;
		this.activity = activity;
		this.param = param;
	}

	@Override
	protected String doInBackground(String... sUrl) {
		// A malformed URL, an encoding, runtime or JSON error counts as a connect error, as an
		// IOException does, so the handler never gets the reply code with a null mJsonObject.
		try {
			mJsonObject = JSONUtil.getJson_post(sUrl[0], param);
		}  catch (MalformedURLException e) {
			CS.canConnectNetWork = false;
		} catch (UnsupportedEncodingException e1) {
			CS.canConnectNetWork = false;
		}
		catch (RuntimeException e) {
			CS.canConnectNetWork = false;
		} catch (JSONException e) {
			CS.canConnectNetWork = false;
		}catch (IOException e) {
			CS.canConnectNetWork = false;
		}catch (Exception e) {
			CS.isconnecttimeout = true;
		} 
		// The result travels in mJsonObject, so this always returns null.
		return null;
	}

	/**
	 * 显示加载进度对话框
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String mess = activity.getString(R.string.loading_txt);
		// The dialog is not cancelable, so it stays until onPostExecute dismisses it.
		mProgressDialog = ProgressDialog.show(activity, "", mess, true,
				false, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
	}

	/**
	 * 进度更新时关闭进度对话框
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		mProgressDialog.dismiss();
	}

	@Override
	protected void onPostExecute(String result) {
		mProgressDialog.dismiss();
		Message ms = new Message();
		
		// This task sets the static CS flags but never clears them. No connection outranks a
		// timeout; otherwise 3005 is sent with the JSON.
		if (!CS.canConnectNetWork) {
			ms.arg1 = 3013;
		} else if (CS.isconnecttimeout == true) {
			ms.arg1 = 3014;
		} else {
			ms.arg1 = 3005;
			ms.obj = mJsonObject;
		}
		myHandler.sendMessage(ms);
	}
	
}
