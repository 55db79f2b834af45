package com.dy.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the picked photos in one multipart/form-data POST (fields file0, file1, ... in the
 * order picked) to the URL given to execute, which already carries uid, wid, title and music. The
 * passed dialog shows the bytes sent. Handler gets arg1 1000 when the server answers 200, 1001
 * when it answers anything else (the caller then retries), 900 on a timeout and 901 on any other
 * failure.
 */
public class MicroMakeUploadImageTask extends ProgressTask {
	private String[] path;
	private String UID;

	public MicroMakeUploadImageTask(Activity activity, Handler myHandler, String[] path, String uid,
			ProgressDialog mProgressDialog) {
		super(activity, mProgressDialog, myHandler, 0);
		this.path = path;
		this.UID = uid;
	}

	@Override
	protected int transfer(String sUrl) {
		HttpURLConnection connection = null;
		try {
			String boundary = "----dyapp" + System.currentTimeMillis();
			List<File> files = new ArrayList<File>();
			List<byte[]> heads = new ArrayList<byte[]>();
			byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
			long length = tail.length;
			for (String p : path) {
				File file = new File(p);
				// A photo gone from the gallery since it was picked is left out.
				if (!file.isFile()) {
					continue;
				}
				byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + files.size()
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8");
				files.add(file);
				heads.add(head);
				length += head.length + file.length() + 2;
			}
			Log.v("song", "upload uid=" + UID + " files=" + files.size() + " bytes=" + length);
			connection = (HttpURLConnection) new URL(sUrl).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			connection.setFixedLengthStreamingMode((int) length);
			OutputStream output = connection.getOutputStream();
			byte data[] = new byte[4096];
			long total = 0;
			for (int i = 0; i < files.size(); i++) {
				output.write(heads.get(i));
				InputStream input = new FileInputStream(files.get(i));
				int count;
				while ((count = input.read(data)) != -1) {
					if (isCancelled()) {
						input.close();
						return 901;
					}
					output.write(data, 0, count);
					total += count;
					progress(total, length, 0, 1);
				}
				input.close();
				output.write("\r\n".getBytes("UTF-8"));
			}
			output.write(tail);
			output.close();
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? 1000 : 1001;
		} catch (SocketTimeoutException e) {
			return 900;
		} catch (IOException e) {
			Log.v("song", "MicroMakeUploadImageTask " + e);
			return 901;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
