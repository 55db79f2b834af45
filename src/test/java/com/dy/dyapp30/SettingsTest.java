/*
 * Drives the personal centre's settings tab end to end against the in-process server: each test
 * logs in, opens MainActivity, takes its left page and taps a settings row, and the helpers build
 * the screen from the intent that row started. Results go back by hand through answer, because
 * Robolectric hands none back on its own. Binding tests set the qq.openid and weibo.uid system
 * properties before a sign-in and check UserDB. Album and film tests first pull both lists so the
 * local databases hold the server's rows, then check those rows after each change.
 */
package com.dy.dyapp30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.common.CS;
import com.dy.db.MicroAlbumsDB;
import com.dy.db.MicroFilmsDB;
import com.dy.db.UserDB;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings tab: binding accounts and the phone (J30-J32), album and film settings (J34-J39). */
public class SettingsTest extends ServerTest {
	/**
	 * Set by home; row, user, local and pull all need it to be set first.
	 */
	private MainActivity main;
	private MainLeftActivity left;

	@After
	public void clearSignIns() {
		// Cleared after every test so ids set for one sign-in never reach the next test.
		System.clearProperty("qq.openid");
		System.clearProperty("weibo.uid");
	}

	/** Logs in by phone as the app does and opens the home, whose left page is the personal centre. */
	private void home(String phone, String pass) throws Exception {
		// login waits until the Login screen finishes, so the uid is stored before the home reads
		// it.
		login(phone, pass);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		left = page(main, "MainLeftActivity");
	}

	/** Logs out and in with QQ or Weibo from the login choice (J3/J4); returns the uid given. */
	private static String loginWith(String button) throws Exception {
		// An empty uid makes the choice screen act as logged out, so the wait below ends only once
		// the sign-in has stored a new, non-empty uid.
		loggedInAs("");
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		click(a.findViewById(R.id.addview), button);
		waitFor(() -> !CS.getSaveString(a, "SAVE_PERSON_UID", "").isEmpty());
		return CS.getSaveString(a, "SAVE_PERSON_UID", "");
	}

	/** Taps a row of the settings tab; the screen it opened, or null when the tap was ignored. */
	private <T extends Activity> T row(int row, Class<T> type) {
		// Switches the left page to the settings tab first, so setListView holds that tab's rows.
		left.onSetting(null);
		ListView list = ReflectionHelpers.getField(left, "setListView");
		// A fresh row view from the adapter is clicked directly; the list itself is never laid out
		// here.
		click(list.getAdapter().getView(row, null, list));
		// peek leaves the intent in place and next takes it, so a second tap while a screen is
		// still open yields null when main started nothing new.
		return shadowOf(main).peekNextStartedActivity() == null ? null : next(main, type);
	}

