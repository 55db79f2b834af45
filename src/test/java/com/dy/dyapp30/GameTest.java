/*
 * Robolectric tests for the games tab. CoupleActivity is driven by feeding accelerometer events
 * through the shadow SensorManager and by answering its camera or gallery request, then its crop
 * request, with a made-up bitmap; a shake with both photos set is expected to vibrate and open
 * ShowResult. ShowResult is also built directly from extras: two JPEG photos, a face flag for each
 * and a percent that picks its text band. PictureContrast.similarity is checked on solid-color
 * bitmaps, and the result screen's save and share buttons are tested as well.
 */
package com.dy.dyapp30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;

import com.dy.common.CS;
import com.dy.common.ImageHelper;
import com.dy.common.PictureContrast;
import com.dy.db.PhotoStudioDB;
import com.dy.db.UserDB;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The games tab: J40 couple face comparison, J41 save and J42 share its result, J43 the second game. */
public class GameTest extends ServerTest {
	/**
	 * Added to the sensor manager only in j40; coupleWithoutAccelerometer depends on no
	 * accelerometer having been added.
	 */
	private final Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/** The home's left page with the games tab shown. */
	private MainLeftActivity games() {
		// The uid is set first, then the user and studio rows are written before MainActivity is
		// built.
		loggedInAs("1");
		// the rows a login leaves
		Activity a = Robolectric.setupActivity(Activity.class);
		UserDB user = new UserDB();
		user.openDB(a);
		user.insertData("1", "新人", "", "13800138000", "", "");
		user.closeDB();
		PhotoStudioDB studio = new PhotoStudioDB("1");
		studio.openDB(a);
		studio.insertData("010", "影楼", "地址", "1,2", "3.0", "", "");
		studio.closeDB();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainLeftActivity left = page(main, "MainLeftActivity");
		click((View) left.findViewById(R.id.txt_game).getParent());
		return left;
	}

	private static View row(Activity left, int i) {
		// Rows are found by their label in R.array.game_array; index 0 opens CoupleActivity and
		// index 1 is the second game.
		return (View) find(left.getWindow().getDecorView(), left.getResources().getStringArray(R.array.game_array)[i]).getParent();
	}

