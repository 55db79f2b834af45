/*
 * Lets the user rename a video, with the field prefilled from the title extra. onOK checks that
 * the trimmed name is non-empty and at most 10 characters. It then sends uid, vid and the encoded
 * title to updView.php through NameSetTask. When the reply's message is "1", the handler writes
 * the trimmed text into MicroFilmsDB for the titleid, returns result 105 and finishes. "0" shows a
 * change-failed toast and leaves the window open for another try.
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
import com.dy.db.MicroFilmsDB;
import com.dy.task.NameSetTask;

import org.json.JSONObject;

public class FilmNameSet extends Activity {

	private String SERVERURL;

	private NameSetTask task; //修改微电影名称
	
	private String UID;
	
	private EditText name; //修改后的名称

	private String filmid;
	
	private final int GETJSON = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.filmnameset);

		SERVERURL = this.getResources().getString(R.string.app_url);
		
		name = (EditText)findViewById(R.id.login_node);
		
		UID = CS.getSaveString(this, "SAVE_PERSON_UID", "");
		
		// A missing or empty title leaves the field blank; any other value becomes the editable
		// starting text.
		String title = getIntent().getStringExtra("title");
		if(title == null || title.equals("")){
			name.setText("");
		}else{
			name.setText(title);
		}
		
		filmid = getIntent().getStringExtra("titleid");
		
		Log.v("song","filmid=" + filmid);
	}

	/**
	 * 修改微电影名称
	 * @param v
	 */
	public void onOK(View v) {

		String name_str = name.getText().toString().trim();
		
		// Trimming first means input of only spaces counts as empty.
		if(name_str.equals("") || name_str == null){
			Toast.makeText(FilmNameSet.this, this.getResources().getString(R.string.xiangcenamenull),Toast.LENGTH_SHORT).show();
		}else if (name_str.length() > 10) {// 微电影名称最多10字
			Toast.makeText(FilmNameSet.this, this.getResources().getString(R.string.mingziout),Toast.LENGTH_SHORT).show();
		}else{

			// The null check stops a second request while one is pending; unTask clears it after
			// any reply.
			if (task == null) {
				// The title sent is the trimmed text from the field, URL-encoded.
				task = new NameSetTask(FilmNameSet.this, myHandler, "uid="+UID+"&vid="+filmid+"&title="+Uri.encode(name_str));
				task.execute(SERVERURL+"newapi/updView.php");
			}
			
		}
		
	}

	public void onCancel(View v) {
		// Finishing without setResult gives the caller the default canceled result, so it can tell
		// a cancel from a rename.
		finish();
	}

	// 屏幕外点击无效
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// An outside ACTION_DOWN is consumed here so super.onTouchEvent cannot close the
			// activity.
			if (isOutOfBounds(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {

		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
	
	private MicroFilmsDB mfdb; 
	
	// ///////////////////////////接收到信息
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {

			case GETJSON:
				unTask();
				// Defaults to "0", so a malformed reply shows the change-failed toast; any value
				// other than "0" or "1" shows nothing.
				String message = "0";
				try {
					message = ((JSONObject) msg.obj).getString("message");
					Log.v("song", "message=" + message);
				} catch (Exception e) {
					Log.v("song", "--------Exception--------");
				}
				if (message.equals("0")) {
					Toast.makeText(FilmNameSet.this,
							FilmNameSet.this.getString(R.string.change_failed),
							Toast.LENGTH_SHORT).show();
				} else if (message.equals("1")) {
					Toast.makeText(FilmNameSet.this,
							FilmNameSet.this.getString(R.string.change_sucess),
							Toast.LENGTH_SHORT).show();
					//修改本地数据
					if(mfdb == null){
						mfdb = new MicroFilmsDB(UID);
					}
					mfdb.openDB(FilmNameSet.this);
					// The name is read again from the field, trimmed as in onOK, so text edited
					// while the request ran is what gets stored locally.
					mfdb.updateDB_name(name.getText().toString().trim(), "" + filmid);
					mfdb.closeDB();
					
					if(mfdb != null){
						mfdb = null;
					}
					
					Intent in = new Intent();
					// 105 signals a successful rename to the caller.
					setResult(105, in);
					finish();
				}
				break;
			case 101:
				Toast.makeText(FilmNameSet.this,
						FilmNameSet.this.getString(R.string.connectinerror),
						Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;
			case 102:
				Toast.makeText(FilmNameSet.this,
						FilmNameSet.this.getString(R.string.connecttimeout),
						Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Cancels and clears the task so a later onOK can send again after a reply, an error or a
	 * timeout.
	 */
	private void unTask() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	// destroy them when exit from the activity.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unTask();
	}

}
