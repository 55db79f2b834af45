package com.dy.dyapp30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.dy.common.CS;
import com.dy.db.PhotoStudioDB;
import com.dy.db.UserDB;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app starts at its launcher: the login choice, then (J2) a phone login, the splash and (J1) the home. */
public class StartTest extends ServerTest {

	@Test
	public void startWithNoUserShowsLoginChoice() {
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		View root = a.findViewById(R.id.addview);
		assertNotNull(find(root, "手机号登录"));
		assertNull(a.findViewById(R.id.img));
	}

	@Test
	public void j2_loginWithPhone_j1_openHome() throws Exception {
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		click(a.findViewById(R.id.addview), "手机号登录");
		android.content.Intent toLogin = shadowOf(a).peekNextStartedActivity();
		final Login login = next(a, Login.class);
		((EditText) login.findViewById(R.id.login_name)).setText("13800138000");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		click(login.getWindow().getDecorView(), "登录");
		waitFor(() -> login.isFinishing());

		assertEquals("1", CS.getSaveString(login, "SAVE_PERSON_UID", ""));
		assertEquals("1", JPushInterface.getAlias());
		UserDB user = new UserDB();
		user.openDB(login);
		user.queryDB("1");
		user.cursor.moveToFirst();
		assertEquals("13800138000", user.cursor.getString(4));
		user.closeDB();
		PhotoStudioDB studio = new PhotoStudioDB("1");
		studio.openDB(login);
		studio.queryDB();
		assertEquals(1, studio.cursor.getCount());
		studio.closeDB();

		shadowOf(a).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertNotNull(a.findViewById(R.id.img));
		click(a.findViewById(R.id.addview), "进入");
		MainActivity main = next(a, MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}
}
