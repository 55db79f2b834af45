/*
 * Exercises the shared helpers against the server that ServerTest provides: a JSONUtil form post
 * with a right password, a wrong one and a refused connection, the image loader's listener events
 * and its decode size for a sized view, and the CS folder, preference and saved-image helpers. The
 * post test stops the server and starts it again on port 8090 from stubs/server/data before it
 * returns, so the other tests find it running.
 */
package com.dy.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dy.dyapp30.CoupleActivity;
import com.dy.dyapp30.R;
import com.dy.dyapp30.ServerTest;
import com.dy.imgloader.core.DisplayImageOptions;
import com.dy.imgloader.core.ImageLoader;
import com.dy.imgloader.core.ImageLoaderConfiguration;
import com.dy.imgloader.core.assist.FailReason;
import com.dy.imgloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The shared pieces every job rests on: requests, the image loader and the folders (the face rule: GameTest). */
public class CommonTest extends ServerTest {
	private final Activity act = Robolectric.setupActivity(Activity.class);

	@Test
	public void jsonUtilPostsTheFormAndClearsAnEarlierFailure() throws Exception {
		String url = act.getString(R.string.app_url) + "AppApi/login.php?wid=1";
		// Cleared first, so the assertTrue after the post shows that a successful post sets the
		// flag, not that it was already true.
		CS.canConnectNetWork = false;
		JSONObject ok = JSONUtil.getJson_post(url, "usersName=13800138000&usersPass=123456");
		// The answer keeps its status under key "1": "1" for the right password and "0" for a
		// wrong one, so a refused login still comes back as JSON rather than as an exception.
		assertEquals("1", ok.getString("1"));
		assertTrue(CS.canConnectNetWork);
		assertFalse(CS.isconnecttimeout);
		assertEquals("0", JSONUtil.getJson_post(url, "usersName=13800138000&usersPass=bad").getString("1"));
		// With the server stopped, the post meets a refused connection, which must surface as
		// IOException rather than as a JSON answer.
		server.stop();
		try {
			JSONUtil.getJson_post(url, "usersName=13800138000&usersPass=123456");
			fail("a refused connection must throw");
		} catch (IOException e) {
			// the tasks turn this into "no network"
		}
		server = studio.StudioServer.start(8090, new java.io.File("stubs/server/data"));
	}

	@Test
	public void imageLoaderShowsWhatTheServerHandsOut() throws Exception {
		ImageLoader loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(act));
		// onLoadingStarted records nothing, so events holds only outcomes in arrival order: index
		// 0 belongs to the first display call and index 1 to the second.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		final List<String> events = new ArrayList<String>();
		ImageLoadingListener l = new ImageLoadingListener() {
			public void onLoadingStarted() {
			}

			public void onLoadingFailed(FailReason failReason) {
				events.add("failed");
			}

			public void onLoadingCancelled() {
				events.add("cancelled");
			}

			public void onLoadingComplete(Bitmap loadedImage) {
				events.add("complete");
			}
		};
		ImageView view = new ImageView(act);
		loader.displayImage(act.getString(R.string.app_url) + "media/avatar1.png", view, options, l);
		waitFor(() -> !events.isEmpty());
		assertEquals("complete", events.get(0));
		assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
		// The literal text "null" is no loadable address, so the second display must end in
		// onLoadingFailed; waiting for a size of 2 lets that outcome arrive.
		loader.displayImage("null", new ImageView(act), options, l);
		waitFor(() -> events.size() == 2);
		assertEquals("failed", events.get(1));
	}

	@Test
	public void imageLoaderDecodesForAFitCenterView() throws Exception {
		ImageLoader loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(act));
		ImageView view = new ImageView(act);
		// With no options or listener, completion shows only as the drawable being set, and the
		// decode is fitted to this 100x40 size: 40/320 = 1/8 is smaller than 100/240, and 240 / 8
		// = 30.
		view.setLayoutParams(new ViewGroup.LayoutParams(100, 40));
		loader.displayImage(act.getString(R.string.app_url) + "media/album1_1.png", view, null, null);
		waitFor(() -> view.getDrawable() != null);
		// 240x320 fits in 100x40 at 30x40: no larger sample than that is decoded
		assertEquals(30, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void csFoldersAndPreferences() {
		// getSDPath ends with a slash, which is why callers append folder names such as "video/"
		// directly to it.
		assertEquals(CoupleActivity.getSDPath(act) + "/", CS.getSDPath(act));
		// The values go straight into the default SharedPreferences, so the CS getters must read
		// that same store; commit writes them before the asserts run.
		PreferenceManager.getDefaultSharedPreferences(act).edit().putString("SAVE_PERSON_UID", "7")
				.putInt("SAVE_ALBUMS_ID", 3).commit();
		assertEquals("7", CS.getSaveString(act, "SAVE_PERSON_UID", ""));
		assertEquals(3, CS.getSaveInt(act, "SAVE_ALBUMS_ID", -1));
		assertEquals(-1, CS.getSaveInt(act, "none", -1));
		Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// A 4x4 bitmap saved under folder "7" reads back at width 4, while a name never saved
		// reads back as null rather than throwing.
		CS.saveFile1(act, bm, "7", "file7.jpg");
		assertEquals(4, CS.useTheImage1(act, "7", "file7.jpg").getWidth());
		assertEquals(null, CS.useTheImage1(act, "8", "file8.jpg"));
	}
}
