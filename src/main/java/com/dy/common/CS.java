package com.dy.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dy.adapter.MicroMakeGridViewAdapter;
import com.dy.dyapp30.CoupleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Locale;

import org.json.JSONException;

/**
 * Shared state, saved settings, local files and bitmap helpers.
 */
public class CS {
	/**
	 * False after a network error. Every request in JSONUtil sets it back to true first.
	 */
	public static boolean canConnectNetWork = true;
	/**
	 * True after a timeout. Every request in JSONUtil sets it back to false first.
	 */
	public static boolean isconnecttimeout = false;
	/**
	 * Set by a login, so that MainLeftActivity fetches the avatar again.
	 */
	public static boolean refresh_photo = false;
	/**
	 * An album is stored in getSDPath + WID + albums_firstpath_1 + uid + albums_firstpath_2 + "/" +
	 * album id.
	 */
	public static String albums_firstpath_1 = "/user";
	public static String albums_firstpath_2 = "/albums";

	/**
	 * A string from the default SharedPreferences, where Login and LoadingActivity save them.
	 */
	public static String getSaveString(Context c, String key, String def) {
		return PreferenceManager.getDefaultSharedPreferences(c).getString(key, def);
	}

	public static int getSaveInt(Context c, String key, int def) {
		return PreferenceManager.getDefaultSharedPreferences(c).getInt(key, def);
	}

	/**
	 * The app's folder, CoupleActivity.getSDPath with a trailing "/", created if missing.
	 */
	public static String getSDPath(Context c) {
		File dir = new File(CoupleActivity.getSDPath(c));
		if (!dir.exists() && !dir.mkdirs()) {
			Log.v("song", "getSDPath: cannot create " + dir);
		}
		return dir.getPath() + "/";
	}

	public static void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * A local image file, subsampled to about the screen size; null if it cannot be decoded.
	 */
	public static Bitmap getImage(Context c, String path) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return decodeFile(path, dm.widthPixels, dm.heightPixels, true);
	}

	/**
	 * The centre of a local image file, cropped and scaled to w by h; null if it cannot be decoded.
	 */
	public static Bitmap getImageThumbnail(String path, int w, int h) {
		Bitmap bm = decodeFile(path, w, h, false);
		return bm == null ? null : ThumbnailUtils.extractThumbnail(bm, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * As getImageThumbnail, for a drawable resource.
	 */
	public static Bitmap getImageThumbnail_id(Context c, int drawableResId, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(c.getResources(), drawableResId, opts);
		opts.inSampleSize = sampleSize(opts, w, h);
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeResource(c.getResources(), drawableResId, opts);
		return bm == null ? null : ThumbnailUtils.extractThumbnail(bm, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * bm scaled to width w, keeping its aspect ratio. Returns null for null.
	 */
	public static Bitmap resizeImage(Bitmap bm, int w) {
		if (bm == null || bm.getWidth() == 0) {
			return bm;
		}
		int h = Math.max(1, Math.round(bm.getHeight() * (float) w / bm.getWidth()));
		return ImageHelper.zoomImg(bm, w, h);
	}

	/**
	 * The bitmap saveFile1 wrote for folder and fileName, or null if there is none.
	 */
	public static Bitmap useTheImage1(Context c, String folder, String fileName) {
		File f = new File(getSDPath(c) + "image/" + folder, fileName);
		return f.isFile() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	/**
	 * Writes bm to getSDPath + "image/" + folder + "/" + fileName. A null bitmap writes nothing.
	 */
	public static void saveFile1(Context c, Bitmap bm, String folder, String fileName) {
		writeBitmap(bm, new File(getSDPath(c) + "image/" + folder, fileName));
	}

	/**
	 * Writes bm to getSDPath + folder + "/" + fileName and tells the media scanner, so the picture
	 * shows in the gallery. Returns whether the file was written.
	 */
	public static boolean saveFile(Context c, Bitmap bm, String folder, String fileName) {
		File f = new File(getSDPath(c) + folder, fileName);
		if (writeBitmap(bm, f)) {
			MediaScannerConnection.scanFile(c, new String[] { f.getPath() }, null, null);
			return true;
		}
		return false;
	}

	/**
	 * GETs url and decodes the reply. An HTTP status other than 200 throws IOException, and a
	 * timeout sets isconnecttimeout and returns null, as in JSONUtil.getJson_post.
	 */
	public static Bitmap loadImageFromUrl(String url) throws IOException, JSONException {
		HttpURLConnection conn = JSONUtil.open(url);
		try {
			InputStream in = JSONUtil.stream(conn);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (SocketTimeoutException e) {
			Log.v("song", "loadImageFromUrl timeout " + url);
			isconnecttimeout = true;
			return null;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * True when the storage under getSDPath has more than sizeKB kilobytes free.
	 */
	public static boolean isAvailableSpace(Context c, int sizeKB) {
		long freeKB = new File(getSDPath(c)).getUsableSpace() / 1024;
		Log.v("song", "isAvailableSpace free=" + freeKB + "KB need=" + sizeKB + "KB");
		return freeKB > sizeKB;
	}

	private static Bitmap decodeFile(String path, int w, int h, boolean fit) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = fit ? fitSampleSize(opts, w, h) : sampleSize(opts, w, h);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	private static int sampleSize(BitmapFactory.Options opts, int w, int h) {
		return Math.max(1, MicroMakeGridViewAdapter.calculateInSampleSize(opts, Math.max(1, w), Math.max(1, h)));
	}

	/**
	 * The sample that brings the larger side ratio of the decoded bounds in opts to about 1, so the
	 * whole image fits in w by h (a crop only needs the smaller, see sampleSize).
	 */
	public static int fitSampleSize(BitmapFactory.Options opts, int w, int h) {
		return Math.max(1, Math.max(Math.round((float) opts.outWidth / Math.max(1, w)), Math.round((float) opts.outHeight / Math.max(1, h))));
	}

	/**
	 * PNG when bm has transparency (the round avatars) or the name ends in .png, JPEG otherwise.
	 */
	private static boolean writeBitmap(Bitmap bm, File f) {
		if (bm == null) {
			Log.v("song", "writeBitmap: no bitmap for " + f);
			return false;
		}
		f.getParentFile().mkdirs();
		boolean png = bm.hasAlpha() || f.getName().toLowerCase(Locale.US).endsWith(".png");
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				bm.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, out);
				out.flush();
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.v("song", "writeBitmap " + f + ": " + e);
			return false;
		}
	}
}
