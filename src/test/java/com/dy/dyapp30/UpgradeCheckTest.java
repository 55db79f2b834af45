/*
 * Checks the upgrade screen without the in-process server: a PhotoStudioDB record for uid 1
 * supplies the studio's version and download URL, and the screen compares it with the installed
 * version, which it shows as 3.0. A newer version asks in a dialog and then views the URL. An
 * equal version, or an empty URL, gives a toast instead.
 */
package com.dy.dyapp30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dy.db.PhotoStudioDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J33: the settings row "软件升级" opens RuanJianShengJi, which compares the installed version with the studio's. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {

	private RuanJianShengJi open(String version, String url) {
		PhotoStudioDB db = new PhotoStudioDB("1");
		// A bare activity serves as the database's context before the screen exists.
		db.openDB(Robolectric.setupActivity(Activity.class));
		// Old rows are removed so the screen reads only this record.
		db.deletedata_item();
		db.insertData("010", "影楼", "地址", "1,2", version, url, "");
		db.closeDB();
		Intent i = new Intent().putExtra("title", "软件升级");
		return Robolectric.buildActivity(RuanJianShengJi.class, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void j33_upgradeCheck() {
		RuanJianShengJi a = open("3.1", "http://127.0.0.1:8090/app.apk");
		assertEquals("3.0", text(a, R.id.textView4));
		assertEquals("3.1", text(a, R.id.TextView02));
		a.onUpdate(null);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming the dialog starts the download view; the looper then runs so the click's
		// posted work happens.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://127.0.0.1:8090/app.apk", next.getDataString());
	}

	@Test
	public void upgradeCheckSameVersionOrNoUrl() {
		RuanJianShengJi a = open("3.0", "http://127.0.0.1:8090/app.apk");
		a.onUpdate(null);
		assertEquals(a.getString(R.string.yijingshizuixinbanben), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestDialog());
		// Version 3.1 is newer, but the empty URL stops the upgrade with a toast.
		a = open("3.1", "");
		a.onUpdate(null);
		assertEquals(a.getString(R.string.apkurlnull), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
