/*
 * Edits the remark name of one friend. onCreate fills the text box from the launching intent's
 * "name" extra and keeps its "id". onOK sends the trimmed text through a single MicroFriendsTask.
 * myHandler then reacts on the main thread: a "message" of "1" saves the name in MicroQuanZiDB,
 * returns code 103 and closes the screen, "0" shows a failure toast, and codes 101 and 102 show
 * network toasts.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Intent;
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
import com.dy.db.MicroQuanZiDB;
import com.dy.task.MicroFriendsTask;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class XiuGaiFriendsNameActivity extends Activity {
	private Handler myHandler;
	/**
	 * Non-null only while a request is pending, so repeat taps on OK start nothing.
	 */
	private MicroFriendsTask change_task;
	private String SERVERURL;
	private String UID;
	private EditText name;
	/**
	 * Set by onOK and read again by the success branch, which stores it locally.
	 */
	private String name_str;
	private String id;
	private MicroQuanZiDB microqzdb;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xiugaifriendname);
		SERVERURL = getResources().getString(R.string.app_url);
		UID = CS.getSaveString(this,  "SAVE_PERSON_UID", "");
		name = (EditText) findViewById(R.id.login_node);
		id = this.getIntent().getStringExtra("id");
		name.setText(this.getIntent().getStringExtra("name"));
	}

	/**
	 * Matched against msg.arg1, not msg.what, so replies must carry their kind in arg1.
	 */
	private final int GETJSON = 1000;

	public XiuGaiFriendsNameActivity()
	{
		// Created in the constructor, so the Handler binds to the Looper of the creating thread,
		// normally the main thread where toasts and finish may run.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.arg1)
				{
				case GETJSON:
					// Clears change_task first so any reply, even an unrecognised one, lets the
					// user tap OK again.
					unTask();
					Log.v("song", "msg.obj=" + msg.obj);
					// Stays "0" when msg.obj is not a JSONObject or lacks "message", so a
					// malformed reply shows the failure toast.
					String message = "0";
					try
					{
						JSONObject jobj = (JSONObject) msg.obj;
						message = jobj.getString("message");
						Log.v("song", "message=" + message);
					}
					catch (Exception e)
					{
						Log.v("song", "--------Exception--------");
					}
					if (message.equals("0"))
					{
						Toast.makeText(XiuGaiFriendsNameActivity.this, XiuGaiFriendsNameActivity.this.getString(R.string.change_failed), Toast.LENGTH_SHORT)
								.show();
					}
					else if (message.equals("1"))
					{
						Toast.makeText(XiuGaiFriendsNameActivity.this, XiuGaiFriendsNameActivity.this.getString(R.string.change_sucess), Toast.LENGTH_SHORT)
								.show();
						//存入本地
						if (microqzdb == null)
						{
							microqzdb = new MicroQuanZiDB(UID);
						}
						// Opened and closed around the one update; the object is then dropped so
						// the next success builds a fresh one.
						microqzdb.openDB(XiuGaiFriendsNameActivity.this);
						microqzdb.updateDB_name(id, name_str);
						microqzdb.closeDB();
						if (microqzdb != null)
							microqzdb = null;
						Intent intent = new Intent();
						// Code 103 with an empty intent; the caller gets no name back and must
						// reread it.
						setResult(103, intent);
						XiuGaiFriendsNameActivity.this.finish();
					}
					break;
				case 101:
					unTask();
					Toast.makeText(XiuGaiFriendsNameActivity.this, XiuGaiFriendsNameActivity.this.getString(R.string.connectinerror), Toast.LENGTH_SHORT)
							.show();
					// Both shared CS flags are reset to false after either network error.
					CS.isconnecttimeout = false;
					CS.canConnectNetWork = false;
					break;
				case 102:
					unTask();
					Toast.makeText(XiuGaiFriendsNameActivity.this, XiuGaiFriendsNameActivity.this.getString(R.string.connecttimeout), Toast.LENGTH_SHORT)
							.show();
					CS.isconnecttimeout = false;
					CS.canConnectNetWork = false;
					break;
				}
			}
		};
	}

	public void onOK(View v)
	{
		CS.hideKeyboard(v);
		name_str = name.getText().toString().trim();
		// Input of only spaces trims to "" and shows the prompt instead of sending.
		if (name_str != null && !name_str.equals(""))
		{
			if (change_task == null)
			{
				// The new name travels as body text "fname=..." while the friend id goes in the
				// URL query.
				change_task = new MicroFriendsTask(this, myHandler, "fname="+name_str);
				change_task.execute(new String[] { SERVERURL + "AppApi/updFriend.php?friendId="+id });
				Log.v("song", SERVERURL + "AppApi/updFriend.php?friendId="+id);
			}
		}
		else
			Toast.makeText(this, getResources().getString(R.string.inputfriendsremark), Toast.LENGTH_SHORT)
					.show();
	}

	public void onCancel(View v)
	{
		CS.hideKeyboard(v);
		this.finish();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void unTask()
	{
		if (change_task != null)
		{
			change_task.cancel(true);
			change_task = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unTask();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (isOutOfBounds(XiuGaiFriendsNameActivity.this, event))
			{
				return true;
			}
		}

		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event)
	{
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// With slop 16 and a 600-pixel-wide decor view, x = 620 exceeds 616 and counts as outside,
		// while x = -10 is not below -16 and stays inside.
		return (x < -slop) || (y < -slop) || (x > (slop + decorView.getWidth())) || (y > (slop + decorView.getHeight()));
	}
}
