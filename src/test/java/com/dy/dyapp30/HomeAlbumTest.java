/*
 * Drives the home screen end to end under Robolectric against the local server. Each album test
 * first seeds a downloaded album on disk and in both album tables, then opens the home through the
 * loading screen. From there it exercises the centre page's image list, the pager viewer with
 * swipe and double-tap zoom, the music slideshow and its lifecycle, and the share-picking screen.
 * albumDownloaded must run before home(true) so the list finds image0..2.png, and it sets the dir
 * field that later assertions read. slideshow builds whatever activity was started last, so it
 * must be called right after the tap that starts it.
 */
package com.dy.dyapp30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.adapter.MainImagesListAdapter;
import com.dy.bitmap.bigger.PhotoView;
import com.dy.common.CS;
import com.dy.common.JSONUtil;
import com.dy.db.MicroAlbumsDB;
import com.dy.db.MicroAlbumsImagesDB;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The home album (J8–J11): the centre page's list, the full-screen viewer, the slideshow and sharing. */
public class HomeAlbumTest extends ServerTest {
	/**
	 * Base address of the local media server; the album rows store addresses under it, and the
	 * share tests look for them in the shared page.
	 */
	private static final String MEDIA = "http://127.0.0.1:8090/media/";
	/**
	 * Set only by albumDownloaded, so tests that open the home with home(false) must not read it.
	 */
	private File dir;

	@Before
	public void loggedIn() throws Exception {
		login("13800138000", "123456");
		// Gives every data source an empty MediaInfo so the shadow player can prepare any file or
		// resource the slideshow hands it.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
	}

	/** uid 1's album 1 as J17 leaves it: its rows in both tables, image0..2.png and, if given, music.mp3. */
	private void albumDownloaded(String musicurl, boolean musicFile) throws Exception {
		// A throwaway activity only supplies the Context that the databases and the storage path
		// need.
		Activity a = Robolectric.setupActivity(Activity.class);
		MicroAlbumsDB ma = new MicroAlbumsDB("1");
		ma.openDB(a);
		// The music argument is stored as given: empty for no music, a server address in j10, and
		// "2" in the bundled-track test.
		ma.insertData("1", MEDIA + "album1_1.png", "婚纱照", "我们的幸福时光", musicurl, "0", "1", "0");
		ma.closeDB();
		MicroAlbumsImagesDB mai = new MicroAlbumsImagesDB("1", "1");
		mai.openDB(a);
		dir = new File(CS.getSDPath(a) + "1" + CS.albums_firstpath_1 + "1" + CS.albums_firstpath_2 + "/1");
		// Files.copy below fails when the target folder is missing, so the whole chain is created
		// first.
		dir.mkdirs();
		// Row j records album1_(j+1).png while its file on disk is image j; for example, j=2 pairs
		// album1_3.png with image2.png. j11 relies on that pairing when it picks cells 0 and 2 and
		// expects album1_1 and album1_3 in the shared page.
		for (int j = 0; j < 3; j++) {
			mai.insertData(MEDIA + "album1_" + (j + 1) + ".png", "0");
			Files.copy(new File("stubs/server/data/media/album1_" + (j + 1) + ".png").toPath(), new File(dir, "image" + j + ".png").toPath());
		}
		mai.closeDB();
		// A WAV file is copied under the name music.mp3; the player is given only the path, so the
		// extension is never checked.
		if (musicFile)
			Files.copy(new File("stubs/server/data/media/music1.wav").toPath(), new File(dir, "music.mp3").toPath());
	}

	/** The home as the splash's 进入 opens it (J1): of the album J17 made the home album, or of i1..i3. */
	private MainActivity home(boolean album) {
		Intent i = new Intent();
		// Without these extras the loading screen has no album, and the home falls back to the
		// bundled images.
		if (album)
			i.putExtra("introfromalbum", 1).putExtra("titleid", 1).putExtra("title", "婚纱照").putExtra("stitle", "我们的幸福时光");
		LoadingActivity l = Robolectric.buildActivity(LoadingActivity.class, i).setup().get();
		click(l.findViewById(R.id.addview), "进入");
		return next(l, MainActivity.class);
	}

	/** The centre page; Robolectric's getParent() answers its own field, so it is given the parent Android attached. */
	private static MainCenterActivity center(MainActivity m) {
		return page(m, "MainCenterActivity");
	}

	private static View root(Activity a) {
		// The decor view is used so that text searches cover the whole window, title bar buttons
		// included.
		return a.getWindow().getDecorView();
	}

	/** The photo on the page the pager is at. */
	private static PhotoView shownPhoto(ViewPager pager) {
		// ViewPager places page k at left = k × width and keeps its children in no particular
		// order, so the shown page is the child whose left edge matches. For example, item 2 with
		// a width of 480 is the child at left 960.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth())
				return (PhotoView) pager.getChildAt(i).findViewById(R.id.image);
		throw new AssertionError("no page shown");
	}

