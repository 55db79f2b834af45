/*
 * Robolectric tests that drive the personal centre's film and message lists against the stub
 * studio server on port 8090. They mix rows seeded straight into the per-user tables with rows the
 * server returns on a pull. Each test starts with open, which stores the user and studio rows,
 * builds the home and switches to a tab; the main and left fields it fills are what films,
 * messages, video and play read afterwards. Results are checked three ways: rows shown in the
 * list, rows left in MicroFilmsDB or MicroPushDB, and the video file written under the SD path.
 * Tests that stop the server start it again before they return.
 */
package com.dy.dyapp30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dy.common.CS;
import com.dy.db.MicroFilmsDB;
import com.dy.db.MicroPushDB;
import com.dy.db.PhotoStudioDB;
import com.dy.db.UserDB;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import studio.StudioServer;

/** J19-J22: the film and message tabs of the personal centre (MainLeftActivity). */
public class FilmMessageTest extends ServerTest {
	/**
	 * MSG1 and MSG2 are the two message texts the stub server hands out for uid 1; j21 and j22
	 * look for them in the list and in the table.
	 */
	private static final String MSG1 = "您的婚纱照已精修完成，欢迎到店选片。";
	private static final String MSG2 = "您的微电影《我们的婚礼》已上线，下拉微电影列表即可观看。";
	/**
	 * Set by open and read by the later helpers, so of the helpers only seedFilm and seedMessage
	 * may run before open.
	 */
	private MainActivity main;
	private MainLeftActivity left;

	/** The home of uid as after a login (its user row and uid saved), on the personal centre's tab. */
	private PullToRefreshListView open(String uid, String tab) {
		// A throwaway activity only supplies a Context for the database helpers; the rows are
		// written before MainActivity is built so the home finds them as a login would leave them.
		Activity a = Robolectric.setupActivity(Activity.class);
		UserDB u = new UserDB();
		u.openDB(a);
		u.insertData(uid, "张伟", "", "13800138000", "", "");
		u.closeDB();
		PhotoStudioDB s = new PhotoStudioDB("1");
		s.openDB(a);
		s.insertData("02088886666", "影楼", "地址", "1,2", "1.0", "", "");
		s.closeDB();
		loggedInAs(uid);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		left = page(main, "MainLeftActivity");
		return tab(tab);
	}

	private PullToRefreshListView tab(String tab) {
		// The tab label is matched by its text, and its parent is the element that takes the
		// click.
		click((View) find(left.getWindow().getDecorView(), tab).getParent());
		// Both tabs show their rows in a view with the same id, so callers fetch the list again
		// after each switch, as filmsAndMessagesNoneOrOffline does.
		return (PullToRefreshListView) left.findViewById(R.id.listview);
	}

	/** A pull on the list, released: the library calls the app's listener, the task ends the refresh. */
	private static void pullAndWait(PullToRefreshListView lv) throws Exception {
		lv.setRefreshing(false);
		pull(lv);
		// The refresh counts as done once the list leaves its refreshing state, which the tests
		// expect the app's sync task to do both on success and on failure.
		waitFor(() -> !lv.isRefreshing());
		waitFor(() -> true);
	}

	/** The row showing text (its root takes the clicks), or null. */
	private static View row(PullToRefreshListView lv, String text) throws Exception {
		waitFor(() -> true);
		// find gives the view holding the text, and its parent is the row root that takes clicks;
		// a missing text yields null, so tests can assert that a row is gone.
		View v = find(lv, text);
		return v == null ? null : (View) v.getParent();
	}

	/**
	 * status and change are stored as given, and size is the file length the row announces;
	 * filmOnWifiShortFileOrNoSpace passes Integer.MAX_VALUE for a film too big to keep. The URL
	 * points at the stub server's film1.mp4.
	 */
	private static void seedFilm(String uid, String id, String title, String status, String change, int size) {
		MicroFilmsDB db = new MicroFilmsDB(uid);
		db.openDB(Robolectric.setupActivity(Activity.class));
		db.insertData(id, title, "http://127.0.0.1:8090/media/film1.mp4", status, change, "2014-01-01", size, "0");
		db.closeDB();
	}

	/**
	 * Stores one message of uid with the given id and a fixed receive time.
	 */
	private static void seedMessage(String uid, String id, String text) {
		MicroPushDB db = new MicroPushDB(uid);
		db.openDB(Robolectric.setupActivity(Activity.class));
		db.insertData(id, text, "2014-05-01 09:00");
		db.closeDB();
	}

	/** The stored film rows of uid as "id title status change" lines. */
	private String films(String uid) {
		// Rows come back in the table's query order, and the expected strings in the tests depend
		// on that order.
		MicroFilmsDB db = new MicroFilmsDB(uid);
		db.openDB(left);
		db.queryDB();
		StringBuilder s = new StringBuilder();
		// Columns 2, 3, 5 and 6 are read as id, title, status and change, so the seeded row ("1",
		// "旧片名", "0", "0") would print as "1 旧片名 0 0".
		for (Cursor c = db.cursor; c.moveToNext();)
			s.append(c.getString(2)).append(' ').append(c.getString(3)).append(' ').append(c.getString(5)).append(' ').append(c.getString(6)).append('\n');
		db.closeCursor();
		db.closeDB();
		return s.toString();
	}

