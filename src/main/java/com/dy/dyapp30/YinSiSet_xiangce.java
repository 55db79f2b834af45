/*
 * Sets the privacy value, 1 or 0, of one album given by the "titleid" extra. onCreate reads the
 * current value from the "private" extra and marks the matching image. onOne and onTwo change the
 * marks and yinsi. onOK posts uid, titleid and privacy through a single XiuGaiYinSiTask. myHandler
 * then acts on arg1: a "message" of "1" saves yinsi in MicroAlbumsDB under the saved user id,
 * returns code 101 and closes; 101 and 102 report network failures.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.dy.common.CS;
import com.dy.db.MicroAlbumsDB;
import com.dy.task.XiuGaiYinSiTask;

import org.json.JSONObject;

public class YinSiSet_xiangce extends Activity
{
	private Handler myHandler;
	/**
	 * select0 is option 1 and select1 option 0; only the chosen one shows selectyinsi1.
	 */
	private ImageView select0, select1;

	private final int GETJSON = 1000;
	/**
	 * Holds whatever the extra gave until onOne or onTwo sets 0 or 1.
	 */
	private int yinsi = 0;

	private XiuGaiYinSiTask task;

	private String UID;
	private String SERVERURL;
	private String titleid;

	public YinSiSet_xiangce()
	{
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.arg1)
				{
				case 101:
					Toast.makeText(YinSiSet_xiangce.this, YinSiSet_xiangce.this.getString(R.string.connectinerror), Toast.LENGTH_SHORT)
							.show();
					CS.isconnecttimeout = false;
					CS.canConnectNetWork = false;
					// Both error paths reset the shared CS flags to false and release the task so
					// OK works again.
					unTask();
					break;
				case 102:
					Toast.makeText(YinSiSet_xiangce.this, YinSiSet_xiangce.this.getString(R.string.connecttimeout), Toast.LENGTH_SHORT)
							.show();
					CS.isconnecttimeout = false;
					CS.canConnectNetWork = false;
					unTask();
					break;
				case GETJSON:
					unTask();
					// Defaults to "0", so a missing or non-JSON reply reports failure; values
					// other than "0" and "1" show nothing.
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
						Toast.makeText(YinSiSet_xiangce.this, YinSiSet_xiangce.this.getString(R.string.change_failed), Toast.LENGTH_SHORT).show();
					}
					else if (message.equals("1"))
					{
						Toast.makeText(YinSiSet_xiangce.this, YinSiSet_xiangce.this.getString(R.string.change_sucess), Toast.LENGTH_SHORT)
						.show();
						//存入本地数据库
						if(madb == null)
						{
							madb = new MicroAlbumsDB(UID);
						}
						madb.openDB(YinSiSet_xiangce.this);
						// Takes the user id, album id and privacy string in that order; yinsi 0 is
						// written as "0".
						madb.updateDB_private(UID, titleid, yinsi+"");
						madb.closeDB();
						if(madb != null)
							madb = null;
						Intent intent = new Intent();
						// Code 101 with an empty intent tells the caller the privacy changed.
						setResult(101, intent);
						YinSiSet_xiangce.this.finish();
					}
					break;
				}
			}
		};
	}
	
    private MicroAlbumsDB madb;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yinsiset);
		UID = CS.getSaveString(this, "SAVE_PERSON_UID", "");
		SERVERURL = getResources().getString(R.string.app_url);
		select0 = (ImageView) findViewById(R.id.imageView1);
		select1 = (ImageView) findViewById(R.id.imageView4);
		// A missing or non-numeric "private" extra throws NumberFormatException here; a value of 3
		// would mark option 0 yet keep yinsi at 3.
		yinsi = Integer.valueOf(this.getIntent().getStringExtra("private")).intValue();
		titleid = this.getIntent().getStringExtra("titleid");
		if (yinsi == 1)
		{
			select0.setImageResource(R.drawable.selectyinsi1);
			select1.setImageResource(R.drawable.selectyinsi0);
		}
		else
		{
			select0.setImageResource(R.drawable.selectyinsi0);
			select1.setImageResource(R.drawable.selectyinsi1);
		}
	}

	public void onOne(View v)
	{
		select0.setImageResource(R.drawable.selectyinsi1);
		select1.setImageResource(R.drawable.selectyinsi0);
		yinsi = 1;
	}

	public void onTwo(View v)
	{
		select0.setImageResource(R.drawable.selectyinsi0);
		select1.setImageResource(R.drawable.selectyinsi1);
		yinsi = 0;
	}
	
	public void onOK(View v)
	{
		// While a request is pending, taps are ignored.
		if (task == null)
		{
			// Sent as body text "uid=...&titleid=...&privacy=..." to privacy.php, whose URL ends
			// in "?" with no query.
			task = new XiuGaiYinSiTask(this, myHandler, "uid=" + UID + "&titleid=" + titleid + "&privacy=" + yinsi);
			task.execute(new String[] { SERVERURL + "newapi/privacy.php?" });
		}
	}

	public void onCancel(View v)
	{
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		// Only ACTION_DOWN is checked; other actions go straight to the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (isOutOfBounds(YinSiSet_xiangce.this, event))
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
		// With slop 16 and width 600, x = -20 is below -16 and counts as outside, but x = 610 is
		// within 616 and stays inside.
		return (x < -slop) || (y < -slop) || (x > (slop + decorView.getWidth())) || (y > (slop + decorView.getHeight()));
	}

	
	/**
	 * Cancels the pending task and clears the field; calling it with no task does nothing.
	 */
	private void unTask()
	{
		if(task != null)
		{
			task.cancel(true);
			task = null;
		}
	}
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels a still-running request when the activity is destroyed.
        unTask();
    }
    
    
    
}
