package com.dy.dyapp30;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.adapter.MapListAdapter;

import map.MapView;

/**
 * The studio on the map: its "address" as the marker and its "lonlat" ("lng,lat") as the centre,
 * with the map type list (mapmoshidetail) and the route mode list (linesetdetail) beside it.
 */
public class PhotoStudioMapActivity extends Activity {
	private MapView mapView;

	/**
	 * Map type rows send 4000 + row and route rows 4003 + row (MapListAdapter). The rows are in
	 * the order of the MapView constants: normal, satellite, traffic and driving, transit, walking.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.v("song", "map arg1=" + msg.arg1);
			if (msg.arg1 >= 4000 && msg.arg1 <= 4002) {
				mapView.setMapType(msg.arg1 - 4000);
			} else if (msg.arg1 >= 4003 && msg.arg1 <= 4005) {
				mapView.setRouteMode(msg.arg1 - 4003);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photostudiomap);
		String address = getIntent().getStringExtra("address");
		String lonlat = getIntent().getStringExtra("lonlat");
		((TextView) findViewById(R.id.popup_text)).setText(address);
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.setMarker(address);
		try {
			String[] ll = lonlat.split(",");
			double lng = Double.parseDouble(ll[0].trim());
			double lat = Double.parseDouble(ll[1].trim());
			// A latitude is never beyond 90, so such a pair came as "lat,lng".
			if (Math.abs(lat) > 90) {
				double t = lat;
				lat = lng;
				lng = t;
			}
			mapView.setCenter(lat, lng);
		} catch (Exception e) {
			Log.v("song", "lonlat=" + lonlat);
		}
		((ListView) findViewById(R.id.list_mapmodel)).setAdapter(new MapListAdapter(this,
				getResources().getStringArray(R.array.mapmoshidetail), myHandler, true));
		((ListView) findViewById(R.id.list_mapline)).setAdapter(new MapListAdapter(this,
				getResources().getStringArray(R.array.linesetdetail), myHandler, false));
	}
}
