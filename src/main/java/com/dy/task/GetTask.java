package com.dy.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dy.common.CS;
import com.dy.common.JSONUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Fetches the URL given to execute with a GET and hands the raw reply text to the handler: arg1
 * errorCode on a network error, timeoutCode on a timeout, otherwise okCode with the text in obj
 * (the handlers read it with String.valueOf, as "-1", a JSON array or a JSON object). The
 * pull-to-refresh list, if any, is released when the task ends or is cancelled.
 */
public class GetTask extends AsyncTask<String, Integer, String> {
	private Handler myHandler;
	private PullToRefreshListView listView;
	private int errorCode, timeoutCode, okCode;
	private int code;

	public GetTask(Handler myHandler, PullToRefreshListView listView, int errorCode, int timeoutCode, int okCode) {
		this.myHandler = myHandler;
		this.listView = listView;
		this.errorCode = errorCode;
		this.timeoutCode = timeoutCode;
		this.okCode = okCode;
	}

	@Override
	protected String doInBackground(String... sUrl) {
		code = okCode;
		try {
			return JSONUtil.getText(sUrl[0]);
		} catch (SocketTimeoutException e) {
			code = timeoutCode;
			CS.isconnecttimeout = true;
		} catch (IOException e) {
			Log.v("song", "GetTask " + e);
			code = errorCode;
			CS.canConnectNetWork = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		refreshComplete();
		Message ms = new Message();
		ms.arg1 = code;
		if (code == okCode) {
			ms.obj = result;
		}
		myHandler.sendMessage(ms);
	}

	@Override
	protected void onCancelled() {
		refreshComplete();
	}

	private void refreshComplete() {
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}
}
