/*
 * Shows the installed app version beside the latest version and download link read from the first
 * row of PhotoStudioDB, and offers an update. onUpdate checks that a link exists and that the
 * versions differ. showDialog and downLoadAPK then open a non-cancelable confirmation whose Yes
 * button hands the link to the system as a view intent. The back button and the back key both
 * return result 1000 and finish.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.db.PhotoStudioDB;

public class RuanJianShengJi extends Activity {

	private String version = "", apk_url = "";

	/**
	 * Stays null until the first back action, so the result is set and finish is called only once.
	 */
	private Intent intent;
	
	private PhotoStudioDB psDb;
	
	private String WID="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ruanjianshengji);
		
		((TextView)findViewById(R.id.textView1)).setText(getIntent().getStringExtra("title"));
		
		//婚礼ID
		WID=getResources().getString(R.string.app_building_wedding_id);
		
		if (psDb == null)
			psDb = new PhotoStudioDB(WID);

		psDb.openDB(RuanJianShengJi.this);

		psDb.queryDB();

		// Only the first row is read, with the latest version in column 6 and the download link in
		// column 7; the cursor and database are closed right after.
		psDb.cursor.moveToFirst();

		version = psDb.cursor.getString(6);
		Log.v("song", "version=" + version);

		apk_url = psDb.cursor.getString(7);
		Log.v("song", "apk_url=" + apk_url);

		psDb.closeCursor();
		psDb.closeDB();
		
		
		
		dangqianbanben=(TextView)findViewById(R.id.textView4);
		zuixinbanben=(TextView)findViewById(R.id.TextView02);
		// If the package lookup throws, the exception is swallowed and both labels keep their
		// layout text; a null stored version falls back to the installed one, so the two labels
		// match.
		try {
			dangqianbanben.setText(getVersionName());
			if (version == null) {
				zuixinbanben.setText(getVersionName());
			} else {
				zuixinbanben.setText(version);
			}
		} catch (Exception e) {
		}
	}
	
	public void onUpdate(View v){
		Log.v("song", "----------------onUpdate-------------------");
		Log.v("song", "-------apk_url------"+apk_url);
		if(apk_url==null||apk_url.equals("")){
			Toast.makeText(RuanJianShengJi.this, getResources().getString(R.string.apkurlnull), Toast.LENGTH_SHORT).show();
			return;
		}else{
			// If the lookup throws, the equality check is skipped and the dialog still opens.
			try {
				if (getVersionName().equals(version)) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.yijingshizuixinbanben), Toast.LENGTH_SHORT)
							.show();
					return;
				}
			} catch (Exception e) {
			}
			showDialog(apk_url);
		}
	}
	
	public void onBack(View v){
		if (intent == null) {
			intent = new Intent();
			setResult(1000, intent);
			finish();
		}
	}
	
	private TextView dangqianbanben;// 当前版本
	private TextView zuixinbanben;// 最新版本

	// 获得版本名称
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		// Flags of 0 request the basic PackageInfo, which carries this app's versionName.
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}
	
	private void showDialog(String url) {
		Log.v("song", "----------------showDialog-------------------");
		// The literal string "null" counts as a missing link too.
		if (url == null || url.equals("null") || url.equals("")) {
			return;
		} else {
			downLoadAPK(this, url);
		}
	}

	private void downLoadAPK(Activity activity, final String url) {
		Log.v("song", "----------------showDialog-------------------");
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		TextView myMsg = new TextView(activity);
		myMsg.setText(activity.getResources().getString(R.string.update));
		myMsg.setTextAppearance(activity,
				android.R.style.TextAppearance_Medium);
		myMsg.setPadding(0, 20, 0, 20);
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setView(myMsg);
		builder.setPositiveButton(
				activity.getResources().getString(R.string.yes_str),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						if(url.equals("")||url.equals("null")){
							return;
						}
						Log.v("song", "URL="+url);
						Intent intent = new Intent();
						// ACTION_VIEW with the link as data lets the system choose an app to open
						// it.
						intent.setAction("android.intent.action.VIEW");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setData(Uri.parse(url));
						activity.startActivity(intent);
					}
		});

		builder.setNegativeButton(
				activity.getResources().getString(R.string.no_str),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
		});

		// Not cancelable, so the dialog closes only through Yes or No.
		builder.setCancelable(false);
		builder.create().show();
	}
	
	/**
	 * 监听Back键按下事件。返回false，事件会继续传播。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same guarded finish as onBack.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (intent == null) {
				intent = new Intent();
				setResult(1000, intent);
				finish();
			}
		}
		return false;
	}
}
