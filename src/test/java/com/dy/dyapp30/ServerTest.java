package com.dy.dyapp30;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.android.sdksandbox.flags.Flags;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import studio.StudioServer;

/** Base of the job tests: the studio server's replacement runs in-process where R.string.app_url points. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected StudioServer server;

	@Before
	public void startServer() {
		// MainActivity hosts its pages through LocalActivityManager, which on SDK 35 asks about
		// SDK sandboxes what Robolectric can't answer; the flag that asks is turned off.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// The splash animates without end; view animations run only as frames are drawn.
		ShadowView.setUseRealViewAnimations(true);
		server = StudioServer.start(8090, new File("stubs/server/data"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until cond holds (the tasks work on real background threads). */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (cond.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** As after a login: the user's uid is kept where the screens read it. */
	protected static void loggedInAs(String uid) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("SAVE_PERSON_UID", uid).commit();
	}

	/** Logs in through the Login screen with phone and password, as J2 does. */
	protected static void login(String phone, String pass) throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.login_name, phone);
		type(login, R.id.login_password, pass);
		click(login.getWindow().getDecorView(), "登录");
		waitFor(login::isFinishing);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A page of main by its id ("MainLeftActivity"...), given the parent LocalActivityManager gave it: Robolectric answers getParent() from its own field. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T page(MainActivity main, String id) {
		LocalActivityManager m = ReflectionHelpers.getField(main, "manager");
		T p = (T) m.getActivity(id);
		org.robolectric.Shadows.shadowOf(p).setParent(main);
		return p;
	}

	/** A pull on the list, released: the app's refresh listener runs, as the library calls it. */
	protected static void pull(PullToRefreshListView lv) {
		PullToRefreshBase.OnRefreshListener<ListView> l = ReflectionHelpers.getField(lv, "mOnRefreshListener");
		l.onRefresh(lv);
	}

	/** Starts the activity the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	protected static void click(View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the view under root that shows text (a button's word), as a person would. */
	protected static void click(View root, String text) {
		View v = find(root, text);
		if (v == null)
			throw new AssertionError("no view shows " + text);
		click(v);
	}

	protected static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}
}
