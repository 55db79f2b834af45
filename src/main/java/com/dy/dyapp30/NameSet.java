/*
 * Edits an existing album's title and note. Both fields are filled from the launching Intent, onOK
 * checks them and sends NameSetTask to updWeixiangce.php, and the reply reaches myHandler keyed by
 * msg.arg1. When the server answers "1", the local MicroAlbumsDB row for titleid is updated and
 * the screen returns result 102. Codes 101 and 102 report a connection error and a timeout,
 * clearing the shared CS flags. task stays non-null only while a request is running, which blocks
 * a second send.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.dy.common.CS;
import com.dy.db.MicroAlbumsDB;
import com.dy.task.NameSetTask;

import org.json.JSONObject;

public class NameSet extends Activity {
	private EditText name, node;
	private String UID;
	private final int GETJSON = 1000;
	private MicroAlbumsDB madb;
	private NameSetTask task;
	private String SERVERURL;
	private String titleid, title;

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case GETJSON:
				// The task is cleared before parsing, so a retry can start whatever the reply was.
				unTask();
				// Defaults to "2", so a missing or unreadable reply is shown as a failed change.
				String message ="2";
				try {
					JSONObject jo = (JSONObject) msg.obj;
					message = jo.getString("message");
					Log.v("song", "message="+message);
				}catch (Exception e) {
					Log.v("song", "--------Exception--------");
				}
				// "0" means the name is taken, "1" means it was changed, and "2" means the change
				// failed; any other value shows nothing.
				if (message.equals("0")) {//名称已存在
					Toast.makeText(NameSet.this, getString(R.string.name_exists), Toast.LENGTH_SHORT).show();
				}else if (message.equals("1")) {//修改成功
					Toast.makeText(NameSet.this, getString(R.string.change_sucess), Toast.LENGTH_SHORT).show();
					// The database is opened, updated and closed within this one message, then
					// dropped, so each success builds a new instance.
					if (madb == null) {
						madb = new MicroAlbumsDB(UID);
					}
					madb.openDB(NameSet.this);
					// The values are read from the fields when the reply arrives, not when the
					// request was sent, so edits typed while waiting are the ones stored.
					madb.updateDB_title(UID, titleid, name.getText().toString().trim(), node.getText().toString().trim());
					madb.closeDB();
					if (madb != null) {
						madb = null;
					}

					Intent intent = new Intent();
					// 102 here is a result code for the caller, separate from the arg1 value 102
					// that marks a timeout.
					NameSet.this.setResult(102, intent);
					finish();
				}else if (message.equals("2")) {//修改失败
					Toast.makeText(NameSet.this, getString(R.string.change_failed), Toast.LENGTH_SHORT).show();
				}
				break;
			// Connection error: the message is shown, both CS flags are cleared, and the task is
			// released for a retry.
			case 101:
				Toast.makeText(NameSet.this, getString(R.string.connectinerror), Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;
			case 102:
				Toast.makeText(NameSet.this, getString(R.string.connecttimeout), Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nameset);
		UID = CS.getSaveString(this, "SAVE_PERSON_UID", "");
		SERVERURL = getResources().getString(R.string.app_url);
		name = (EditText) findViewById(R.id.login_name);
		node = (EditText) findViewById(R.id.login_node);
		titleid = getIntent().getStringExtra("titleid");
		title = getIntent().getStringExtra("title");
		name.setText(title);
		String node_str = getIntent().getStringExtra("node");
		// A null or empty note leaves the field blank, so getText never starts from a null.
		if (node_str != null && !node_str.equals("")) {
			node.setText(node_str);
		} else {
			node.setText("");
		}
	}

	public void onOK(View v) {
		String name_str = name.getText().toString().trim();
		String node_str = node.getText().toString().trim();
		Log.v("song", "node_str="+node_str);
		// After trimming, the name must be 1 to 10 characters and the note at most 17; for
		// example, an 18-character note is refused.
		if (name_str.equals("") || name_str == null) {
			Toast.makeText(NameSet.this, getResources().getString(R.string.xiangcenamenull), Toast.LENGTH_SHORT).show();
		} else if (name_str.length() > 10) {
			Toast.makeText(NameSet.this, getResources().getString(R.string.mingziout), Toast.LENGTH_SHORT).show();
		}else if (node_str.length()>17) {
			Toast.makeText(NameSet.this, getResources().getString(R.string.mingzioutsmall), Toast.LENGTH_SHORT).show();
		} else {

			if (task == null) {
				// The album is found by its old title from the Intent, not by titleid, which only
				// appears in the log; every text value is Uri-encoded.
				task = new NameSetTask(NameSet.this, myHandler,"uid=" + UID + "&newTitle=" + Uri.encode(name_str) + "&node="+Uri.encode(node_str)+"&title=" + Uri.encode(title));
				task.execute(SERVERURL + "newapi/updWeixiangce.php?");
				Log.v("song","uid=" + UID + "&titleid=" + titleid + "&newTitle=" + name_str + "&node="+node_str+"&title=" + title );
			}

		}
	}

	public void onCancel(View v) {
		finish();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Same test as the album-name screen: a press counts as outside only beyond the window edges
	 * plus the system touch slop.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}

	private void unTask() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending rename when the screen is destroyed.
		unTask();
	}
}
