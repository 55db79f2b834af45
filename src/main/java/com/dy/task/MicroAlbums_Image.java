package com.dy.task;

import android.app.Activity;
import android.os.Handler;

/**
 * Asks for the image list of one album. Handler gets arg1 910 on network error, 911 on timeout,
 * and 1010 otherwise with the reply JSONObject in obj (message, img).
 */
public class MicroAlbums_Image extends PostTask {
	public MicroAlbums_Image(Activity activity, Handler myHandler, String param) {
		super(activity, myHandler, param, 910, 911, 1010);
	}
}
