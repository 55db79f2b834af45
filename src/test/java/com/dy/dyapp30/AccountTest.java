/*
 * Drives the account screens through Robolectric against the ServerTest server: phone login, QQ
 * and Weibo sign-ins, registration and password reset with SMS codes read back from the server,
 * the home slideshow and logout. Helpers type into fields, tap views found by their text, and wait
 * for a toast as the sign that a server round trip ended. Results are then read from the saved
 * SAVE_PERSON_UID preference, the JPush alias, the UserDB row and the PhotoStudioDB row. For QQ
 * and Weibo the test sets qq.openid or weibo.uid and expects that id in the user row; with neither
 * set, both sign-ins end cancelled.
 */
package com.dy.dyapp30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.common.CS;
import com.dy.db.MicroAlbumsImagesDB;
import com.dy.db.PhotoStudioDB;
import com.dy.db.UserDB;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The account jobs J1-J7: open the app, log in (phone, QQ, Weibo), register, reset a password, log out. */
public class AccountTest extends ServerTest {

	/**
	 * Clearing after each test keeps one test's sign-in id out of the next, which
	 * cancelledSignInChangesNothing relies on.
	 */
	@After
	public void clearSignIns() {
		System.clearProperty("qq.openid");
		System.clearProperty("weibo.uid");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when no toast has shown since the last reset, so the helpers reset before a tap
	 * and then wait for a non-null text.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String uid() {
		return CS.getSaveString(RuntimeEnvironment.getApplication(), "SAVE_PERSON_UID", "");
	}

	/** The UserDB row of uid: [.., 4 phone, 5 qq, 6 weibo]. */
	private static String[] userRow(Activity a, String uid) {
		UserDB user = new UserDB();
		user.openDB(a);
		user.queryDB(uid);
		// Fails the test when uid has no row, rather than returning an empty array.
		assertTrue(user.cursor.moveToFirst());
		String[] row = new String[user.cursor.getColumnCount()];
		for (int i = 0; i < row.length; i++)
			row[i] = user.cursor.getString(i);
		user.closeDB();
		return row;
	}

	/** Login: types the name and password, taps 登录 and waits for the server's answer. */
	private static Login tryLogin(Login login, String name, String pass) throws Exception {
		type(login, R.id.login_name, name);
		type(login, R.id.login_password, pass);
		// Reset before the tap, so a toast from an earlier check or attempt cannot end the wait at
		// once.
		ShadowToast.reset();
		click(login.getWindow().getDecorView(), "登录");
		waitFor(() -> toast() != null);
		return login;
	}

	private static Login tryLogin(String name, String pass) throws Exception {
		return tryLogin(Robolectric.buildActivity(Login.class).setup().get(), name, pass);
	}

	/** Taps the get-code text and waits for the server's answer; returns the code the SMS carries. */
	private String getCode(Activity a, String phone) throws Exception {
		type(a, R.id.phonenumber, phone);
		ShadowToast.reset();
		click(a.findViewById(R.id.textView3));
		waitFor(() -> toast() != null);
		// The code is read from the server's record for the number, not from the screen, and this
		// call is made whatever the server answered.
		return server.code(phone);
	}

	/** Fills code and password and taps the screen's send button (the last one). */
	private static void send(Activity a, String code, String pass, String button) throws Exception {
		type(a, R.id.yanzhengcode, code);
		type(a, R.id.register_passwrod, pass);
		ShadowToast.reset();
		// Searching only under the password field's parent keeps a view with the same label
		// elsewhere on the screen from being tapped.
		click((View) a.findViewById(R.id.register_passwrod).getParent(), button);
		waitFor(() -> toast() != null);
	}

	private static LoadingActivity choice() {
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The phone login button marks the login choice rather than the slideshow.
		assertNotNull(find(a.findViewById(R.id.addview), "手机号登录"));
		return a;
	}

	/** The splash is in front: its image shows and it is the first view of addview. */
	private static boolean splashShown(LoadingActivity a) {
		ViewGroup addview = (ViewGroup) a.findViewById(R.id.addview);
		// All three must hold: addview has a first child, R.id.img is inside it, and that image
		// has a drawable.
		return addview.getChildCount() > 0 && addview.getChildAt(0).findViewById(R.id.img) != null
				&& ((ImageView) a.findViewById(R.id.img)).getDrawable() != null;
	}

	private static Bitmap shown(LoadingActivity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img)).getDrawable()).getBitmap();
	}

	/** Lets the pending layout pass run (the pager adds its pages, lists their rows). */
	private static void layout() {
		// Runs the main looper tasks due within the next 100 ms, enough here for the pager and
		// lists to lay out.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Plays the view's current animation to its end, as drawn frames would (Robolectric draws none). */
	private static void play(View v) {
		Transformation t = new Transformation();
		// The first call starts the animation now; the second, 10 s later, passes the end of any
		// shorter animation, so it finishes and the screen can take its next step.
		v.getAnimation().getTransformation(SystemClock.uptimeMillis(), t);
		v.getAnimation().getTransformation(SystemClock.uptimeMillis() + 10000, t);
	}

	@Test
	public void j1_openHome() throws Exception {
		Activity ctx = tryLogin("13800138000", "123456");
		MicroAlbumsImagesDB db = new MicroAlbumsImagesDB("1", "1");
		db.openDB(ctx);
		// The folder the home screen reads for album 1 of uid 1; three DB rows and three PNGs of
		// widths 10, 11 and 12 let each shown image be told apart by width.
		File dir = new File(CS.getSDPath(ctx) + "1" + CS.albums_firstpath_1 + "1" + CS.albums_firstpath_2 + "/1");
		dir.mkdirs();
		for (int j = 0; j < 3; j++) {
			db.insertData("http://x/" + j + ".png", "1");
			try (FileOutputStream out = new FileOutputStream(new File(dir, "image" + j + ".png"))) {
				Bitmap.createBitmap(10 + j, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		db.closeDB();
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("SAVE_ALBUMS_ID", 1)
				.putString("SAVE_ALBUMS_NAME", "婚纱照").putString("SAVE_ALBUMS_sNAME", "我们的幸福时光").commit();

		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals("婚纱照", text(a, R.id.textView1));
		assertEquals("我们的幸福时光", text(a, R.id.textView2));
		for (int j = 0; j < 4; j++) {
			// Four rounds over three images expect widths 10, 11, 12 and then 10 again (for j = 3,
			// j % 3 is 0), so the slideshow wraps to the first image after the last.
			assertEquals(10 + j % 3, shown(a).getWidth());
			for (int k = 0; k < 3; k++) // fade in, fade in and scale, fade out: then the next image
				play(a.findViewById(R.id.img));
		}

		click(a.findViewById(R.id.addview), "进入");
		Intent i = shadowOf(a).peekNextStartedActivity();
		// The default here is -1 and in the next test 0, each chosen so an absent extra cannot
		// pass.
		assertEquals(1, i.getIntExtra("titleid", -1));
		assertEquals("婚纱照", i.getStringExtra("title"));
		// Paths follow the file names, so index 2 is image2.png.
		assertEquals(new File(dir, "image2.png").getPath(), i.getStringArrayExtra("path")[2]);
		assertTrue(a.isFinishing());
		MainActivity main = next(a, MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		layout();
		ListView list = (ListView) pager.getChildAt(1).findViewById(R.id.main_listView); // the centre page
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void homeWithoutAlbumFilesShowsBuiltInImages() throws Exception {
		// Album 7 has neither rows nor files, so the slideshow falls back to the built-in i1
		// drawable, hides the album name and enters with titleid -1 and no paths.
		loggedInAs("1");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("SAVE_ALBUMS_ID", 7).putString("SAVE_ALBUMS_NAME", "旧相册").commit();
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ImageView img = (ImageView) a.findViewById(R.id.img);
		assertEquals(R.drawable.i1, shadowOf(img.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, a.findViewById(R.id.textView1).getVisibility());
		click(a.findViewById(R.id.addview), "进入");
		Intent i = shadowOf(a).peekNextStartedActivity();
		assertEquals(-1, i.getIntExtra("titleid", 0));
		assertNull(i.getStringArrayExtra("path"));
	}

	@Test
	public void j2_loginWithPhone() throws Exception {
		LoadingActivity a = choice();
		click(a.findViewById(R.id.addview), "手机号登录");
		// peek leaves the intent queued; it is kept here to hand Login's result back to the choice
		// screen.
		Intent toLogin = shadowOf(a).peekNextStartedActivity();
		Login login = tryLogin(next(a, Login.class), "13800138000", "123456");
		assertEquals(a.getString(R.string.login_succeed), toast());
		assertTrue(login.isFinishing());
		assertEquals("1", uid());
		assertEquals("1", JPushInterface.getAlias());
		assertEquals("13800138000", userRow(login, "1")[4]);
		PhotoStudioDB studio = new PhotoStudioDB("1");
		studio.openDB(login);
		studio.queryDB();
		assertTrue(studio.cursor.moveToFirst());
		// Column 3 holds the studio's name as the server gave it for uid 1.
		assertEquals("幸福时光婚纱摄影", studio.cursor.getString(3));
		studio.closeDB();

		// receiveResult delivers Login's result code to the loading screen as onActivityResult
		// would; after it, the slideshow replaces the choice.
		shadowOf(a).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertTrue(splashShown(a));
		assertNull(find(a.findViewById(R.id.addview), "手机号登录"));
	}

	@Test
	public void phoneLoginRefusals() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Validation refusals are toasted at once, so these taps need no wait; an empty name is
		// refused before the password is looked at.
		click(login.getWindow().getDecorView(), "登录");
		assertEquals(login.getString(R.string.login_name_null), toast());
		type(login, R.id.login_name, "13800138000");
		click(login.getWindow().getDecorView(), "登录");
		assertEquals(login.getString(R.string.login_password_null), toast());
		// A wrong password keeps the screen open and saves no uid; the same Login then succeeds
		// with the right one.
		tryLogin(login, "13800138000", "654321");
		assertEquals("用户名或密码错误", toast());
		assertFalse(login.isFinishing());
		assertEquals("", uid());
		tryLogin(login, "13800138000", "123456");
		assertTrue(login.isFinishing());
	}

	/** Taps a sign-in button of the login choice and waits for the login to land. */
	private LoadingActivity signIn(String button) throws Exception {
		LoadingActivity a = choice();
		click(a.findViewById(R.id.addview), button);
		// The wait ends on the saved uid, by which time the success toast must already be there.
		waitFor(() -> !uid().equals(""));
		assertEquals(a.getString(R.string.login_succeed), toast());
		assertEquals(uid(), JPushInterface.getAlias());
		assertTrue(splashShown(a));
		PhotoStudioDB studio = new PhotoStudioDB("1");
		studio.openDB(a);
		studio.queryDB();
		assertEquals(1, studio.cursor.getCount());
		studio.closeDB();
		return a;
	}

	@Test
	public void j3_loginWithQQ() throws Exception {
		System.setProperty("qq.openid", "QQOPENID42");
		LoadingActivity a = signIn("QQ登录");
		assertEquals("QQOPENID42", userRow(a, uid())[5]);
	}

	@Test
	public void j4_loginWithWeibo() throws Exception {
		System.setProperty("weibo.uid", "5550001");
		LoadingActivity a = signIn("新浪微博登录");
		assertEquals("5550001", userRow(a, uid())[6]);
	}

	@Test
	public void cancelledSignInChangesNothing() throws Exception {
		LoadingActivity a = choice();
		// Taken before the taps, so the alias is compared with its earlier value rather than with
		// a fixed one.
		String alias = JPushInterface.getAlias();
		click(a.findViewById(R.id.addview), "QQ登录");
		// With no id property set, both taps end cancelled at once, so each toast is read without
		// a wait.
		assertEquals("onCancel: ", toast());
		click(a.findViewById(R.id.addview), "新浪微博登录");
		assertEquals(a.getString(R.string.weibosdk_demo_toast_auth_canceled), toast());
		assertEquals("", uid());
		assertEquals(alias, JPushInterface.getAlias());
		assertFalse(splashShown(a));
		assertNotNull(find(a.findViewById(R.id.addview), "手机号登录"));
	}

	@Test
	public void j5_register() throws Exception {
		LoadingActivity choice = choice();
		click(choice.findViewById(R.id.addview), "注册新账号");
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(choice).getNextStartedActivity()).setup();
		RegisterActivity a = c.get();
		String code = getCode(a, "13700137000");
		assertEquals(a.getString(R.string.sendcode_success), toast());
		// "60" on the code text shows that the countdown began after the request.
		waitFor(() -> text(a, R.id.textView3).equals("60"));
		// The & checks that the password survives a form body whose fields are joined with &, as
		// the login post in CommonTest shows; logging in with it afterwards proves it was stored
		// intact.
		send(a, code, "abc&123", "注册");
		assertEquals("注册成功", toast());
		assertTrue(a.isFinishing());
		c.destroy();
		assertTrue(tryLogin("13700137000", "abc&123").isFinishing());
		assertEquals("13700137000", userRow(a, uid())[4]);
	}

	@Test
	public void registerRefusals() throws Exception {
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity a = c.get();
		// The refusals run in this order: empty phone, a 5-digit phone, an already registered one,
		// then a send with no code requested.
		type(a, R.id.phonenumber, "");
		click(a.findViewById(R.id.textView3));
		assertEquals(a.getString(R.string.register_phone_null), toast());
		type(a, R.id.phonenumber, "12345");
		click(a.findViewById(R.id.textView3));
		assertEquals(a.getString(R.string.register_phone_error), toast());
		getCode(a, "13800138000");
		assertEquals("该手机号已注册", toast());
		type(a, R.id.phonenumber, "13700137000");
		send(a, "", "abc123", "注册"); // no code asked for, none typed
		assertEquals(a.getString(R.string.codeinerror), toast());
		String code = getCode(a, "13700137000");
		// Each case is code, password and expected toast; the password doubles as the assertion
		// message, so a failing case names itself, and the 5-character abc12 must fail the length
		// rule.
		String[][] cases = { { "000000", "abc123", a.getString(R.string.codeinerror) },
				{ code, "", a.getString(R.string.registre_password_null) },
				{ code, "密码abc123", a.getString(R.string.password_no_chinese) },
				{ code, "abc12", a.getString(R.string.registre_password_length) } };
		for (String[] k : cases) {
			send(a, k[0], k[1], "注册");
			assertEquals(k[1], k[2], toast());
		}
		assertFalse(a.isFinishing());
		c.destroy();
	}

	@Test
	public void j6_resetForgottenPassword() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login.getWindow().getDecorView(), "忘记密码？");
		ActivityController<ForgetPasswordActivity> c = Robolectric.buildActivity(ForgetPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		ForgetPasswordActivity a = c.get();
		String code = getCode(a, "13800138000");
		assertEquals(a.getString(R.string.sendcode_success), toast());
		// The % checks that the escape character of form encoding also reaches the server
		// unchanged.
		send(a, code, "new%pass1", "提交");
		assertEquals("密码修改成功", toast());
		assertTrue(a.isFinishing());
		c.destroy();
		// The old password is now refused and the same Login stays open; the new one then finishes
		// it.
		assertFalse(tryLogin(login, "13800138000", "123456").isFinishing());
		assertTrue(tryLogin(login, "13800138000", "new%pass1").isFinishing());
	}

	@Test
	public void resetRefusals() throws Exception {
		ActivityController<ForgetPasswordActivity> c = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
		ForgetPasswordActivity a = c.get();
		// An unregistered number is refused by the server; the code returned here is not used.
		getCode(a, "18100181000");
		assertEquals("该手机号未注册", toast());
		String code = getCode(a, "13800138000");
		send(a, "000000", "newpass1", "提交");
		assertEquals(a.getString(R.string.codeinerror), toast());
		send(a, code, "12345", "提交");
		assertEquals(a.getString(R.string.registre_password_length), toast());
		assertFalse(a.isFinishing());
		c.destroy();
	}

	/** After the first countdown ends, a second code request counts down once a second, not twice. */
	@Test
	public void secondCodeCountdownKeepsPace() throws Exception {
		ActivityController<?>[] cs = { Robolectric.buildActivity(RegisterActivity.class).setup(),
				Robolectric.buildActivity(ForgetPasswordActivity.class).setup() };
		String[] phones = { "13700137000", "13800138000" };
		for (int k = 0; k < 2; k++) {
			Activity a = cs[k].get();
			getCode(a, phones[k]);
			waitFor(() -> text(a, R.id.textView3).equals("60"));
			// Both activities must have an int field named time, or setField throws; zeroing it
			// ends the first countdown without waiting a minute, and the text goes back to the
			// yanzheng string.
			ReflectionHelpers.setField(a, "time", 0); // the minute has passed
			waitFor(() -> text(a, R.id.textView3).equals(a.getString(R.string.yanzheng)));
			getCode(a, phones[k]);
			long start = System.currentTimeMillis();
			// After 2.5 s of real time, a countdown of one per second from 60 shows about 58, so
			// at least 57 leaves a second of slack, while one ticking twice a second would be near
			// 55.
			waitFor(() -> System.currentTimeMillis() - start > 2500);
			assertTrue(text(a, R.id.textView3), Integer.parseInt(text(a, R.id.textView3)) >= 57);
			cs[k].destroy();
		}
	}

	@Test
	public void j7_logout() throws Exception {
		tryLogin("13800138000", "123456");
		assertEquals("1", JPushInterface.getAlias());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("titleid", -1)).setup().get();
		View root = main.getWindow().getDecorView();
		click((View) find(root, "设置").getParent());
		// The settings rows are found only after this layout pass.
		layout();
		View row = (View) find(root, "退出登录").getParent();
		click(row);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.loginout_str), shadowOf(d).getMessage().toString());
		// The negative button cancels, so the uid stays "1".
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1", uid());
		click(row);
		AlertDialog d2 = ShadowAlertDialog.getLatestAlertDialog();
		// A second tap builds a new dialog rather than showing the first one again.
		assertNotEquals(d, d2);
		d2.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming clears both the saved uid and the JPush alias.
		assertEquals("", uid());
		assertEquals("", JPushInterface.getAlias());
		// The page finishes; on a device its finishFromChild finishes MainActivity too.
		LocalActivityManager pages = ReflectionHelpers.getField(main, "manager");
		// MainActivity hosts its pages in a LocalActivityManager held in its field manager, under
		// the id MainLeftActivity.
		assertTrue(pages.getActivity("MainLeftActivity").isFinishing());
		LoadingActivity a = next(main, LoadingActivity.class);
		assertNotNull(find(a.findViewById(R.id.addview), "手机号登录"));
		assertFalse(splashShown(a));
	}
}