	/** Hands a finished screen's result to the one that started it. */
	private static void answer(Activity from, Activity a) {
		// Only a finished screen has a result to hand over; its launching intent is passed so
		// Robolectric can match it to main's request.
		assertTrue(a.isFinishing());
		shadowOf(from).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	/** Pulls a list of the personal centre down and waits for the server's answer. */
	private void pull(String list, String task) throws Exception {
		pull((PullToRefreshListView) ReflectionHelpers.getField(left, list));
		// Ends once the left page's task field reads null again; waitFor gives up after 500
		// rounds.
		waitFor(() -> ReflectionHelpers.getField(left, task) == null);
	}

	/** The album and film settings, with the user's albums and films synced from the server. */
	private XiangceAndFilmSet sets(String phone, String pass) throws Exception {
		home(phone, pass);
		// Both lists are pulled so the album and film rows exist locally before row 2 opens
		// XiangceAndFilmSet.
		pull("xiangce_listview", "microAlbumsTask");
		pull("filmListView", "microFilmTask");
		return row(2, XiangceAndFilmSet.class);
	}

	/** Row ps of a screen's list as the list shows it now. */
	private static View item(Activity a, int list, int ps) {
		ListView l = (ListView) a.findViewById(list);
		return l.getAdapter().getView(ps, null, l);
	}

	private static int icon(BangDingZhangHao b, int ps) {
		// The resource id the icon's drawable was made from, compared in the tests with
		// R.drawable.on, off and bdzh.
		return shadowOf(((ImageView) item(b, R.id.listview, ps).findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
	}

	private static void clickIcon(BangDingZhangHao b, int ps) {
		click(item(b, R.id.listview, ps).findViewById(R.id.imageView1));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits for the toast, then forgets it so the next wait sees only new ones. */
	private static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Column col of uid 1's UserDB row. */
	private String user(int col) {
		// Always reads uid 1; moveToFirst is not checked, so the row must exist, as it does after
		// the login.
		UserDB db = new UserDB();
		db.openDB(main);
		db.queryDB("1");
		db.cursor.moveToFirst();
		String s = db.cursor.getString(col);
		db.closeDB();
		return s;
	}

	/** Column col of the local album (film) row, null when there is none. */
	private String local(boolean album, String uid, String id, int col) {
		// Both helpers are made, but only the one chosen by album is opened and queried; c takes
		// that one's cursor.
		MicroAlbumsDB a = new MicroAlbumsDB(uid);
		MicroFilmsDB f = new MicroFilmsDB(uid);
		if (album) {
			a.openDB(main);
			a.queryDB_ID(id);
		} else {
			f.openDB(main);
			f.queryDB_id(id);
		}
		android.database.Cursor c = album ? a.cursor : f.cursor;
		// An empty cursor gives null, which the delete tests assert.
		String s = c.moveToFirst() ? c.getString(col) : null;
		c.close();
		a.closeDB();
		f.closeDB();
		return s;
	}

	private static File file(String path) throws Exception {
		File f = new File(path);
		// Parent folders are made and an empty file is written so the delete tests can see it
		// vanish.
		f.getParentFile().mkdirs();
		new FileOutputStream(f).close();
		return f;
	}

	/** Taps a button of the first row of the album or film settings; the dialog it opened. */
	private static <T extends Activity> T first(XiangceAndFilmSet x, int button, Class<T> type) {
		click(item(x, R.id.listView, 0).findViewById(button));
		return next(x, type);
	}

	private static void ok(Activity dialog) {
		click(dialog.getWindow().getDecorView(), "确定");
	}

	/** Makes the first row private in its privacy dialog; the reloaded row then opens as private. */
	private static void makeFirstPrivate(XiangceAndFilmSet x, Class<? extends Activity> dialog) throws Exception {
		Activity y = first(x, R.id.yinsiset, dialog);
		// The row holding the label takes the tap, not the label itself.
		click((View) find(y.getWindow().getDecorView(), "私密（仅自己可见）").getParent());
		ok(y);
		toast("修改成功");
		answer(x, y);
		// Reopening the dialog from the reloaded row shows the new value: its intent carries
		// private "1".
		click(item(x, R.id.listView, 0).findViewById(R.id.yinsiset));
		assertEquals("1", shadowOf(x).getNextStartedActivity().getStringExtra("private"));
	}

	/** Binds the stand-in's account on row ps, logs in with it (J3/J4) and unbinds it again. */
	private void bindLoginUnbind(BangDingZhangHao b, int ps, String property, String id, String button) throws Exception {
		// Set before the tap so the sign-in yields this id.
		System.setProperty(property, id);
		clickIcon(b, ps);
		toast("绑定成功");
		assertEquals(R.drawable.on, icon(b, ps));
		// Row ps maps to UserDB column 5 + ps: row 0 to column 5, row 1 to column 6.
		assertEquals(id, user(5 + ps));
		// Signing in from the choice screen with the freshly bound id lands on uid 1.
		assertEquals("1", loginWith(button));
		clickIcon(b, ps);
		toast("解除绑定成功");
		assertEquals(R.drawable.off, icon(b, ps));
		assertEquals("", user(5 + ps));
	}

	@Test
	public void j30_bindAndUnbindQq() throws Exception {
		home("13800138000", "123456");
		BangDingZhangHao b = row(0, BangDingZhangHao.class);
		// With no qq.openid set, the tap ends in the cancel toast and binds nothing.
		clickIcon(b, 0);
		toast("onCancel: ");
		bindLoginUnbind(b, 0, "qq.openid", "QQ-1", "QQ登录");
	}

	@Test
	public void j31_bindAndUnbindWeibo() throws Exception {
		home("13800138000", "123456");
		bindLoginUnbind(row(0, BangDingZhangHao.class), 1, "weibo.uid", "5001", "新浪微博登录");
	}

	@Test
	public void bindingAnIdOfAnotherAccountShowsTheServersText() throws Exception {
		System.setProperty("qq.openid", "QQ-2");
		System.setProperty("weibo.uid", "5002");
		// Signing in first with these ids gives them a uid other than 1, so uid 1 cannot bind them
		// below.
		assertFalse(loginWith("QQ登录").equals("1"));
		assertFalse(loginWith("新浪微博登录").equals("1"));
		home("13800138000", "123456");
		BangDingZhangHao b = row(0, BangDingZhangHao.class);
		clickIcon(b, 0);
		toast("该QQ已绑定其他账号");
		clickIcon(b, 1);
		toast("该微博已绑定其他账号");
		assertEquals(R.drawable.off, icon(b, 0));
		assertEquals(R.drawable.off, icon(b, 1));
		assertEquals("", user(5));
		assertEquals("", user(6));
	}

	@Test
	public void j32_changeMyPhoneNumber() throws Exception {
		home("13800138000", "123456");
		BangDingZhangHao b = row(0, BangDingZhangHao.class);
		// Row 2 is the phone row: its icon is bdzh rather than on or off, and its tap opens
		// PhoneBangDing.
		assertEquals(R.drawable.bdzh, icon(b, 2));
		clickIcon(b, 2);
		// A controller is kept so the screen can be destroyed after its result is handed back.
		ActivityController<PhoneBangDing> c = Robolectric.buildActivity(PhoneBangDing.class, shadowOf(b).getNextStartedActivity()).setup();
		PhoneBangDing p = c.get();
		View root = p.getWindow().getDecorView();
		assertEquals("更换绑定手机", text(root, R.id.textView1));
		// Seven digits fail the format check; 13900139000 is the number the j35 user logs in with,
		// so it counts as registered.
		type(p, R.id.phonenumber, "1370013");
		click(root, "获取验证码");
		toast("手机号码格式不正确");
		type(p, R.id.phonenumber, "13900139000");
		click(root, "获取验证码");
		toast("该手机号已注册");
		type(p, R.id.phonenumber, "13700137000");
		click(root, "绑定"); // no code asked for, none typed
		toast("验证码错误");
		click(root, "获取验证码");
		toast("验证码已发送，请注意查收短信");
		type(p, R.id.yanzhengcode, "x");
		click(root, "绑定");
		toast("验证码错误");
		// No SMS is sent here; the server keeps the code the SMS would carry.
		type(p, R.id.yanzhengcode, server.code("13700137000"));
		click(root, "绑定");
		toast("绑定成功");
		answer(b, p);
		c.destroy();
		// Index 2 of the screen's isBangding array and UserDB column 4 both hold the new number.
		assertEquals("13700137000", ((String[]) ReflectionHelpers.getField(b, "isBangding"))[2]);
		assertEquals("13700137000", user(4));
		// The old password now works with the new number.
		home("13700137000", "123456");
		assertEquals("ID: 13700137000", text(left.getWindow().getDecorView(), R.id.textView1));
	}

	@Test
	public void leavingThePhoneScreenWithNoAnswerFreesTheButtons() throws Exception {
		home("13800138000", "123456");
		BangDingZhangHao b = row(0, BangDingZhangHao.class);
		clickIcon(b, 2);
		PhoneBangDing p = next(b, PhoneBangDing.class);
		p.onBackPressed(); // the system's back, which sets no result
		answer(b, p);
		// After a return that carries no result, the back button still finishes the screen.
		click(b.getWindow().getDecorView(), "返回");
		assertTrue(b.isFinishing());
	}

	@Test
	public void aBindingReplyThatIsNoJsonShowsTheNetworkError() throws Exception {
		System.setProperty("qq.openid", "QQ-1");
		System.setProperty("weibo.uid", "5001");
		home("13800138000", "123456");
		BangDingZhangHao b = row(0, BangDingZhangHao.class);
		clickIcon(b, 2);
		PhoneBangDing p = next(b, PhoneBangDing.class);
		server.stop(); // a server that answers a web page, not JSON
		// Bound to the same port, so the app's requests reach this page instead.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
		page.createContext("/", ex -> {
			// 13 is the byte length of the body written next.
			ex.sendResponseHeaders(200, 13);
			ex.getResponseBody().write("<html></html>".getBytes());
			ex.close();
		});
		page.start();
		try {
			// Rows 0 and 1 both get ids from the properties set above, so both requests reach the
			// page and fail on its reply.
			for (int ps = 0; ps < 2; ps++) {
				clickIcon(b, ps);
				toast("网络连接错误，请检查网络");
			}
			type(p, R.id.phonenumber, "13700137000");
			type(p, R.id.yanzhengcode, "1234");
			click(p.getWindow().getDecorView(), "绑定");
			toast("网络连接错误，请检查网络");
		} finally {
			// Stopped in finally so the port is free for the next test's server.
			page.stop(0);
		}
	}

	@Test
	public void j34_setAnAlbumsPrivacy() throws Exception {
		XiangceAndFilmSet x = sets("13800138000", "123456");
		makeFirstPrivate(x, YinSiSet_xiangce.class);
		pull("xiangce_listview", "microAlbumsTask");
		// After the pull, column 9 of the synced local row reads "1".
		assertEquals("1", local(true, "1", "1", 9));
	}

	@Test
	public void j35_renameAnAlbumAndItsNote() throws Exception {
		XiangceAndFilmSet x = sets("13900139000", "654321");
		NameSet n = first(x, R.id.nameset, NameSet.class);
		// The dialog opens filled with the album's current name.
		assertEquals("海边", text(n.getWindow().getDecorView(), R.id.login_name));
		type(n, R.id.login_name, "三亚");
		type(n, R.id.login_node, "蜜月");
		ok(n);
		toast("修改成功");
		answer(x, n);
		// The list shows the result before any pull; the pull then writes the name into column 4
		// of the local row.
		assertEquals("三亚", text(item(x, R.id.listView, 0), R.id.textView2));
		assertEquals("蜜月", text(item(x, R.id.listView, 0), R.id.textView1));
		pull("xiangce_listview", "microAlbumsTask");
		assertEquals("三亚", local(true, "2", "2", 4));
	}

	@Test
	public void namesMustBeGivenShortAndFree() throws Exception {
		XiangceAndFilmSet x = sets("13900139000", "654321");
		NameSet n = first(x, R.id.nameset, NameSet.class);
		// Each case is name, note and the expected toast: 11 characters exceed 10, 18 exceed 17,
		// and 私藏 is a name already in use.
		String[][] cases = { { "", "", "名称不能为空" }, { "12345678901", "", "名称不能超过10个字" },
				{ "三亚", "123456789012345678", "备注不能超过17个字" }, { "私藏", "", "该相册名称已存在" } };
		for (String[] k : cases) {
			type(n, R.id.login_name, k[0]);
			type(n, R.id.login_node, k[1]);
			ok(n);
			toast(k[2]);
		}
		// No case closes the dialog.
		assertFalse(n.isFinishing());
		x.onFilm(null);
		FilmNameSet f = first(x, R.id.nameset, FilmNameSet.class);
		// The film dialog is tried with an empty name and then with an 11-character one.
		for (String name : new String[] { "", "12345678901" }) {
			type(f, R.id.login_node, name);
			ok(f);
		}
		assertEquals("名称不能超过10个字", ShadowToast.getTextOfLatestToast());
		// The last toast call reset the count, so exactly these two film attempts showed toasts.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(f.isFinishing());
		// None of the failed tries reached the local row.
		assertEquals("海边", local(true, "2", "2", 4));
	}

	@Test
	public void j36_deleteAnAlbumAndItsFiles() throws Exception {
		XiangceAndFilmSet x = sets("13900139000", "654321");
		// The file sits in album 2's folder under the storage path; deleting the album must remove
		// that whole folder.
		File img = file(CS.getSDPath(x) + x.getString(R.string.app_building_wedding_id) + CS.albums_firstpath_1 + "2"
				+ CS.albums_firstpath_2 + "/2/image0.png");
		DeleteAlbums d = first(x, R.id.delete, DeleteAlbums.class);
		ok(d);
		toast("删除成功");
		answer(x, d);
		assertEquals(1, ((ListView) x.findViewById(R.id.listView)).getAdapter().getCount());
		assertFalse(img.getParentFile().exists());
		pull("xiangce_listview", "microAlbumsTask");
		assertNull(local(true, "2", "2", 4));
	}

	@Test
	public void j37_setAFilmsPrivacy() throws Exception {
		XiangceAndFilmSet x = sets("13800138000", "123456");
		x.onFilm(null);
		makeFirstPrivate(x, YinSiSet_Film.class);
		pull("filmListView", "microFilmTask");
		assertEquals("1", local(false, "1", "1", 9));
	}

	@Test
	public void j38_renameAFilm() throws Exception {
		XiangceAndFilmSet x = sets("13800138000", "123456");
		x.onFilm(null);
		FilmNameSet f = first(x, R.id.nameset, FilmNameSet.class);
		assertEquals("我们的婚礼", text(f.getWindow().getDecorView(), R.id.login_node));
		type(f, R.id.login_node, "婚礼全程");
		ok(f);
		toast("修改成功");
		answer(x, f);
		assertEquals("婚礼全程", text(item(x, R.id.listView, 0), R.id.textView2));
		assertEquals("婚礼全程", local(false, "1", "1", 3));
	}

	@Test
	public void j39_deleteAFilmAndItsFile() throws Exception {
		XiangceAndFilmSet x = sets("13800138000", "123456");
		File mp4 = file(CS.getSDPath(x) + "video/video_MV11.mp4");
		x.onFilm(null);
		DeleteFilm d = first(x, R.id.delete, DeleteFilm.class);
		ok(d);
		toast("删除成功");
		answer(x, d);
		assertEquals(1, ((ListView) x.findViewById(R.id.listView)).getAdapter().getCount());
		assertFalse(mp4.exists());
		// The local row is gone right after the delete, and the pull does not bring it back.
		assertNull(local(false, "1", "1", 3));
		pull("filmListView", "microFilmTask");
		assertNull(local(false, "1", "1", 3));
	}

	@Test
	public void settingsScreenOpensAgainAfterACancelledReturn() throws Exception {
		home("13800138000", "123456");
		Activity a = row(0, BangDingZhangHao.class);
		// A cancelled result with no data, like the one the system's back gives.
		shadowOf(main).receiveResult(a.getIntent(), Activity.RESULT_CANCELED, null);
		assertTrue(row(0, BangDingZhangHao.class) != null);
	}

	@Test
	public void everySettingsScreenReturnsToTheTab() throws Exception {
		home("13800138000", "123456");
		Class<?>[] screens = { BangDingZhangHao.class, RuanJianShengJi.class, XiangceAndFilmSet.class };
		for (int r = 0; r < 3; r++) {
			@SuppressWarnings("unchecked")
			Class<Activity> type = (Class<Activity>) screens[r];
			Activity a = row(r, type);
			// A second tap while the screen is open starts nothing.
			assertNull(row(r, type));
			click(a.getWindow().getDecorView(), "返回");
			answer(main, a);
			a = row(r, type);
			click(a.getWindow().getDecorView(), "返回");
			answer(main, a);
		}
	}
}