	private void shake() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// A single event with 30 on the x axis and 0 on the others, delivered to every registered
		// listener.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 30, 0, 0 }).build());
	}

	private static Bitmap photo(int color) {
		// 400 by 400 pixels of one color; pictureContrastRule relies on this size to paint exactly
		// half of one red.
		Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** Picks the photo menu's item, answers the camera or gallery and then the crop with bm. */
	private static void pick(CoupleActivity c, int slot, int item, Bitmap bm) {
		click(c.findViewById(slot));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent source = shadowOf(c).getNextStartedActivityForResult().intent;
		// Item 0 is the camera, answered with the file Uri the app put in EXTRA_OUTPUT; any other
		// item is treated as the gallery and answered with a content Uri.
		Uri uri = item == 0 ? (Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.parse("content://media/1");
		shadowOf(c).receiveResult(source, Activity.RESULT_OK, new Intent().setData(uri));
		Intent crop = shadowOf(c).getNextStartedActivityForResult().intent;
		// The crop request must carry the Uri just returned, and its answer hands the bitmap back
		// in the "data" extra.
		assertEquals(uri, crop.getData());
		shadowOf(c).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bm));
	}

	private static byte[] jpeg(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the solid colors as close to the originals as JPEG allows.
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	private static ShowResult result(boolean faces, int percent) {
		// faces sets both isman and iswoman, so each call yields either two faces or none.
		Intent i = new Intent().putExtra("man", jpeg(photo(Color.RED))).putExtra("woman", jpeg(photo(Color.BLUE)))
				.putExtra("isman", faces).putExtra("iswoman", faces).putExtra("percent", percent);
		return Robolectric.buildActivity(ShowResult.class, i).setup().get();
	}

	@Test
	public void j40_coupleFaceComparison() throws Exception {
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(acc);
		MainLeftActivity left = games();
		click(row(left, 0));
		CoupleActivity c = next(left, CoupleActivity.class);
		shake();
		assertEquals("请上传图片！", ShadowToast.getTextOfLatestToast());

		pick(c, R.id.img_man, 0, photo(Color.RED));
		pick(c, R.id.img_woman, 1, photo(Color.BLUE));
		// a calm (here the time in the gallery and camera) ends the first shake
		ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
		shake();
		// The pattern {10, 500} shows the second shake was taken and the phone vibrated.
		assertArrayEquals(new long[] { 10, 500 }, shadowOf((Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		// FaceDetector finds no face here: the no-face result
		ShowResult r = next(c, ShowResult.class);
		assertTrue(find(r.findViewById(R.id.pager), r.getString(R.string.yaoyao_01)) != null);
	}

	@Test
	public void coupleWithoutAccelerometer() {
		Robolectric.buildActivity(CoupleActivity.class).setup();
		assertEquals("您的手机不支持重力感应或者重力感应没开启", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showResultBandsWithFaces() {
		// Percents 100, 87 and 5 fall in different bands, expected to show shiye_100, shiye_30_0
		// and shiye_under30_2.
		int[] percents = { 100, 87, 5 };
		int[] texts = { R.string.shiye_100, R.string.shiye_30_0, R.string.shiye_under30_2 };
		for (int k = 0; k < percents.length; k++) {
			ShowResult r = result(true, percents[k]);
			View pager = r.findViewById(R.id.pager);
			// The percent is the assertion message, so a failure names the band.
			assertTrue(percents[k] + "", find(pager, r.getString(texts[k])) != null);
			// With faces found, img_isman stays INVISIBLE.
			assertEquals(View.INVISIBLE, pager.findViewById(R.id.img_isman).getVisibility());
		}
	}

	/**
	 * Native graphics makes setPixel and the pixel reads in PictureContrast work on real pixels.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureContrastRule() {
		Bitmap red = photo(Color.RED);
		Bitmap half = photo(Color.BLUE);
		// Rows 0 to 199 of 400 turn red, so 80000 of the 160000 pixels match red, giving "50.0".
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 400; x++)
				half.setPixel(x, y, Color.RED);
		assertEquals("100.0", PictureContrast.similarity(red, red));
		// The round crop of the same image still scores "100.0".
		assertEquals("100.0", PictureContrast.similarity(red, ImageHelper.toRoundBitmap(red)));
		assertEquals("50.0", PictureContrast.similarity(red, half));
		assertEquals("0.0", PictureContrast.similarity(red, photo(Color.BLUE)));
		// A null second image gives "0.0" rather than an exception.
		assertEquals("0.0", PictureContrast.similarity(red, null));
	}

	@Test
	public void j41_saveResult() throws Exception {
		loggedInAs("1");
		final ShowResult r = result(false, 0);
		click(r.getWindow().getDecorView(), "保存");
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// The picture goes into a folder named after the uid under the SD path, and exactly one
		// .png is expected there.
		String[] saved = new File(CS.getSDPath(r) + "1").list();
		assertEquals(1, saved.length);
		assertTrue(saved[0].endsWith(".png"));
	}

	@Test
	public void saveShotAtTapAndFailureNotShownAsSaved() throws Exception {
		loggedInAs("1");
		ShowResult r = result(false, 0);
		// the folder the picture goes to can't be made (a file holds its name)
		assertTrue(new File(CS.getSDPath(r) + "1").createNewFile());
		List<Runnable> held = new ArrayList<Runnable>();
		// Holding the AsyncTask work lets the test check the screen between the tap and the save.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		click(r.getWindow().getDecorView(), "保存");
		// the screen is captured at the tap, on the UI thread, before the save runs
		assertTrue(r.getWindow().getDecorView().isDrawingCacheEnabled());
		// Running the held tasks and then idling the main looper delivers the save's outcome, here
		// the failure toast.
		held.forEach(Runnable::run);
		ShadowLooper.idleMainLooper();
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j42_shareResult() {
		loggedInAs("1");
		ShowResult r = result(false, 0);
		click(r.getWindow().getDecorView(), "分享");
		OnekeyShare s = OnekeyShare.getLastShown();
		// The share text is the game page address carrying the app_building_wedding_id string and
		// uid 1.
		assertEquals("http://share.example/weddings/fuqi.php?wid=" + r.getString(R.string.app_building_wedding_id) + "&uid=1", s.getText());
		// The shared image path must point at a non-empty file.
		assertTrue(new File(s.getImagePath()).length() > 0);
	}

	@Test
	public void j43_secondGameNotOpen() {
		MainLeftActivity left = games();
		click(row(left, 1));
		// Tapping the second game only toasts the notopen text.
		assertEquals(left.getString(R.string.notopen), ShadowToast.getTextOfLatestToast());
	}
}
