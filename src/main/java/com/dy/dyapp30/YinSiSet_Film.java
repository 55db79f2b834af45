/*
 * Sets the privacy value, 1 or 0, of one film identified by the "titleid" extra. onCreate loads
 * the current value from the "private" extra and highlights the matching image. onOne and onTwo
 * switch the images and yinsi together. onOK sends the choice through one XiuGaiYinSiTask, and
 * myHandler reads the reply by arg1: "message" "1" stores yinsi in MicroFilmsDB, returns code 104
 * and closes, while 101 and 102 show network toasts.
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
import com.dy.db.MicroFilmsDB;
import com.dy.task.XiuGaiYinSiTask;

import org.json.JSONObject;

public class YinSiSet_Film extends Activity
{
	private Handler myHandler;
	/**
	 * select0 stands for value 1 and select1 for value 0; the chosen one shows selectyinsi1.
	 */
	private ImageView select0, select1;

	private final int GETJSON = 1000;
	/**
	 * The buttons set only 0 or 1, but onCreate can load any integer from the extra.
	 */
	private int yinsi = 0;

	private XiuGaiYinSiTask task;

	private String UID;
	private String SERVERURL;
	private String titleid;

	public YinSiSet_Film()
	{
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.arg1)
				{
				case 101:
					Toast.makeText(YinSiSet_Film.this, YinSiSet_Film.this.getString(R.string.connectinerror), Toast.LENGTH_SHORT)
							.show();
					CS.isconnecttimeout = false;
					CS.canConnectNetWork = false;
					unTask();
					break;
				case 102:
					Toast.makeText(YinSiSet_Film.this, YinSiSet_Film.this.getString(R.string.connecttimeout), Toast.LENGTH_SHORT)
							.show();
					CS.isconnecttimeout = false;
					CS.canConnectNetWork = false;
					unTask();
					break;
				case GETJSON:
					unTask();
					// A reply that cannot be parsed keeps "0" and shows the failure toast; any
					// other value, such as "2", shows nothing and leaves the screen open.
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
						Toast.makeText(YinSiSet_Film.this, YinSiSet_Film.this.getString(R.string.change_failed), Toast.LENGTH_SHORT).show();
					}
					else if (message.equals("1"))
					{
						Toast.makeText(YinSiSet_Film.this, YinSiSet_Film.this.getString(R.string.change_sucess), Toast.LENGTH_SHORT)
						.show();
						//存入本地数据库
						if (mfdb == null)
						{
							mfdb = new MicroFilmsDB(UID);
						}
						mfdb.openDB(YinSiSet_Film.this);
						// The privacy goes in as a string before the title id; yinsi 1 becomes
						// "1".
						mfdb.updateDB_privated(yinsi+"", titleid);
						mfdb.closeDB();
						if (mfdb != null)
							mfdb = null;
						
						Intent intent = new Intent();
						// Code 104 with no extras signals the change to the caller.
						setResult(104, intent);
						YinSiSet_Film.this.finish();
					}
					break;
				}
			}
		};
	}

	private MicroFilmsDB mfdb;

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
		// Throws NumberFormatException if "private" is missing or not a number; a value such as 2
		// highlights option 0 while yinsi stays 2 until a button is tapped.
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
		// A pending task blocks new ones; unTask clears it when a reply arrives.
		if (task == null)
		{
			// The fields go as body text "uid=...&vid=...&privacy=..."; the URL itself ends in "?"
			// with no query.
			task = new XiuGaiYinSiTask(this, myHandler, "uid=" + UID + "&vid=" + titleid + "&privacy=" + yinsi);
			task.execute(new String[] { SERVERURL + "newapi/viewPrivacy.php?" });
		}
	}

	public void onCancel(View v)
	{
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		// Only the initial press is tested; later moves and releases reach the default handler.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (isOutOfBounds(YinSiSet_Film.this, event))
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
		// With slop 16 and an 800-pixel-high decor view, y = 810 stays inside and y = 820 counts
		// as outside.
		return (x < -slop) || (y < -slop) || (x > (slop + decorView.getWidth())) || (y > (slop + decorView.getHeight()));
	}

	
	/**
	 * Cancels and forgets any pending task so onOK can start another; does nothing when none is
	 * pending.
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
        // Stops a request still running when the screen goes away.
        unTask();
    }
    
}
