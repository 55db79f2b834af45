/*
 * Robolectric tests for the friends tab of the personal centre and for a friend's album and film
 * screen, run against the stub server on port 8090. Users log in by phone through login. Each
 * child screen the app starts is taken with next and acted on, and its result is handed back with
 * answer, because Robolectric does not route results itself. The list field follows the screen in
 * use: friendsTab points it at the friends list and friend moves it to the friend's screen.
 * Server-side effects are read back over HTTP from AppApi/findFriend.php, and local ones from
 * MicroQuanZiDB, MicroAlbumsDB and files under the SD path.
 */
package com.dy.dyapp30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.common.CS;
import com.dy.db.MicroAlbumsDB;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J23-J29: the friends tab (sync, add, rename, delete) and a friend's albums and films. */
public class FriendsTest extends ServerTest {
	/**
	 * Set by friendsTab; answer and next deliver and take child screens relative to it.
	 */
	private MainActivity main;
	/**
	 * The list currently in use; row, pull and find act on it, and friend and films rely on the
	 * friend screen using the same listview id.
	 */
	private PullToRefreshListView list;

	/** Logged in by phone: the home and the personal centre's friends tab. */
	private MainLeftActivity friendsTab(String phone, String password) throws Exception {
		login(phone, password);
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("titleid", -1)).setup().get();
		MainLeftActivity left = page(main, "MainLeftActivity");
		// The label's parent takes the click, as with the other tabs.
		click((View) left.findViewById(R.id.txt_quanzi).getParent());
		list = (PullToRefreshListView) left.findViewById(R.id.listview);
		return left;
	}

	/** Uid 1's friend 娜娜 (uid 2), opened from the friends tab. */
	private FriendsAlbumsAndFilms friend() throws Exception {
		// Uid 1 logs in; after the pull the friend's row is tapped and the list field moves to the
		// friend screen's list.
		friendsTab("13800138000", "123456");
		pull(list);
		click(row(list, "娜娜"));
		FriendsAlbumsAndFilms f = next(main, FriendsAlbumsAndFilms.class);
		list = (PullToRefreshListView) f.findViewById(R.id.listview);
		return f;
	}

	/** The friend's film tab, synced by a pull: the row of 海边旅拍. */
	private View films(FriendsAlbumsAndFilms f) throws Exception {
		// The film tab shows its rows in the same list as the album tab, so a fresh pull is needed
		// before the film row appears.
		click((View) f.findViewById(R.id.txt_film).getParent());
		pull(list);
		return row(list, "海边旅拍");
	}

	/** The list row that shows text, once it is there. */
	private static View row(View l, String text) throws Exception {
		// The wait covers the list being filled asynchronously; the walk then climbs from the text
		// view to the ancestor whose id is item_root, the row's root.
		waitFor(() -> find(l, text) != null);
		View v = find(l, text);
		while (v.getId() != R.id.item_root)
			v = (View) v.getParent();
		return v;
	}

	/**
	 * Polls until the newest toast shows the string with resource id id.
	 */
	private static void toast(Activity a, int id) throws Exception {
		waitFor(() -> a.getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int width(ImageView v) {
		Drawable d = v.getDrawable();
		// Gives 0 while the image view holds no BitmapDrawable, so tests wait for an expected
		// width such as 160 or 96 to know the downloaded photo is in place.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	private static void answer(Activity to, Intent sent, Activity from) {
		// Passes from's result code and result intent to to, as the answer to sent, the intent
		// with which to started from.
		shadowOf(to).receiveResult(sent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static String get(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:8090/" + path).openStream()) {
			// The \\A delimiter makes next read the whole body as one token; an empty body would
			// make next throw.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/**
	 * The list is empty before the pull; afterwards the friend's photo loads at width 160, and the
	 * first MicroQuanZiDB row holds the name in column 3 and the friend's uid "2" in column 4.
	 */
	@Test
	public void j23_syncFriends() throws Exception {
		MainLeftActivity left = friendsTab("13800138000", "123456");
		assertNull(find(list, "娜娜"));
		pull(list);
		ImageView photo = (ImageView) row(list, "娜娜").findViewById(R.id.img_icon);
		waitFor(() -> width(photo) == 160);

		com.dy.db.MicroQuanZiDB db = new com.dy.db.MicroQuanZiDB("1");
		db.openDB(left);
		db.queryDB();
		db.cursor.moveToFirst();
		assertEquals("娜娜", db.cursor.getString(3));
		assertEquals("2", db.cursor.getString(4));
		db.closeCursor();
		db.closeDB();
	}

	/**
	 * The account that logs in with 13900139000 adds the other number; afterwards the server's
	 * friend list for fuid 2 names wedding_uid 1.
	 */
	@Test
	public void j24_addFriend() throws Exception {
		MainLeftActivity left = friendsTab("13900139000", "654321");
		click(left.getWindow().getDecorView(), "添加好友");
		// Peeked so the intent can go back through answer once the add screen finishes.
		Intent toAdd = shadowOf(main).peekNextStartedActivity();
		AddFriendsActivity add = next(main, AddFriendsActivity.class);
		((EditText) add.findViewById(R.id.editText1)).setText("13800138000");
		click(add.getWindow().getDecorView(), "搜索");
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		Intent toOk = shadowOf(add).peekNextStartedActivity();
		AddFriendsOkActivity ok = next(add, AddFriendsOkActivity.class);
		assertEquals("13800138000", ((TextView) ok.findViewById(R.id.textView1)).getText().toString());
		ImageView photo = (ImageView) ok.findViewById(R.id.imageView1);
		waitFor(() -> width(photo) == 96);

		click(ok.getWindow().getDecorView(), "添加");
		waitFor(ok::isFinishing);
		toast(ok, R.string.add_sucess);
		// Results travel back in order: the confirm screen's result closes the search screen, and
		// the search screen's result makes the home list show the new friend.
		answer(add, toOk, ok);
		assertTrue(add.isFinishing());
		answer(main, toAdd, add);
		row(list, "张伟");
		assertTrue(get("AppApi/findFriend.php?fuid=2").contains("\"wedding_uid\":\"1\""));
	}

	/**
	 * An empty number, a malformed number and an unknown number each give their toast, and no
	 * screen is started.
	 */
	@Test
	public void addFriendRefusals() throws Exception {
		loggedInAs("1");
		AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
		EditText phone = (EditText) add.findViewById(R.id.editText1);
		View root = add.getWindow().getDecorView();
		click(root, "搜索");
		toast(add, R.string.register_phone_null);
		phone.setText("12345678901");
		click(root, "搜索");
		toast(add, R.string.register_phone_error);
		phone.setText("13700000000");
		click(root, "搜索");
		toast(add, R.string.search_failed);
		assertNull(shadowOf(add).getNextStartedActivity());

		// For uid 1, 13900139000 is already a friend (add_exit) and 13800138000 is the user's own
		// number (add_me); the string ids are looked up by name.
		for (String[] c : new String[][] { { "13900139000", "add_exit" }, { "13800138000", "add_me" } }) {
			Intent i = new Intent().putExtra("phone", c[0]).putExtra("img", "");
			AddFriendsOkActivity ok = Robolectric.buildActivity(AddFriendsOkActivity.class, i).setup().get();
			click(ok.getWindow().getDecorView(), "添加");
			toast(ok, ok.getResources().getIdentifier(c[1], "string", ok.getPackageName()));
			assertFalse(ok.isFinishing());
		}
		// Counting "wedding_fid" by splitting: one occurrence gives two parts, so length - 1 is 1,
		// showing the refused adds left uid 1 with its single friend.
		assertEquals(1, get("AppApi/findFriend.php?fuid=1").split("wedding_fid").length - 1);
	}

	/**
	 * Cancelling the add screen with RESULT_CANCELED must still let a second tap open it again.
	 */
	@Test
	public void addFriendsAgainAfterBackingOut() throws Exception {
		MainLeftActivity left = friendsTab("13900139000", "654321");
		click(left.getWindow().getDecorView(), "添加好友");
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		click(left.getWindow().getDecorView(), "添加好友");
		next(main, AddFriendsActivity.class);
	}

	/**
	 * imageView1 on the row opens the rename screen prefilled with the current name; a blank-only
	 * name is refused with inputfriendsremark before the new name is accepted and reaches the
	 * server.
	 */
	@Test
	public void j25_renameFriend() throws Exception {
		friendsTab("13800138000", "123456");
		pull(list);
		click(row(list, "娜娜").findViewById(R.id.imageView1));
		Intent sent = shadowOf(main).peekNextStartedActivity();
		XiuGaiFriendsNameActivity r = next(main, XiuGaiFriendsNameActivity.class);
		EditText name = (EditText) r.findViewById(R.id.login_node);
		assertEquals("娜娜", name.getText().toString());
		name.setText(" ");
		click(r.getWindow().getDecorView(), "确定");
		toast(r, R.string.inputfriendsremark);
		name.setText("小娜");
		click(r.getWindow().getDecorView(), "确定");
		waitFor(r::isFinishing);
		toast(r, R.string.change_sucess);
		answer(main, sent, r);
		row(list, "小娜");
		assertTrue(get("AppApi/findFriend.php?fuid=1").contains("小娜"));
	}

	@Test
	public void j26_deleteFriend() throws Exception {
		MainLeftActivity left = friendsTab("13800138000", "123456");
		pull(list);
		View row = row(list, "娜娜");
		// Album folders built from the CS path parts: one under the friend's uid 2 and one under
		// the user's own uid 1, each holding one image.
		String albums = CS.getSDPath(left) + "1" + CS.albums_firstpath_1;
		File friends = new File(albums + "2" + CS.albums_firstpath_2 + "/2"), mine = new File(albums + "1" + CS.albums_firstpath_2 + "/1");
		assertTrue(friends.mkdirs() && new File(friends, "image0.png").createNewFile());
		assertTrue(mine.mkdirs() && new File(mine, "image0.png").createNewFile());

		click(row.findViewById(R.id.imageView2));
		Intent sent = shadowOf(main).peekNextStartedActivity();
		DeleteFriends d = next(main, DeleteFriends.class);
		click(d.getWindow().getDecorView(), "确定");
		waitFor(d::isFinishing);
		toast(d, R.string.delete_sucess);
		// Deleting the friend removes the friend's album folder only; the user's own folder must
		// stay.
		assertFalse(friends.exists());
		assertTrue(mine.exists());
		answer(main, sent, d);
		waitFor(() -> find(list, "娜娜") == null);
		// After the delete the server answers "-1" for uid 1's friends.
		assertEquals("-1", get("AppApi/findFriend.php?fuid=1"));
	}

	/**
	 * The friend screen shows the friend's name; after a pull the album 海边 is listed and 私藏 is
	 * not, and the film tab lists 海边旅拍.
	 */
	@Test
	public void j27_browseFriend() throws Exception {
		FriendsAlbumsAndFilms f = friend();
		assertEquals("娜娜", ((TextView) f.findViewById(R.id.textView1)).getText().toString());
		pull(list);
		row(list, "海边");
		assertNull(find(list, "私藏"));
		films(f);
	}

	/**
	 * The first tap downloads the album, toasting 下载成功, and opens LoadingActivity with two picture
	 * paths and the album's music file on disk; once that screen ends, a second tap opens it at
	 * once.
	 */
	@Test
	public void j28_openFriendAlbum() throws Exception {
		FriendsAlbumsAndFilms f = friend();
		pull(list);
		click(row(list, "海边"));
		waitFor(() -> shadowOf(f).peekNextStartedActivity() != null);
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		Intent sent = shadowOf(f).peekNextStartedActivity();
		LoadingActivity l = next(f, LoadingActivity.class);
		assertEquals("海边", ((TextView) l.findViewById(R.id.textView1)).getText().toString());
		assertEquals(2, ((List<?>) ReflectionHelpers.getField(l, "path")).size());
		assertTrue(new File(CS.getSDPath(f) + "1/user2/albums/2/music.mp3").isFile());

		click(l.findViewById(R.id.addview), "进入");
		assertTrue(l.isFinishing());
		answer(f, sent, l);
		click(row(list, "海边"));
		assertEquals(LoadingActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
	}

	/** Friend 2's albums kept on the phone, as (id, title, downloaded) triples. */
	private static void stored(String... rows) {
		// id, title and downloaded fill the first, third and seventh insertData arguments, the
		// others stay empty or "0"; stored("2", "海边", "1") writes one row for album 2 marked
		// downloaded.
		MicroAlbumsDB db = new MicroAlbumsDB("2");
		db.openDB(Robolectric.setupActivity(Activity.class));
		// Steps by three, so rows.length is expected to be a multiple of three.
		for (int i = 0; i < rows.length; i += 3)
			db.insertData(rows[i], "", rows[i + 1], "", "", "", rows[i + 2], "0");
		db.closeDB();
	}

	/**
	 * The stored album folder holds a .thumbnails subfolder beside two images, and the tap is
	 * still expected to open LoadingActivity directly.
	 */
	@Test
	public void openDownloadedFriendAlbumHoldingAFolder() throws Exception {
		stored("2", "海边", "1");
		File dir = new File(CS.getSDPath(RuntimeEnvironment.getApplication()) + "1/user2/albums/2");
		assertTrue(new File(dir, ".thumbnails").mkdirs());
		assertTrue(new File(dir, "image0.png").createNewFile() && new File(dir, "image1.png").createNewFile());
		FriendsAlbumsAndFilms f = friend();
		click(row(list, "海边"));
		assertEquals(LoadingActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Both albums are stored as not downloaded; after tapping 海边 and then the second row while the
	 * first loads, the first screen opened is for 海边.
	 */
	@Test
	public void secondAlbumTappedWhileTheFirstLoads() throws Exception {
		stored("2", "海边", "0", "9", "旧相册", "0");
		FriendsAlbumsAndFilms f = friend();
		View second = row(list, "旧相册");
		click(row(list, "海边"));
		click(second);
		waitFor(() -> shadowOf(f).peekNextStartedActivity() != null);
		assertEquals("海边", shadowOf(f).getNextStartedActivity().getStringExtra("title"));
	}

	/**
	 * On the first tap the not-on-wifi question is confirmed and the film downloads to
	 * video/video_MV23.mp4 (4106 bytes) before ACTION_VIEW opens it; the second tap plays the
	 * stored file as video/mp4.
	 */
	@Test
	public void j29_watchFriendFilm() throws Exception {
		FriendsAlbumsAndFilms f = friend();
		View row = films(f);
		click(row);
		AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
		wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(f).peekNextStartedActivity() != null);
		Intent play = shadowOf(f).getNextStartedActivity();
		File film = new File(CS.getSDPath(f) + "video/video_MV23.mp4");
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(film.getPath(), play.getData().getPath());
		assertEquals(4106, film.length());

		click(row);
		play = shadowOf(f).getNextStartedActivity();
		assertEquals(film.getPath(), play.getData().getPath());
		assertEquals("video/mp4", play.getType());
	}

	@Test
	public void friendFilmWithNoNetwork() throws Exception {
		FriendsAlbumsAndFilms f = friend();
		View row = films(f);
		// A disconnected mobile network as the active one makes the tap toast connectinerror, keep
		// the row and start nothing.
		shadowOf((ConnectivityManager) f.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		click(row);
		toast(f, R.string.connectinerror);
		row(list, "海边旅拍");
		assertNull(shadowOf(f).getNextStartedActivity());
	}
}
