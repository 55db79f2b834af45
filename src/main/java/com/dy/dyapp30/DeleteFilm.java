/*
 * Asks the user to confirm deleting one video, whose id arrives in the titleid extra. onCreate
 * stores the UID, the server base URL and that id. onOK starts a single DeleteTask, and the reply
 * comes back through myHandler, keyed on msg.arg1. When the server message is "1", the handler
 * removes the row from MicroFilmsDB, deletes the local mp4, returns result 103 and finishes. Error
 * and timeout codes show a toast and release the task so OK can be pressed again, and touches
 * outside the window are swallowed.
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
import android.widget.Toast;

import com.dy.common.CS;
import com.dy.db.MicroFilmsDB;
import com.dy.task.DeleteTask;

import java.io.File;

import org.json.JSONObject;

public class DeleteFilm extends Activity {

	private String SERVERURL;
	private String UID; //发布者UID
	private String titleid;//视频id
	
	private DeleteTask task; //删除
	
	/**
	 * arg1 value for a JSON reply from the task; the 101 and 102 cases in myHandler show the
	 * connection-error and timeout strings.
	 */
	private final int GETJSON = 1000;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.deletealbums);
		
		UID = CS.getSaveString(this, "SAVE_PERSON_UID","");
    	SERVERURL = getResources().getString(R.string.app_url); 
		
    	Intent in = getIntent();
    	titleid = in.getStringExtra("titleid");
	}
    
    /**
	 * 确认删除
	 * @param v
	 */
	public void onOK(View v){
		// The null check stops a second tap from starting another request while one is pending;
		// unTask clears the field so a retry is possible after a reply or an error.
		if(task == null){
			task = new DeleteTask(this, myHandler, "uid="+UID+"&vid="+titleid);
			task.execute(SERVERURL+"newapi/updView.php?");
		}
	}
	/**
	 * 取消删除
	 * @param v
	 */
	public void onCancel(View v){
		finish();
	}
	
	//屏幕外点击无效
	public boolean onTouchEvent(MotionEvent event) {

		// Returning true for an ACTION_DOWN outside the window keeps it from reaching
		// super.onTouchEvent, which can finish an activity on an outside touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(this, event) ) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {

		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// The window slop widens the bounds on every side: with a slop of 16 and a decor width of
		// 600, x = -20 or x = 617 counts as outside, while x = 610 does not.
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
	
	private MicroFilmsDB mfdb; 
	//////////////////////////////接收到信息
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {

			case GETJSON:
				unTask();
				// Defaults to "0", so a reply that is not a JSONObject or lacks "message" is
				// reported as a failed delete; any other value, such as "2", shows nothing and
				// leaves the window open.
				String message = "0";
				try {
					message = ((JSONObject) msg.obj).getString("message");
					Log.v("song", "message=" + message);
				} catch (Exception e) {
					Log.v("song", "--------Exception--------");
				}
				if(message.equals("0")){
					Toast.makeText(DeleteFilm.this, DeleteFilm.this.getString(R.string.delete_failed),Toast.LENGTH_SHORT).show();
				}else if(message.equals("1")){
					Toast.makeText(DeleteFilm.this, DeleteFilm.this.getString(R.string.delete_sucess),Toast.LENGTH_SHORT).show();
					//成功后，删除本地数据库
					if (mfdb == null) {
						mfdb = new MicroFilmsDB(UID);
					}
					mfdb.openDB(DeleteFilm.this);
					mfdb.deletedata(titleid);
					mfdb.closeDB();
					
					//删除本地文件
					File file = new File(CS.getSDPath(DeleteFilm.this) + "video/video_MV" + UID+titleid + ".mp4");
					if (file.exists()) {
						Log.v("song","--------file.exists()------true-----");
						file.delete();
					} else {
						Log.v("song","--------file.exists()-----false------");
					}
					
					if(mfdb != null){
						mfdb = null;
					}
					
					Intent in = new Intent();
					// Result 103 tells the caller the video was deleted, while onCancel finishes
					// with the default canceled result.
					setResult(103, in);
					finish();
					
				}
				break;
			case 101:
				Toast.makeText(DeleteFilm.this,
						DeleteFilm.this.getString(R.string.connectinerror),
						Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;
			case 102:
				Toast.makeText(DeleteFilm.this,
						DeleteFilm.this.getString(R.string.connecttimeout),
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
	
	private void unTask(){
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}
	
	// destroy them when exit from the activity.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling with interruption means a late reply is not delivered to this finished
		// activity.
		unTask();
	}

}