	/**
	 * Reads only uid 1's table, as "id text" lines from columns 2 and 3, so it only fits tests
	 * that open uid 1.
	 */
	private String messages() {
		MicroPushDB db = new MicroPushDB("1");
		db.openDB(left);
		db.queryDB();
		StringBuilder s = new StringBuilder();
		for (Cursor c = db.cursor; c.moveToNext();)
			s.append(c.getString(2)).append(' ').append(c.getString(3)).append('\n');
		db.closeCursor();
		db.closeDB();
		return s.toString();
	}

	private File video(String id) {
		// The id is appended straight after the fixed prefix: for id "1" the path ends in
		// video/video_MV11.mp4.
		return new File(CS.getSDPath(left) + "video/video_MV1" + id + ".mp4");
	}

	/** Taps the film and returns what the app opened to play it. */
	private Intent play(PullToRefreshListView lv, String title) throws Exception {
		// Waiting for the progress dialog to close covers a download; getNextStartedActivity then
		// gives the viewer intent, or null when nothing was started.
		click(row(lv, title));
		waitFor(() -> !left.mProgressDialog.isShowing());
		return shadowOf(main).getNextStartedActivity();
	}

	private void wifi() {
		ConnectivityManager cm = (ConnectivityManager) left.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks wifi as connected on the shadow ConnectivityManager; with it the tests expect
		// playback to start without the not-on-wifi question.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * After the pull, film 1 carries the server's title, film 2 is added, and film 9 (stored but
	 * absent from the reply) vanishes from both list and table; the stored status and change
	 * become "0 1" and "1 1".
	 */
	@Test
	public void j19_viewAndSyncMyFilms() throws Exception {
		seedFilm("1", "1", "旧片名", "0", "0", 3);
		seedFilm("1", "9", "已下架", "1", "0", 3);
		PullToRefreshListView lv = open("1", "微电影");
		assertNotNull(row(lv, "旧片名"));
		pullAndWait(lv);
		assertNotNull(row(lv, "我们的婚礼"));
		assertNotNull(row(lv, "婚纱照花絮"));
		assertNull(row(lv, "已下架"));
		assertEquals("1 我们的婚礼 0 1\n2 婚纱照花絮 1 1\n", films("1"));
	}

