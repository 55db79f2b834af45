/*
 * Guards the photo-adding screen. On Start it looks up the logged-in user in UserDB by the uid
 * saved under SAVE_PERSON_UID, and opens AddZhaoPian only when column 4 of that row is non-empty;
 * otherwise it shows a hint toast. When AddZhaoPian returns with request code 303 and a result
 * other than cancelled, this screen finishes too.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dy.common.CS;
import com.dy.db.UserDB;

public class MicroMake extends Activity {
	private String UID;
	private UserDB userDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.micromake);
		// Read once at creation; "" when no uid has been saved yet.
		UID = CS.getSaveString(MicroMake.this, "SAVE_PERSON_UID", "");
	}

	public void onStartMake(View v) {
		if (userDb == null)
		{
			userDb = new UserDB();
		}
		userDb.openDB(this);
		
		userDb.queryDB(UID);
		userDb.cursor.moveToFirst();
		// A null or empty column 4 in the user's row blocks the start and shows the hint.
		if (userDb.cursor.getString(4) == null
				|| userDb.cursor.getString(4).equals("")) 
		{
			Toast.makeText(
					MicroMake.this,
					getResources().getString(R.string.tishi),
					Toast.LENGTH_SHORT).show();
			
			// The cursor and database are closed on both branches before leaving the method.
			userDb.closeCursor();
			userDb.closeDB();
			
		} 
		else 
		{
			userDb.closeCursor();
			userDb.closeDB();
			Intent intent = new Intent(this, AddZhaoPian.class);
			startActivityForResult(intent, 303);
		}
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("song",
				"-------------------MainLeftActivity-----------resultCode---------"
						+ resultCode);
		// A cancelled return keeps the user on this screen.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 303:
				Log.v("song",
						"-------------------MainLeftActivity--------------------");
				finish();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
