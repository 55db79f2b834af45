/*
 * Screen for finding another user by mobile number: onSearch checks the typed number and sends it
 * to the selectFriend endpoint through MicroQuanZiSearchTask, whose outcome arrives in myHandler
 * on the main thread. A found user opens AddFriendsOkActivity for result, and when that screen
 * reports a completed add this one closes as well. Every exit sets result code 103.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dy.common.CS;
import com.dy.task.MicroQuanZiSearchTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AddFriendsActivity extends Activity {

	private EditText phone;
	private String phone_str;

	/**
	 * Non-null while a search runs; onSearch starts a new one only when this is null, and unTask
	 * clears it on every handler outcome.
	 */
	private MicroQuanZiSearchTask task_search;
	private String SERVERURL;
	private String WID;

	private final int GETJSON = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriends);

		phone = (EditText) findViewById(R.id.editText1);
		SERVERURL = getResources().getString(R.string.app_url);
		WID = getResources().getString(R.string.app_building_wedding_id);

	}

	public void onSearch(View v) {
		CS.hideKeyboard(v);
		phone_str = phone.getText().toString().trim();
		if (phone_str.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.register_phone_null), Toast.LENGTH_SHORT).show();
		} else if (!isMobileNO(phone_str)) {
			Toast.makeText(this, getResources().getString(R.string.register_phone_error), Toast.LENGTH_SHORT).show();
		} else {
			if (task_search == null) {
				task_search = new MicroQuanZiSearchTask(myHandler);
				task_search.execute(SERVERURL + "newapi/selectFriend.php?wid=" + WID + "&phone=" + phone_str);
				Log.v("song", SERVERURL + "newapi/selectFriend.php?wid=" + WID + "&phone=" + phone_str);
			}
		}
	}

	private boolean isMobileNO(String mobiles) {
		// Accepts exactly eleven digits starting 13, 14, 15, 17 or 18, with any digit but 4 after
		// 15: 13812345678 passes, 15412345678 and 16012345678 fail. Because only digits pass, the
		// number can go into the query string unescaped.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public void onBack(View v) {
		Intent intent = new Intent();
		setResult(103, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int kCode, KeyEvent kEvent) {
		switch (kCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is handled like onBack, returning 103 with an empty intent.
			Intent intent = new Intent();
			setResult(103, intent);
			finish();
			return false;
		}
		return super.onKeyDown(kCode, kEvent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("song", "----------onActivityResult-----resultCode---" + resultCode);
		// Switches on resultCode, not requestCode; 103 is what AddFriendsOkActivity sets on both
		// its cancel and add paths, and only "ok" true closes this screen too.
		switch (resultCode) {
		case 103: // 从AddFriendsOkActivity页面返回
			boolean isAdd = data.getBooleanExtra("ok", false);
			if (isAdd) {
				Intent intent = new Intent();
				intent.putExtra("ok", false);
				setResult(103, intent);
				finish();
			}
			break;
		}

	}

	private void unTask() {
		if (task_search != null) {
			task_search.cancel(true);
			task_search = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unTask();
	}
	
	/**
	 * A field initializer creates it before onCreate, so it exists whenever onSearch hands it to a
	 * task.
	 */
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The task reports in arg1: 101 for network error, 102 for timeout, GETJSON with the
			// response in obj.
			switch (msg.arg1) {
			case 101:// 网络错误提示
				Toast.makeText(AddFriendsActivity.this, getString(R.string.connectinerror), Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;
			case 102:// 网络超时提示
				Toast.makeText(AddFriendsActivity.this, getString(R.string.connecttimeout), Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;
			case GETJSON:
				unTask();
				try {
					Log.v("song", "msg.obj=" + msg.obj);
					// String.valueOf accepts any obj whose text is JSON; a parse error or missing
					// key is only logged, and message values other than "1" and "2" are ignored.
					JSONObject obj = new JSONObject(String.valueOf(msg.obj));
					String message = obj.getString("message");
					Log.v("song", "Message=" + message);
					if (message.equals("2")) {// 查找失败
						Toast.makeText(AddFriendsActivity.this, getString(R.string.search_failed), Toast.LENGTH_SHORT).show();
					} else if (message.equals("1")) {
						// The image url comes from data.weeding_img and travels with the typed
						// number; request code 103 matches the case in onActivityResult.
						String img_url = obj.getJSONObject("data").getString("weeding_img");
						Log.v("song", "img_url=" + img_url);
						Intent intent = new Intent(AddFriendsActivity.this, AddFriendsOkActivity.class);
						intent.putExtra("phone", phone_str);
						intent.putExtra("img", img_url);
						startActivityForResult(intent, 103);
					}
				} catch (Exception e) {
					Log.v("song", "--------Exception--------");
				}
				break;
			}
		}
	};

}
