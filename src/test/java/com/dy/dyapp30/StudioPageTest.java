package com.dy.dyapp30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dy.db.PhotoStudioDB;

import map.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The studio page (right page of the home): J12 call, J13 map, J14 website, with the studio a login stored. */
public class StudioPageTest extends ServerTest {

	/** Logs in as uid 1 (the login stores the studio record) and opens the home; returns it. */
	private static MainActivity home() throws Exception {
		login("13800138000", "123456");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void j12_callStudio() throws Exception {
		MainActivity main = home();
		click(main.findViewById(R.id.viewpager), "拨打电话");
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:02088886666", i.getDataString());
	}

	@Test
	public void j13_seeStudioOnMap() throws Exception {
		MainActivity main = home();
		click(main.findViewById(R.id.viewpager), "影楼地址");
		PhotoStudioMapActivity map = next(main, PhotoStudioMapActivity.class);
		View root = map.getWindow().getDecorView();
		MapView mv = (MapView) map.findViewById(R.id.bmapView);
		assertEquals("广州市天河区体育西路100号", mv.getMarker());
		assertEquals(23.1370, mv.getCenterLat(), 1e-9);
		assertEquals(113.3245, mv.getCenterLng(), 1e-9);
		clickRow(root, "交通地图");
		assertEquals(MapView.MAP_TRAFFIC, mv.getMapType());
		clickRow(root, "步行");
		assertEquals(MapView.ROUTE_WALKING, mv.getRouteMode());
		assertEquals(MapView.MAP_TRAFFIC, mv.getMapType());
	}

	@Test
	public void j14_openStudioWebsite() throws Exception {
		MainActivity main = home();
		clickRow(main.findViewById(R.id.viewpager), "官方网站");
		WebSiteActivity web = next(main, WebSiteActivity.class);
		assertEquals("http://127.0.0.1:8090/media/site.html",
				shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	/** A studio with no phone, no address, or a place of "," or "null" gives the toasts and starts nothing. */
	@Test
	public void missingPhoneOrPlaceGivesToasts() {
		assertEquals("影楼暂未提供联系电话", tap("null", "", "113.3,23.1", "拨打电话"));
		assertEquals("影楼暂未提供地址信息", tap("", "", "113.3,23.1", "影楼地址"));
		assertEquals("影楼暂未提供地址信息", tap("", "某地", ",", "影楼地址"));
		assertEquals("影楼暂未提供地址信息", tap("", "某地", "null", "影楼地址"));
	}

	/** A list row takes the tap, not the text in it. */
	private static void clickRow(View root, String text) {
		click((View) find(root, text).getParent());
	}

	/** Stores a studio record as a login does, opens the studio page, taps button; returns the toast. */
	private static String tap(String phone, String address, String lonlat, String button) {
		ActivityController<MainRightActivity> c = Robolectric.buildActivity(MainRightActivity.class);
		MainRightActivity page = c.get();
		PhotoStudioDB db = new PhotoStudioDB("1");
		db.openDB(page);
		db.deletedata_item();
		db.insertData(phone, "影楼", address, lonlat, "1.0", "", "");
		db.closeDB();
		c.setup();
		ShadowToast.reset();
		click(page.getWindow().getDecorView(), button);
		assertNull(shadowOf(page).getNextStartedActivity());
		return ShadowToast.getTextOfLatestToast();
	}
}