	/**
	 * Without wifi the first tap asks with the notonwifi text; confirming shows the progress
	 * dialog while the film downloads to video("1") (3172 bytes), and the stored row turns to
	 * status 1, change 0.
	 */
	@Test
	public void j20_watchMyFilm() throws Exception {
		PullToRefreshListView lv = open("1", "微电影");
		pullAndWait(lv);
		click(row(lv, "我们的婚礼"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(find(ask.getWindow().getDecorView(), left.getString(R.string.notonwifi)));
		click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		assertSame(left.mProgressDialog, ShadowDialog.getLatestDialog());
		waitFor(() -> !left.mProgressDialog.isShowing());
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(Uri.fromFile(video("1")), it.getData());
		assertEquals("video/mp4", it.getType());
		assertEquals(3172, video("1").length());
		assertTrue(films("1").startsWith("1 我们的婚礼 1 0\n"));

		// Setting the modified time to 0 and finding it unchanged after the second play shows the
		// stored file was played as it was, with no new download and no question.
		video("1").setLastModified(0);
		assertEquals(Uri.fromFile(video("1")), play(lv, "我们的婚礼").getData());
		assertEquals(0, video("1").lastModified());
	}

	@Test
	public void filmReplyWithAnIncompleteEntryKeepsTheStoredFilms() throws Exception {
		seedFilm("1", "1", "我们的婚礼", "1", "0", 3);
		seedFilm("1", "2", "婚纱照花絮", "1", "0", 3);
		open("1", "微电影");
		// The film list reply (1004) as MicroFilmTask hands it over; the second entry lacks its fields.
		Message m = new Message();
		m.arg1 = 1004;
		m.obj = "[{\"weeding_uvid\":\"1\",\"wedding_title\":\"我们的婚礼\",\"weeding_view\":\"\",\"wedding_status\":\"1\","
				+ "\"wedding_time\":\"2014-05-20\",\"wedding_size\":\"3\",\"wedding_yinsi\":\"0\"},{\"weeding_uvid\":\"2\"}]";
		((Handler) ReflectionHelpers.getField(left, "myHandler")).sendMessage(m);
		waitFor(() -> true);
		assertTrue(films("1").contains("2 婚纱照花絮"));
	}

	/**
	 * A film announcing Integer.MAX_VALUE bytes is expected to be streamed from its URL on wifi
	 * rather than saved, so no local file appears.
	 */
	@Test
	public void filmOnWifiShortFileOrNoSpace() throws Exception {
		seedFilm("1", "7", "大片", "1", "1", Integer.MAX_VALUE);
		PullToRefreshListView lv = open("1", "微电影");
		wifi();
		Intent it = play(lv, "大片");
		assertEquals("http://127.0.0.1:8090/media/film1.mp4", it.getDataString());
		assertEquals("video/mp4", it.getType());
		assertFalse(video("7").exists());

		pullAndWait(lv);
		assertEquals(Uri.fromFile(video("2")), play(lv, "婚纱照花絮").getData());
		assertEquals(2348, video("2").length());
		// Cutting the stored film to 100 bytes leaves it shorter than its announced size; the next
		// play is expected to download it again, back to 2348 bytes.
		try (FileOutputStream out = new FileOutputStream(video("2"))) {
			out.write(new byte[100]);
		}
		assertEquals(Uri.fromFile(video("2")), play(lv, "婚纱照花絮").getData());
		assertEquals(2348, video("2").length());
	}

	/**
	 * For uid 3 the pulls are expected to leave the stored film and message in place, both while
	 * the server answers and after it is stopped.
	 */
	@Test
	public void filmsAndMessagesNoneOrOffline() throws Exception {
		seedFilm("3", "5", "存着的", "1", "0", 3);
		seedMessage("3", "5", "存着的消息");
		PullToRefreshListView lv = open("3", "消息");
		pullAndWait(lv);
		assertNotNull(row(lv, "存着的消息"));
		lv = tab("微电影");
		pullAndWait(lv);
		assertNotNull(row(lv, "存着的"));
		assertEquals("5 存着的 1 0\n", films("3"));

		// Offline, a pull toasts connectinerror and keeps the stored row; a tap on wifi starts
		// nothing and toasts the load failure.
		server.stop();
		pullAndWait(lv);
		assertEquals(left.getString(R.string.connectinerror), ShadowToast.getTextOfLatestToast());
		assertNotNull(row(lv, "存着的"));
		wifi();
		assertNull(play(lv, "存着的"));
		assertEquals("加载失败，请重试！", ShadowToast.getTextOfLatestToast());
		lv = tab("消息");
		pullAndWait(lv);
		assertEquals(left.getString(R.string.connectinerror), ShadowToast.getTextOfLatestToast());
		assertNotNull(row(lv, "存着的消息"));
		// server is a ServerTest field, and the stub is started again on the same port and data
		// folder so it is listening for what follows.
		server = StudioServer.start(8090, new File("stubs/server/data"));
	}

	/**
	 * The earlier row stays and both server messages appear in the list, while the table ends with
	 * the seeded id 1 row and MSG2 as id 2.
	 */
	@Test
	public void j21_readStudioMessages() throws Exception {
		seedMessage("1", "1", "早先收到的");
		PullToRefreshListView lv = open("1", "消息");
		assertNotNull(row(lv, "早先收到的"));
		pullAndWait(lv);
		assertNotNull(row(lv, MSG1));
		assertNotNull(row(lv, MSG2));
		assertEquals("1 早先收到的\n2 " + MSG2 + "\n", messages());
	}

	/**
	 * The long press opens DeleteMessage; its intent is peeked before next takes the screen,
	 * because receiveResult needs it later.
	 */
	@Test
	public void j22_deleteMessage() throws Exception {
		PullToRefreshListView lv = open("1", "消息");
		pullAndWait(lv);
		row(lv, MSG1).performLongClick();
		Intent toDelete = shadowOf(main).peekNextStartedActivity();
		DeleteMessage d = next(main, DeleteMessage.class);
		click(d.getWindow().getDecorView(), "确定");
		waitFor(() -> d.isFinishing());
		assertEquals(d.getString(R.string.delete_sucess), ShadowToast.getTextOfLatestToast());
		// Robolectric does not route a finished activity's result back by itself, so the result
		// code is delivered by hand; only then is the row expected to leave the list.
		shadowOf(main).receiveResult(toDelete, shadowOf(d).getResultCode(), null);
		assertNull(row(lv, MSG1));
		assertNotNull(row(lv, MSG2));
		assertEquals("2 " + MSG2 + "\n", messages());
		// A further pull must not bring MSG1 back.
		pullAndWait(lv);
		assertNull(row(lv, MSG1));
	}

	/**
	 * Message id 3 is refused by the server, giving delete_failed; with the server stopped the
	 * same tap gives connectinerror, and both times the screen stays open.
	 */
	@Test
	public void deleteMessageRefusedOrOffline() throws Exception {
		loggedInAs("1");
		DeleteMessage d = Robolectric.buildActivity(DeleteMessage.class, new Intent().putExtra("id", "3")).setup().get();
		click(d.getWindow().getDecorView(), "确定");
		waitFor(() -> d.getString(R.string.delete_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.isFinishing());
		server.stop();
		click(d.getWindow().getDecorView(), "确定");
		waitFor(() -> d.getString(R.string.connectinerror).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.isFinishing());
		server = StudioServer.start(8090, new File("stubs/server/data"));
	}
}
