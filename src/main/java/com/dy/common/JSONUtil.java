package com.dy.common;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the studio server. Each request first sets CS.canConnectNetWork back to true and
 * CS.isconnecttimeout back to false, so that an earlier failure does not fail every later call.
 */
public class JSONUtil {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * POSTs params (a hand-built form string, sent as UTF-8) to url and returns the reply as one
	 * JSON object. A connection failure or an HTTP status other than 200 throws IOException, and a
	 * reply that is not a JSON object throws JSONException. A timeout sets CS.isconnecttimeout and
	 * returns null, so the tasks report it as a timeout rather than as a network error.
	 */
	public static JSONObject getJson_post(String url, String params) throws IOException, JSONException {
		HttpURLConnection conn = open(url);
		try {
			byte[] body = (params == null ? "" : params).getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			String text = read(conn);
			if (text.startsWith("\uFEFF")) {
				text = text.substring(1);
			}
			return new JSONObject(text);
		} catch (SocketTimeoutException e) {
			Log.v("song", "getJson_post timeout " + url);
			CS.isconnecttimeout = true;
			return null;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * GETs url and returns the body of its 200 reply as UTF-8 text; any other status throws
	 * IOException.
	 */
	public static String getText(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Opens url with the connect and read timeouts, after clearing both CS flags.
	 */
	static HttpURLConnection open(String url) throws IOException {
		CS.canConnectNetWork = true;
		CS.isconnecttimeout = false;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	/**
	 * The body of a 200 reply. Any other status throws IOException.
	 */
	static InputStream stream(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code + " from " + conn.getURL());
		}
		return conn.getInputStream();
	}

	/**
	 * The body of a 200 reply as UTF-8 text, trimmed. Any other status throws IOException.
	 */
	static String read(HttpURLConnection conn) throws IOException {
		InputStream in = stream(conn);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			return new String(bytes.toByteArray(), "UTF-8").trim();
		} finally {
			in.close();
		}
	}
}
