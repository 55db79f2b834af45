/*
 * Studio page that reads the first row of PhotoStudioDB, built with the WID from resources, once
 * in onCreate. It keeps the phone, name, address, coordinates and web address in fields and closes
 * the cursor and database straight away. The name is shown, and the web address feeds a one-entry
 * list adapter labelled 官方网站. The phone and location buttons place a call or open the map screen,
 * or show a toast when the value is missing.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.adapter.PhotoStudioKindsListViewAdapter;
import com.dy.common.CallPhone;
import com.dy.db.PhotoStudioDB;

public class MainRightActivity extends Activity
{
	private TextView name;
	private ListView listview;
	private String photoPhone, photoName, address, lonlat, weburl;
	private String WID;
	private PhotoStudioDB psDb;
	private PhotoStudioKindsListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainright);
		WID = getResources().getString(R.string.app_building_wedding_id);
		if (psDb == null)
		{
			psDb = new PhotoStudioDB(WID);
		}
		psDb.openDB(this);
		psDb.queryDB();
		// Only the first row is used. Columns 2, 3, 4, 5 and 8 are positions in the cursor that
		// queryDB leaves on psDb.
		psDb.cursor.moveToFirst();
		photoPhone = psDb.cursor.getString(2);
		photoName = psDb.cursor.getString(3);
		address = psDb.cursor.getString(4);
		lonlat = psDb.cursor.getString(5);
		weburl = psDb.cursor.getString(8);
		psDb.closeCursor();
		psDb.closeDB();

		name = (TextView) findViewById(R.id.name);
		if (photoName != null && !photoName.equals(""))
		{
			name.setText(photoName);
		}
		else
		{
			name.setText("");
		}
		listview = (ListView) findViewById(R.id.listview);
		listview.setDivider(null);

		if (weburl == null)
		{
			// A null address becomes "" so the adapter always gets a string.
			adapter = new PhotoStudioKindsListViewAdapter(MainRightActivity.this, "官方网站", "");
		}
		else
		{
			adapter = new PhotoStudioKindsListViewAdapter(MainRightActivity.this, "官方网站", weburl);
		}

		listview.setAdapter(adapter);

	}

	public void onPhone(View v)
	{
		// Both an empty value and the literal text "null" count as no phone number.
		if (!photoPhone.equals("") && !photoPhone.equals("null"))
		{
			CallPhone.callPhone(MainRightActivity.this, photoPhone);
		}
		else
		{
			Toast.makeText(MainRightActivity.this, getResources().getString(R.string.nophone), Toast.LENGTH_SHORT).show();
		}
	}

	public void onLocation(View v)
	{
		if (!address.equals("") && !address.equals("null"))
		{
			// A value of just "," or the text "null" counts as having no coordinates, even when an
			// address exists.
			if (lonlat.equals(",") || lonlat.equals("null"))
			{
				Toast.makeText(MainRightActivity.this, getResources().getString(R.string.map_address_null),
						Toast.LENGTH_SHORT).show();
			}
			else
			{

				Intent intent = new Intent(MainRightActivity.this, PhotoStudioMapActivity.class);
				// The map screen receives the address text together with the raw lonlat string.
				intent.putExtra("address", address);
				intent.putExtra("lonlat", lonlat);
				startActivity(intent);
			}
		}
		else
		{
			Toast.makeText(MainRightActivity.this, getResources().getString(R.string.map_address_null),
					Toast.LENGTH_SHORT).show();
		}
	}
}
