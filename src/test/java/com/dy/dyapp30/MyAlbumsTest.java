/*
 * Drives the personal centre's album tab against the local server: changing the avatar through
 * camera or gallery plus crop, syncing the album list by pull-to-refresh, downloading an album
 * into the loading screen and the home, and the four-screen album-making flow that reads a fake
 * MediaStore. The helpers build on one another: left finds the hosted page, tab, list, rows and
 * albums read its list, and tap, pull and download act on it. store and stored write and read
 * MicroAlbumsDB rows directly, bypassing the screens. There is no @Before, so each test logs in
 * itself. Robolectric does not chain activity results, so the tests relay them between screens by
 * hand.
 */
package com.dy.dyapp30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.common.CS;
import com.dy.db.MicroAlbumsDB;
import com.dy.db.UserDB;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The personal centre's album tab: J15 avatar, J16 sync, J17 open an album, J18 make one. */
public class MyAlbumsTest extends ServerTest {

	private static MainLeftActivity left(MainActivity main) {
		return page(main, "MainLeftActivity");
	}

	private static MainLeftActivity left() {
		// Builds a fresh home with no intent extras and returns its left page.
		return left(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	private static View tab(MainLeftActivity left) {
		// The album tab is the first child added to the page's addView container.
		return ((ViewGroup) left.findViewById(R.id.addView)).getChildAt(0);
	}

	private static PullToRefreshListView list(MainLeftActivity left) {
		return (PullToRefreshListView) tab(left).findViewById(R.id.listview);
	}

	/** The album rows the tab shows. */
	private static List<View> rows(MainLeftActivity left) {
		ListView lv = list(left).getRefreshableView();
		List<View> rows = new ArrayList<>();
		// Each row is built through the adapter with no view to reuse, so rows never shown on
		// screen are counted too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Other row kinds do not have the item_root id and are skipped, so only album rows
			// remain.
			if (row.getId() == R.id.item_root)
				rows.add(row);
		}
		return rows;
	}

	private static List<String> albums(MainLeftActivity left) {
		List<String> titles = new ArrayList<>();
		for (View row : rows(left))
			titles.add(((TextView) row.findViewById(R.id.textView2)).getText().toString());
		return titles;
	}

	private static void tap(MainLeftActivity left, String title) {
		// Clicks the first row that contains the title and fails if no row does.
		for (View row : rows(left))
			if (find(row, title) != null) {
				click(row);
				return;
			}
		throw new AssertionError("no album " + title);
	}

	/** Pulls the list down as a finger would, then waits for the refresh to end. */
	private static void pull(MainLeftActivity left) throws Exception {
		PullToRefreshListView lv = list(left);
		// The list is laid out first, since a pull is only recognised once the list has a size.
		ShadowLooper.idleMainLooper();
		int[] action = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// The finger moves from y=10 to y=600, well past the pull threshold, then lifts at 600 to
		// start the refresh.
		float[] y = { 10, 40, 80, 600, 600 };
		for (int i = 0; i < action.length; i++)
			lv.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action[i], 100, y[i], 0));
		assertTrue(lv.isRefreshing());
		waitFor(() -> !lv.isRefreshing());
		// A final idle lets the adapter's new rows reach the list before callers read them.
		ShadowLooper.idleMainLooper();
	}

	/** The latest dialog if it shows and its first button says button. */
	private static AlertDialog dialog(String button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		View b = d == null ? null : d.getButton(DialogInterface.BUTTON_POSITIVE);
		// A missing, dismissed or differently labelled dialog yields null, so waitFor can poll on
		// this until the right one is showing.
		return d != null && d.isShowing() && b != null && button.equals(((TextView) b).getText().toString()) ? d : null;
	}

	/** Taps an album not downloaded yet and agrees to download off Wi-Fi: the album opens. */
	private static LoadingActivity download(MainLeftActivity left, String title) throws Exception {
		tap(left, title);
		waitFor(() -> dialog("下载") != null);
		click(dialog("下载").getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> shadowOf(left).peekNextStartedActivity() != null);
		// The activity start is awaited before the toast is checked, because the success toast
		// comes with the download's end.
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		return next(left, LoadingActivity.class);
	}

	private static void store(String uid, String id, String title, String isdownload) {
		MicroAlbumsDB db = new MicroAlbumsDB(uid);
		db.openDB(Robolectric.setupActivity(Activity.class));
		// Only the id, title and isdownload columns are set ("1" for downloaded, "0" for not); the
		// other fields are left empty.
		db.insertData(id, "", title, "", "", "", isdownload, "0");
		db.closeDB();
	}

	/** A column of the album's row in the user's MicroAlbumsDB. */
	private static String stored(Activity a, String uid, String id, int column) {
		MicroAlbumsDB db = new MicroAlbumsDB(uid);
		db.openDB(a);
		db.queryDB_ID(id);
		db.cursor.moveToFirst();
		// Columns are read by position; the tests read 8 in j16 and 6 in j18.
		String v = db.cursor.getString(column);
		db.closeDB();
		return v;
	}

	private static String toast(int id) {
		// Resolves the app's string resource so that toasts are compared with its text.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static Bitmap shown(ImageView v) {
		// Returns null for no drawable or a non-bitmap one, so waits can poll on it.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	/** Picks a new avatar from the camera (0) or the gallery (1) and crops it. */
	private static void changeAvatar(MainLeftActivity left, int source) {
		// The page is hosted in MainActivity, and its started intents and results are recorded on
		// the host, not on the page.
		MainActivity main = (MainActivity) left.getParent();
		click(left.findViewById(R.id.photo));
		// Item 0 is the camera and item 1 the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		Intent pick = shadowOf(main).getNextStartedActivity();
		// The picker answers with a content URI for image 7.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		if (source == 0)
			assertEquals(new File(CS.getSDPath(left), "photo.jpg").getPath(), crop.getData().getPath());
		Bitmap b = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		// A red 320×320 bitmap comes back as the crop result's data.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", b));
	}

	@Test
	public void j15_changeAvatar() throws Exception {
		login("13800138000", "123456");
		MainLeftActivity left = left();
		ImageView photo = (ImageView) left.findViewById(R.id.photo);
		// The avatar from the server starts 96 px wide, so the 198 px checked later proves that
		// the new one replaced it.
		waitFor(() -> shown(photo) != null && shown(photo).getWidth() == 96);
		changeAvatar(left, 1);
		waitFor(() -> toast(R.string.uploadsucess).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(198, shown(photo).getWidth());
		File kept = new File(CS.getSDPath(left) + "image/1/file1.jpg");
		// written on a background thread: a half-written file is not read yet
		waitFor(() -> {
			try {
				return BitmapFactory.decodeFile(kept.getPath()).getWidth() == 198;
			} catch (RuntimeException e) {
				return false;
			}
		});

		// Logging in again reloads the user row, whose column 3 must now point to the uploaded 198
		// px image.
		login("13800138000", "123456");
		UserDB user = new UserDB();
		user.openDB(left);
		user.queryDB("1");
		user.cursor.moveToFirst();
		assertEquals(198, CS.loadImageFromUrl(user.cursor.getString(3)).getWidth());
		user.closeDB();
	}

	@Test
	public void avatarUploadFailsWithNoServer() throws Exception {
		login("13800138000", "123456");
		MainLeftActivity left = left();
		ImageView photo = (ImageView) left.findViewById(R.id.photo);
		waitFor(() -> shown(photo) != null);
		// The server is stopped after the first avatar has loaded, so only the upload can fail.
		server.stop();
		changeAvatar(left, 0);
		waitFor(() -> toast(R.string.uploadfailed).equals(ShadowToast.getTextOfLatestToast()));
		// A failed upload leaves the old 96 px avatar in place.
		assertEquals(96, shown(photo).getWidth());
	}

	@Test
	public void j16_syncMyAlbums() throws Exception {
		login("13900139000", "654321");
		// Album rows for the second user: album 2 marked downloaded, album 9 not.
		store("2", "2", "旧标题", "1");
		store("2", "9", "已删除", "0");
		MainLeftActivity left = left();
		// Before the pull, the list shows only the local rows, in stored order.
		assertEquals(Arrays.asList("旧标题", "已删除"), albums(left));
		pull(left);
		// After the pull, the server's list replaces the local titles, album 9 included.
		assertEquals(Arrays.asList("海边", "私藏"), albums(left));
		// Column 8 of album 2's row must end up as "1".
		assertEquals("1", stored(left, "2", "2", 8));

		server.stop();
		pull(left);
		// A failed pull shows connectinerror and keeps the last list.
		assertEquals(toast(R.string.connectinerror), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("海边", "私藏"), albums(left));
	}

	@Test
	public void j17_openMyAlbum() throws Exception {
		login("13800138000", "123456");
		MainLeftActivity left = left();
		pull(left);
		LoadingActivity home = download(left, "婚纱照");
		// Opening the album records its id, 1, under SAVE_ALBUMS_ID.
		assertEquals(1, CS.getSaveInt(home, "SAVE_ALBUMS_ID", -1));
		assertEquals("婚纱照", ((TextView) home.findViewById(R.id.textView1)).getText().toString());
		assertTrue(new File(CS.getSDPath(home) + "1/user1/albums/1/music.mp3").isFile());
		click(home.findViewById(R.id.addview), "进入");
		left = left(next(home, MainActivity.class));
		// The home built from the downloaded album lists three paths.
		assertEquals(3, MainActivity.path.length);

		tap(left, "婚纱照");
		// An album that is already downloaded opens the loading screen straight away, with no
		// download dialog.
		assertEquals(LoadingActivity.class.getName(), shadowOf(left).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openAlbumGoneFromServerOrWithNoNetwork() throws Exception {
		login("13800138000", "123456");
		store("1", "1", "婚纱照", "0");
		store("1", "9", "旧相册", "0");
		MainLeftActivity left = left();
		// Album 9 is stored locally but the server has no such album, so the nodate toast is
		// expected.
		tap(left, "旧相册");
		waitFor(() -> toast(R.string.nodate).equals(ShadowToast.getTextOfLatestToast()));

		// No network at all: the album download reports its own error; the tab stays and takes taps.
		ConnectivityManager cm = (ConnectivityManager) left.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored for the last tap.
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		tap(left, "婚纱照");
		waitFor(() -> toast(R.string.connectinerror).equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(find(tab(left), "制作相册"));
		assertEquals(Arrays.asList("婚纱照", "旧相册"), albums(left));
		shadowOf(cm).setActiveNetworkInfo(mobile);
		tap(left, "婚纱照");
		waitFor(() -> dialog("下载") != null);
	}

	/** The phone's gallery as MediaStore answers AddZhaoPian. */
	public static class Gallery extends ContentProvider {
		static String[] paths = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Projection, selection and order are ignored: every query returns all paths, with _ID
			// running from 1.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			for (int i = 0; i < paths.length; i++)
				c.addRow(new Object[] { i + 1, paths[i] });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Photos in the gallery, each of its own colour. */
	private static String[] gallery(Context c, String... names) throws Exception {
		String[] paths = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			// Every file is JPEG-encoded whatever its name, so c.png holds JPEG bytes.
			File f = new File(CS.getSDPath(c) + "DCIM", names[i]);
			f.getParentFile().mkdirs();
			Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565);
			// The red channel is 50 × i, so i=0, 1 and 2 give 0, 50 and 100, and each file has
			// distinct bytes.
			b.eraseColor(Color.rgb(50 * i, 100, 200));
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			paths[i] = f.getPath();
		}
		Gallery.paths = paths;
		// Registered under MediaStore's authority, so the app's MediaStore queries reach this
		// provider.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		return paths;
	}

	private static View cell(GridView grid, int i) {
		// Builds the cell afresh through the adapter; clicks go to this new view, not to one that
		// is on screen.
		return grid.getAdapter().getView(i, null, grid);
	}

	@Test
	public void j18_makeAlbum() throws Exception {
		login("13800138000", "123456");
		MainLeftActivity left = left();
		String[] photos = gallery(left, "a.jpg", "b.jpg", "c.png");
		click(tab(left), "制作相册");
		MicroMake make = next(left, MicroMake.class);
		click(make.getWindow().getDecorView(), "开始制作");
		Intent toPick = shadowOf(make).peekNextStartedActivity();
		AddZhaoPian pick = next(make, AddZhaoPian.class);
		GridView grid = (GridView) pick.findViewById(R.id.gridView1);
		waitFor(() -> grid.getAdapter() != null);
		// Three files were written, yet the picker must show two cells.
		assertEquals(2, grid.getAdapter().getCount());
		// Cell 1 is picked before cell 0, and the download below checks that this order is kept.
		click(cell(grid, 1));
		click(cell(grid, 0));
		assertEquals(2, ((ViewGroup) pick.findViewById(R.id.addview)).getChildCount());
		click(pick.getWindow().getDecorView(), "下一步");
		Intent toMusic = shadowOf(pick).peekNextStartedActivity();
		MicroMakeSetMusic music = next(pick, MicroMakeSetMusic.class);
		ListView tracks = (ListView) music.findViewById(R.id.listview);
		// The track at position 2 is chosen, and the album row later stores "2".
		View track = tracks.getAdapter().getView(2, null, tracks);
		// Robolectric plays no audio: each track is taken as a one-second clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		click(track);
		click(track.findViewById(R.id.imageView1));
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(music, "mMediaPlayer")).isPlaying());
		click(music.getWindow().getDecorView(), "下一步");
		// Leaving the music screen must release the player and clear its field.
		assertEquals(null, ReflectionHelpers.getField(music, "mMediaPlayer"));
		Intent toName = shadowOf(music).peekNextStartedActivity();
		MicroMakeSetAlbumName name = next(music, MicroMakeSetAlbumName.class);
		((EditText) name.findViewById(R.id.albumsname)).setText("蜜月");
		click(name.getWindow().getDecorView(), "确定");
		waitFor(() -> name.isFinishing());
		assertEquals(toast(R.string.makesucess), ShadowToast.getTextOfLatestToast());
		// Results are relayed from the innermost screen outward (name, then music, then picker,
		// then start), after which the start screen finishes.
		shadowOf(music).receiveResult(toName, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		shadowOf(pick).receiveResult(toMusic, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
		shadowOf(make).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertTrue(make.isFinishing());

		pull(left);
		assertEquals(Arrays.asList("婚纱照", "蜜月"), albums(left));
		LoadingActivity home = download(left, "蜜月");
		String id = String.valueOf(CS.getSaveInt(home, "SAVE_ALBUMS_ID", -1));
		String dir = CS.getSDPath(home) + "1/user1/albums/" + id + "/";
		// The first image of the download is byte for byte the photo picked first, b.jpg.
		assertArrayEquals(Files.readAllBytes(new File(photos[1]).toPath()), Files.readAllBytes(new File(dir + "image0.png").toPath()));
		assertTrue(new File(dir + "image1.png").isFile());
		// Two photos were picked and no music file was downloaded, so image2.png and music.mp3
		// must not exist.
		assertFalse(new File(dir + "image2.png").exists() || new File(dir + "music.mp3").exists());
		assertEquals("2", stored(home, "1", id, 6));
	}

	@Test
	public void makeAlbumRefusals() throws Exception {
		login("13800138000", "123456");
		UserDB user = new UserDB();
		MicroMake make = Robolectric.buildActivity(MicroMake.class).setup().get();
		user.openDB(make);
		// The user's phone field is cleared, and starting to make an album must then be refused
		// with the tishi toast.
		user.updateDB_phone("1", "");
		user.closeDB();
		click(make.getWindow().getDecorView(), "开始制作");
		assertEquals(toast(R.string.tishi), ShadowToast.getTextOfLatestToast());

		gallery(make, "a.jpg");
		AddZhaoPian pick = Robolectric.buildActivity(AddZhaoPian.class).setup().get();
		GridView grid = (GridView) pick.findViewById(R.id.gridView1);
		waitFor(() -> grid.getAdapter() != null);
		View cell = cell(grid, 0);
		click(cell);
		// The same cell clicked twice leaves nothing picked, so 下一步 is refused.
		click(cell);
		click(pick.getWindow().getDecorView(), "下一步");
		assertEquals(toast(R.string.selectmorethanone), ShadowToast.getTextOfLatestToast());

		// The screen is opened with a fake photo path, so only the name checks, which come first,
		// are exercised.
		Intent i = new Intent().putExtra("musicid", "1").putExtra("path", new String[] { "/none.jpg" });
		MicroMakeSetAlbumName name = Robolectric.buildActivity(MicroMakeSetAlbumName.class, i).setup().get();
		EditText field = (EditText) name.findViewById(R.id.albumsname);
		View root = name.getWindow().getDecorView();
		click(root, "确定");
		assertEquals(toast(R.string.inputyouralbumname), ShadowToast.getTextOfLatestToast());
		// Eleven characters are rejected with mingziout.
		field.setText("一二三四五六七八九十一");
		click(root, "确定");
		assertEquals(toast(R.string.mingziout), ShadowToast.getTextOfLatestToast());
		// An existing title is refused after the server replies, and the screen stays open.
		field.setText("婚纱照");
		click(root, "确定");
		waitFor(() -> toast(R.string.chongming).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(name.isFinishing());
	}
}