	private static void touch(View v, long down, long at, int action, float x) {
		// The y coordinate is fixed at 100 because only x matters to the pager and to taps.
		MotionEvent e = MotionEvent.obtain(down, at, action, x, 100, 0);
		v.dispatchTouchEvent(e);
		// Each event is returned to the pool once dispatched, since obtain may hand out a pooled
		// instance.
		e.recycle();
	}

	private static void tap(View v, long t) {
		// Down and up are 20 ms apart at the same spot, short and still enough to count as a tap.
		touch(v, t, t, MotionEvent.ACTION_DOWN, 20);
		touch(v, t, t + 20, MotionEvent.ACTION_UP, 20);
	}

	/** A finger drags the viewer's photo from right to left, as to turn to the next one. */
	private static void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		touch(pager, t, t, MotionEvent.ACTION_DOWN, 300);
		for (int i = 1; i <= 5; i++)
			touch(pager, t, t + 20 * i, MotionEvent.ACTION_MOVE, 300 - 55 * i);
		touch(pager, t, t + 120, MotionEvent.ACTION_UP, 25);
		// Idling lets the settle scroll and the page-change callbacks run before the caller reads
		// currentItem.
		ShadowLooper.idleMainLooper();
	}

	private static float scale(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		// The horizontal scale of the image matrix, so a zoom shows as a larger value than the
		// fitted one.
		return m[Matrix.MSCALE_X];
	}

	@Test
	public void j8_browseHomeAlbum() throws Exception {
		albumDownloaded("", false);
		MainActivity m = home(true);
		MainCenterActivity c = center(m);
		ListView list = (ListView) c.findViewById(R.id.main_listView);
		assertTrue(list.getAdapter() instanceof MainImagesListAdapter);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(new File(dir, "image2.png").getPath(), list.getAdapter().getItem(2));
		assertEquals("婚纱照", ((TextView) c.findViewById(R.id.textView1)).getText().toString());
		// The side buttons move the shared static pager, to page 0 for 个人中心 and to page 2 for 影楼.
		click(root(c), "个人中心");
		assertEquals(0, MainActivity.pager.getCurrentItem());
		click(root(c), "影楼");
		assertEquals(2, MainActivity.pager.getCurrentItem());
	}

	@Test
	public void homeWithNoAlbumListsBundledImages() {
		MainCenterActivity c = center(home(false));
		ListView list = (ListView) c.findViewById(R.id.main_listView);
		assertEquals(3, list.getAdapter().getCount());
		// Without an album the items are drawable resource ids rather than file paths.
		assertEquals(R.drawable.i3, list.getAdapter().getItem(2));
	}

	@Test
	public void playAndShareAgainAfterACancelledReturn() {
		MainActivity m = home(false);
		String[] buttons = { "播放", "分享" };
		for (int i = 0; i < 2; i++) {
			click(root(center(m)), buttons[i]);
			// Delivering a cancelled result must leave the button usable, so the second tap has to
			// start the screen again. The request code is 3000 for 播放 and 3001 for 分享.
			shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
			click(root(center(m)), buttons[i]);
			assertEquals(buttons[i], 3000 + i, shadowOf(m).getNextStartedActivityForResult().requestCode);
		}
	}

	@Test
	public void pagesAreDestroyedWithTheHome() {
		// The home is built with no intent extras, and destroying it must also destroy the page it
		// hosts.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainCenterActivity p = center(c.get());
		c.pause().stop().destroy();
		assertTrue(p.isDestroyed());
	}

	@Test
	public void j9_viewOneImageFullScreen() throws Exception {
		albumDownloaded("", false);
		MainCenterActivity c = center(home(true));
		ListView list = (ListView) c.findViewById(R.id.main_listView);
		// Item 1 is clicked, so the viewer must open at page 1, not page 0.
		list.performItemClick(list.getChildAt(1), 1, 1);
		BigImageActivity b = next(c, BigImageActivity.class);
		ViewPager pager = (ViewPager) b.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		waitFor(() -> shownPhoto(pager).getDrawable() != null);
		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		PhotoView photo = shownPhoto(pager);
		waitFor(() -> photo.getDrawable() != null);
		// The scale the photo was fitted at, taken before any zoom.
		float fit = scale(photo);
		long t = SystemClock.uptimeMillis();
		tap(photo, t);
		// Two taps 100 ms apart make a double tap, which must zoom to 1.75 times the fitted scale.
		tap(photo, t + 100);
		assertEquals(fit * 1.75f, scale(photo), 0.01f);
		// A lone tap 900 ms later is confirmed as a single tap only after the double-tap timeout,
		// hence the 500 ms idle before checking that the viewer is finishing.
		tap(photo, t + 1000);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(b.isFinishing());
	}

	/** The slideshow from started last, kept in its controller so the test can end it as the system does. */
	private static ActivityController<ShowImagesActivity> slideshow(Activity from) {
		// Reads the last intent started from the given activity, then builds and sets up the
		// slideshow with it.
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(ShowImagesActivity.class, i).setup();
	}

	private static ShadowMediaPlayer music(ShowImagesActivity s) {
		// Reads the slideshow's private player by reflection, so the test can check its source and
		// state.
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(s, "mMediaPlayer"));
	}

	@Test
	public void j10_playSlideshowWithMusic() throws Exception {
		albumDownloaded(MEDIA + "music1.wav", true);
		MainActivity m = home(true);
		MainCenterActivity c = center(m);
		click(root(c), "播放");
		// The intent is kept so the result can later be delivered back to the home by hand.
		Intent toShow = shadowOf(m).getNextStartedActivityForResult().intent;
		ActivityController<ShowImagesActivity> show = slideshow(m);
		ShowImagesActivity s = show.get();
		ShadowMediaPlayer music = music(s);
		// The player must play the downloaded file, not stream the server address stored in the
		// row.
		assertEquals(DataSource.toDataSource(new File(dir, "music.mp3").getPath()), music.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
		ImageView slide = (ImageView) s.findViewById(R.id.autoshowimage);
		waitFor(() -> slide.getDrawable() != null);
		Object first = slide.getDrawable();
		// The slide changing from the first drawable shows that the show advances on its own.
		waitFor(() -> slide.getDrawable() != first);
		click(slide);
		assertTrue(s.isFinishing());
		// Tapping the slide ends the show with result code 3000. After one advance, the position
		// it carries is 1.
		assertEquals(3000, shadowOf(s).getResultCode());
		assertEquals(1, shadowOf(s).getResultIntent().getIntExtra("position", -1));
		show.pause().stop().destroy();
		// Destroying the show must take the player to END, which means it was released.
		assertEquals(ShadowMediaPlayer.State.END, music.getState());
		shadowOf(m).receiveResult(toShow, 3000, shadowOf(s).getResultIntent());
		click(root(c), "播放");
		assertNotNull(shadowOf(m).getNextStartedActivityForResult());
	}

	@Test
	public void slideshowLeftStopsAndGoesOnOnReturn() throws Exception {
		albumDownloaded(MEDIA + "music1.wav", true);
		MainActivity m = home(true);
		click(root(center(m)), "播放");
		ActivityController<ShowImagesActivity> show = slideshow(m);
		ImageView slide = (ImageView) show.get().findViewById(R.id.autoshowimage);
		waitFor(() -> slide.getDrawable() != null);
		Object shown = slide.getDrawable();
		show.pause().stop();
		assertEquals(ShadowMediaPlayer.State.PAUSED, music(show.get()).getState());
		// 35 idles of 100 ms each give 3.5 s of real time in which a stopped show must not change
		// its slide.
		for (int i = 0; i < 35; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertSame(shown, slide.getDrawable());
		// Restarting must resume both the music and the slide timer.
		show.restart().resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, music(show.get()).getState());
		waitFor(() -> slide.getDrawable() != shown);
	}

	/** A photo of many pixels in a small file: both viewers and the full-screen decode fit it to the screen. */
	@Test
	@Config(qualifiers = "w1080dp-h2400dp")
	public void viewersScaleDownALargePhoto() throws Exception {
		File f = new File(CS.getSDPath(Robolectric.setupActivity(Activity.class)), "big.png");
		// A 4000×3000 image of one colour compresses far below 819200 bytes, so a check on file
		// size alone would not scale it down.
		ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB), "png", f);
		assertTrue(f.length() < 819200);
		for (Class<? extends Activity> c : java.util.List.of(ImageViewer.class, ImageViewer_share.class)) {
			Activity v = Robolectric.buildActivity(c, new Intent().putExtra("path", f.getPath()).putExtra("titleid", 1)).setup().get();
			ImageView big = (ImageView) v.findViewById(R.id.imageView1);
			waitFor(() -> big.getDrawable() != null);
			// With the screen at 1080 dp wide, both viewer classes and the shared decoder must
			// return bitmaps no wider than 1080.
			assertTrue(((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() <= 1080);
			assertTrue(CS.getImage(v, f.getPath()).getWidth() <= 1080);
		}
	}

	@Test
	public void slideshowFromViewerPlaysBundledTrackAndBackMovesViewer() throws Exception {
		// The music address "2" has no downloaded file behind it, so the show must play the
		// bundled R.raw.music2.
		albumDownloaded("2", false);
		MainCenterActivity c = center(home(true));
		ListView list = (ListView) c.findViewById(R.id.main_listView);
		list.performItemClick(list.getChildAt(1), 1, 1);
		BigImageActivity b = next(c, BigImageActivity.class);
		ViewPager pager = (ViewPager) b.findViewById(R.id.pager);
		waitFor(() -> shownPhoto(pager).getDrawable() != null);
		swipeLeft(pager);
		click(root(b), "播放");
		Intent toShow = shadowOf(b).getNextStartedActivityForResult().intent;
		// After one swipe from item 1, the viewer passes position 2 to the show.
		assertEquals(2, toShow.getIntExtra("position", -1));
		ActivityController<ShowImagesActivity> show = slideshow(b);
		ShowImagesActivity s = show.get();
		assertEquals(R.raw.music2, music(s).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, music(s).getState());
		ImageView slide = (ImageView) s.findViewById(R.id.autoshowimage);
		waitFor(() -> slide.getDrawable() != null);
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, shadowOf(s).getResultIntent().getIntExtra("position", -1));
		show.pause().stop().destroy();
		// The pager is moved away first, so the check below proves that the returned position
		// moves it back to 2.
		pager.setCurrentItem(0);
		shadowOf(b).receiveResult(toShow, 3000, shadowOf(s).getResultIntent());
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void j11_shareImages() throws Exception {
		albumDownloaded("", false);
		MainActivity m = home(true);
		MainCenterActivity c = center(m);
		click(root(c), "分享");
		Intent toShare = shadowOf(m).getNextStartedActivityForResult().intent;
		SelectShareImages s = next(m, SelectShareImages.class);
		GridView grid = (GridView) s.findViewById(R.id.gridView1);
		LinearLayout strip = (LinearLayout) s.findViewById(R.id.addview);
		// Cells 0 and 2 are picked, which adds two thumbnails to the strip in picking order.
		click(grid.getChildAt(0));
		click(grid.getChildAt(2));
		assertEquals(2, strip.getChildCount());
		// The second thumbnail opens the viewer on image2.png, the second picked photo.
		click(strip.getChildAt(1));
		Intent viewer = shadowOf(s).peekNextStartedActivity();
		assertEquals(new File(dir, "image2.png").getPath(), viewer.getStringExtra("path"));
		ImageViewer_share v = next(s, ImageViewer_share.class);
		ImageView big = (ImageView) v.findViewById(R.id.imageView1);
		waitFor(() -> big.getDrawable() != null);
		String page = share(s);
		// Only the picked images' addresses may appear in the shared page.
		assertTrue(page.contains(MEDIA + "album1_1.png") && page.contains(MEDIA + "album1_3.png") && !page.contains("album1_2"));
		click(root(s), "返回");
		// The picker's own result is relayed, so that 分享 works again afterwards.
		shadowOf(m).receiveResult(toShare, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		click(root(c), "分享");
		assertNotNull(shadowOf(m).getNextStartedActivityForResult());
	}

	/** Taps 分享 on the picking screen and returns the page whose address the share dialog shows. */
	private static String share(SelectShareImages s) throws Exception {
		// The previously shown dialog is remembered, so the wait below detects only a new one.
		OnekeyShare before = OnekeyShare.getLastShown();
		click(root(s), "分享");
		waitFor(() -> OnekeyShare.getLastShown() != before);
		assertTrue(new File(OnekeyShare.getLastShown().getImagePath()).length() > 0);
		String text = OnekeyShare.getLastShown().getText();
		String share = s.getString(R.string.share_str);
		// The share text is the share_str resource followed directly by a link under /share/; that
		// link is cut out and fetched.
		assertTrue(text, text.startsWith(share + "http://127.0.0.1:8090/share/"));
		return JSONUtil.getText(text.substring(share.length()));
	}

	@Test
	public void shareNeedsAPickedImageAndSendsBundledImagesAddresses() throws Exception {
		MainActivity m = home(false);
		click(root(center(m)), "分享");
		SelectShareImages s = next(m, SelectShareImages.class);
		GridView grid = (GridView) s.findViewById(R.id.gridView1);
		click(root(s), "分享");
		// Sharing with nothing picked shows the selectmorethanone toast.
		assertEquals(s.getString(R.string.selectmorethanone), ShadowToast.getTextOfLatestToast());
		click(grid.getChildAt(1));
		// A second click on the same cell unpicks it and empties the strip, so the same toast must
		// come back.
		click(grid.getChildAt(1));
		assertEquals(0, ((LinearLayout) s.findViewById(R.id.addview)).getChildCount());
		ShadowToast.reset();
		click(root(s), "分享");
		assertEquals(s.getString(R.string.selectmorethanone), ShadowToast.getTextOfLatestToast());
		click(grid.getChildAt(1));
		// Bundled images are shared by their entries in defaultimage_url; cell 1 maps to index 1.
		assertTrue(share(s).contains(s.getResources().getStringArray(R.array.defaultimage_url)[1]));
	}
}
