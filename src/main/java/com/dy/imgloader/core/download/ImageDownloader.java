package com.dy.imgloader.core.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Opens the stream of an image URI: http and https are fetched over the network, file URIs (or a
 * URI without a scheme, taken as a path) are read from disk. Each call opens a new stream.
 */
public class ImageDownloader {

	private static final int CONNECT_TIMEOUT = 5 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;
	private static final int MAX_REDIRECTS = 5;

	public InputStream getStream(URI imageUri) throws IOException {
		String scheme = imageUri.getScheme();
		if (scheme == null || "file".equalsIgnoreCase(scheme)) {
			String path = imageUri.getPath();
			if (path == null || path.length() == 0) {
				throw new IOException("No file path in " + imageUri);
			}
			return new BufferedInputStream(new FileInputStream(new File(path)));
		}
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			return getNetworkStream(imageUri.toURL());
		}
		throw new IOException("Unsupported image URI scheme: " + imageUri);
	}

	private InputStream getNetworkStream(URL url) throws IOException {
		// HttpURLConnection does not follow a redirect that changes http to https, so
		// redirects are followed here.
		for (int i = 0; i <= MAX_REDIRECTS; i++) {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setInstanceFollowRedirects(false);
			int code = conn.getResponseCode();
			if (code >= 300 && code < 400 && conn.getHeaderField("Location") != null) {
				url = new URL(url, conn.getHeaderField("Location"));
				conn.disconnect();
				continue;
			}
			if (code >= 400 || code < 0) {
				conn.disconnect();
				throw new IOException("HTTP " + code + " for " + url);
			}
			return new BufferedInputStream(conn.getInputStream());
		}
		throw new IOException("Too many redirects for " + url);
	}
}
