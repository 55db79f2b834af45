/*
 * Asks the user to confirm removing a friend, identified by the id and uid extras. onOK sends the
 * id to delFriend.php through MicroDeleteFriendsTask. When the reply's message is "1", the handler
 * deletes the row from MicroQuanZiDB. It then either finishes at once with result 105 or, if the
 * friend's local folder exists, hands it to DeleteFilesTask and waits. Both tasks report to the
 * same myHandler, so the folder outcome arrives as GETDELETESUCCESS or GETDELETEFAILED in the same
 * switch, and unTask cancels whichever tasks are still held.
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
import com.dy.db.MicroQuanZiDB;
import com.dy.task.DeleteFilesTask;
import com.dy.task.MicroDeleteFriendsTask;

import java.io.File;

import org.json.JSONObject;

/**
 * 删除好友
 *
 */
public class DeleteFriends extends Activity {
	
	private String UID; //uid
	/**
	 * id is what the server request and the local DB delete by; friendUid is used only to build
	 * the local folder path.
	 */
	private String id; //删除的用户Id
	private String friendUid; //好友的uid
	
	private String SERVERURL;
	
	private MicroDeleteFriendsTask task;
	
	/**
	 * Read from resources and used as a path segment between the SD path and the friend's folder.
	 */
	private String WID;
	
	private Intent intent; 

	private DeleteFilesTask delf_task; //删除整个文件夹数据
	
	private MicroQuanZiDB mqzdb_quanzi;//创建微朋友圈数据库
	
	private final int GETJSON = 1000;
	
	/**
	 * arg1 values for the folder deletion outcome; they differ from GETJSON, 101 and 102, so both
	 * tasks can share myHandler.
	 */
	private final int GETDELETESUCCESS = 3005;
	private final int GETDELETEFAILED = 3006;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.deletefriends);
        
        WID = this.getResources().getString(R.string.app_building_wedding_id);
        
        UID = CS.getSaveString(DeleteFriends.this, "SAVE_PERSON_UID", "");
        
        SERVERURL=this.getResources().getString(R.string.app_url);
        
        Intent in = getIntent();
        id = in.getStringExtra("id");
        friendUid = in.getStringExtra("uid");
        
    }
	
	/**
	 * 确认删除
	 * @param v
	 */
	public void onOK(View v){
		if(task == null){
			task = new MicroDeleteFriendsTask(DeleteFriends.this, myHandler);
			// The friend id is sent as a query parameter in the URL itself; this task gets no
			// separate parameter string.
			task.execute(SERVERURL+"AppApi/delFriend.php?friendId="+id);
			
			Log.v("song",SERVERURL+"AppApi/delFriend.php?friendId="+id);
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

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Swallowing an outside ACTION_DOWN keeps super.onTouchEvent from closing the activity
			// on an outside tap.
			if (isOutOfBounds(DeleteFriends.this, event) ) {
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
				// Defaults to "0", so a reply that is not a JSONObject or lacks "message" shows
				// the failure toast; any other value leaves the window open without a toast.
				String message = "0";
				try {
					message = ((JSONObject) msg.obj).getString("message");
					Log.v("song", "message=" + message);
				} catch (Exception e) {
					Log.v("song", "--------Exception--------");
				}
				if(message.equals("0")){
					Toast.makeText(DeleteFriends.this, DeleteFriends.this.getString(R.string.delete_failed),Toast.LENGTH_SHORT).show();
				}else if(message.equals("1")){
					//成功后，删除本地数据库
					if(mqzdb_quanzi == null){
						mqzdb_quanzi = new MicroQuanZiDB(UID);
					}
					// The local row is removed before the folder check, so it is gone even if the
					// folder deletion later fails.
					mqzdb_quanzi.openDB(DeleteFriends.this);
					mqzdb_quanzi.deletedata(id);
					mqzdb_quanzi.closeDB();
					if(mqzdb_quanzi != null){
						mqzdb_quanzi = null;
					}
					//删除本地文件夹
					File file = new File(CS.getSDPath(DeleteFriends.this)+WID+ CS.albums_firstpath_1+ friendUid + CS.albums_firstpath_2);
					if (file.exists()) {
						Log.v("song","--------file.exists()------true-----");
						// Only one folder deletion is started, and its GETDELETESUCCESS reply, not
						// this branch, shows the success toast and finishes.
						if(delf_task == null){
							delf_task = new DeleteFilesTask(DeleteFriends.this, myHandler);
							delf_task.execute(file);	
						}
					} else {
						// With no folder to remove, success is reported right away, using the same
						// result 105 as GETDELETESUCCESS.
						Log.v("song","--------file.exists()-----false------");
						Toast.makeText(DeleteFriends.this, DeleteFriends.this.getString(R.string.delete_sucess),Toast.LENGTH_SHORT).show();
						intent = new Intent();
						setResult(105, intent);
						finish();
					}
				}
				break;
			case GETDELETESUCCESS:
				Toast.makeText(DeleteFriends.this, DeleteFriends.this.getString(R.string.delete_sucess),Toast.LENGTH_SHORT).show();
				unTask();
				intent = new Intent();
				setResult(105, intent);
				finish();
				break;
			case GETDELETEFAILED:
				// On a failed folder deletion the window stays open, but the friend has already
				// been removed on the server and in MicroQuanZiDB.
				unTask();
				Toast.makeText(DeleteFriends.this, DeleteFriends.this.getString(R.string.delete_failed),Toast.LENGTH_SHORT).show();
				break;
			case 101:
				Toast.makeText(DeleteFriends.this,
						DeleteFriends.this.getString(R.string.connectinerror),
						Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;
			case 102:
				Toast.makeText(DeleteFriends.this,
						DeleteFriends.this.getString(R.string.connecttimeout),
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
	 * Releases both tasks; clearing task lets onOK send again, and clearing delf_task lets a later
	 * success start a new folder deletion.
	 */
	private void unTask(){
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		if(delf_task != null){
			delf_task.cancel(true);
			delf_task = null;
		}
	}
	
	// destroy them when exit from the activity.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unTask();
	}
	
	
	
	
	
}
