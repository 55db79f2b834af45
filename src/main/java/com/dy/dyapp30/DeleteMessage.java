/*
 * Asks the user to confirm deleting one message, whose id arrives in the id extra. onOK sends uid
 * and mid to delMessage.php through DeleteTask, and myHandler reads the reply's message field. "1"
 * removes the row from MicroPushDB, returns result 104 and finishes, while "0" shows a failure
 * toast. Codes 101 and 102 report a connection problem and release the task, and touches outside
 * the window are ignored.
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
import com.dy.db.MicroPushDB;
import com.dy.task.DeleteTask;

import org.json.JSONObject;

/**
 * 删除留言
 *
 */
public class DeleteMessage extends Activity {
	
	private String UID; //uid
	private String id; //删除的留言id
	
	private String SERVERURL;
	
	private DeleteTask task; //删除留言
	
	private final int GETJSON = 1000;
	
	private MicroPushDB mpdb; 
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.deletemessage);
		
		UID = CS.getSaveString(this, "SAVE_PERSON_UID","");
    	SERVERURL = getResources().getString(R.string.app_url); 
		
    	Intent in = getIntent();
    	id = in.getStringExtra("id");
    	
    	Log.v("song","id=" + id);
	}
    
    /**
	 * 确认删除
	 * @param v
	 */
	public void onOK(View v){
		if(task == null){
			// Parameters go to the task as a separate string, with mid carrying the message id;
			// the null check prevents a second request while one is pending.
			task = new DeleteTask(this, myHandler, "uid="+UID+"&mid="+id);
			task.execute(SERVERURL+"newapi/delMessage.php?");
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

		// An outside ACTION_DOWN is consumed here so super.onTouchEvent cannot finish the
		// activity.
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
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
	
	//////////////////////////////接收到信息
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {

			case GETJSON:
				unTask();
				// Defaults to "0", so a missing or malformed reply counts as a failed delete;
				// values other than "0" and "1" show nothing.
				String message = "0";
				try {
					message = ((JSONObject) msg.obj).getString("message");
					Log.v("song", "message=" + message);
				} catch (Exception e) {
					Log.v("song", "--------Exception--------");
				}
				if(message.equals("0")){
					Toast.makeText(DeleteMessage.this, DeleteMessage.this.getString(R.string.delete_failed),Toast.LENGTH_SHORT).show();
				}else if(message.equals("1")){
					Toast.makeText(DeleteMessage.this, DeleteMessage.this.getString(R.string.delete_sucess),Toast.LENGTH_SHORT).show();
					//成功后，删除本地数据库
					if(mpdb == null){
						mpdb = new MicroPushDB(UID);
					}
					// The helper is opened, used and closed within this branch and the field is
					// then reset, so each success builds a fresh MicroPushDB for the current UID.
					mpdb.openDB(DeleteMessage.this);
					mpdb.deletedata(id);
					mpdb.closeDB();
					if(mpdb != null){
						mpdb = null;
					}
					Intent in = new Intent();
					// 104 is the result the caller sees for a deleted message.
					setResult(104, in);
					finish();
				}
				break;
			case 101:
				Toast.makeText(DeleteMessage.this,
						DeleteMessage.this.getString(R.string.connectinerror),
						Toast.LENGTH_SHORT).show();
				// Both CS flags are reset to false before the task is released, the same as in the
				// timeout case below.
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;
			case 102:
				Toast.makeText(DeleteMessage.this,
						DeleteMessage.this.getString(R.string.connecttimeout),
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
		// Cancelling with interruption means a late reply is not delivered after the activity is
		// gone.
		unTask();
	}
	
	
	
	
	
	
}
