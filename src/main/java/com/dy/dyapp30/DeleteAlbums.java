/*
 * Asks the user to confirm deleting one album, deletes it on the server, and on success removes
 * its local database row and folder, then closes with result code 103. onOK starts at most one
 * DeleteTask, which reports back through myHandler using arg1: 101 and 102 for network errors,
 * 1000 for the JSON reply. A reply "message" of "1" means success and "2" shows a failure toast;
 * any other value leaves the dialog open. Touches that land outside the window are consumed in
 * onTouchEvent.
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
import android.widget.Toast;

import com.dy.common.CS;
import com.dy.db.MicroAlbumsDB;
import com.dy.task.DeleteTask;

import java.io.File;

import org.json.JSONObject;

public class DeleteAlbums extends Activity {
	private String WID;
	private String UID;
	private String SERVERURL;
	private DeleteTask task;
	private String titleid;
	private String title;
	private final int GETJSON = 1000;
	private MicroAlbumsDB madb;

	/**
	 * Deletes depth-first, because a directory must be empty before it can be removed; a null
	 * child list is treated as empty.
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deletealbums);
		// UID is empty if no user id has been saved.
		UID = CS.getSaveString(this, "SAVE_PERSON_UID", "");
		WID = getResources().getString(R.string.app_building_wedding_id);
		SERVERURL = getResources().getString(R.string.app_url);
		titleid = getIntent().getStringExtra("titleid");
		title = getIntent().getStringExtra("title");

	}

	public void onOK(View v) {
		// Only one request runs at a time; unTask clears the field when a reply or an error
		// arrives, which allows a retry.
		if (task == null) {
			// Only the title is URI-encoded; uid and titleid go into the query as they are.
			task = new DeleteTask(DeleteAlbums.this, myHandler, "uid=" + UID + "&titleid=" + titleid + "&title=" + Uri.encode(title));
			task.execute(new String[] { SERVERURL + "newapi/delWeixiangce.php?" });
		}
	}

	public void onCancel(View v) {
		finish();
	}

	public boolean onTouchEvent(MotionEvent event) {
		// A press outside the window is consumed here, so the default outside-touch handling does
		// not run.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			if (isOutOfBounds(this, event))
				return true;
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Example: with a 400 px wide window and a slop of 16, x may reach 416 and still count as
		// inside.
		int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		View decorView = context.getWindow().getDecorView();
		if ((x < -slop) || (y < -slop) || (x > decorView.getWidth() + slop) || (y > decorView.getHeight() + slop))
			return true;
		return false;
	}

	private void unTask() {
		if (task != null) {
			// Cancels with interruption so a running request does not post back after the screen
			// is gone.
			task.cancel(true);
			task = null;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		unTask();
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages are told apart by arg1, not by what.
			switch (msg.arg1) {
			case 102:
				Toast.makeText(DeleteAlbums.this, getString(R.string.connecttimeout), Toast.LENGTH_SHORT).show();
				// Resets the shared network flags kept in CS.
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;

			case 101:
				Toast.makeText(DeleteAlbums.this, getString(R.string.connectinerror), Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;
			case GETJSON:
				unTask();
				// Stays "0" when the reply cannot be read, so no toast is shown and the dialog
				// stays open.
				String message = "0";
				try {
					message = ((JSONObject) msg.obj).getString("message");
					Log.v("song", "message=" + message);
				} catch (Exception e) {
					Log.v("song", "--------Exception--------");

				}
				if (message.equals("2")) {
					Toast.makeText(DeleteAlbums.this, getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
				} else if (message.equals("1")) {
					Toast.makeText(DeleteAlbums.this, getString(R.string.delete_sucess), Toast.LENGTH_SHORT).show();
					if (madb == null)
						madb = new MicroAlbumsDB(UID);
					madb.openDB(DeleteAlbums.this);
					madb.deletedata_item(titleid);
					madb.closeDB();
					// The album folder path is built from the storage path, the wedding id, fixed
					// CS path parts, the user id and the album's titleid.
					File f = new File(CS.getSDPath(DeleteAlbums.this) + WID + CS.albums_firstpath_1 + UID + CS.albums_firstpath_2 + "/" + titleid);
					if (f.exists()) {
						Log.v("song", "--------file.exists()------true-----");
						delete(f);
					} else
						Log.v("song", "--------file.exists()-----false------");
					if (madb != null)
						madb = null;
					Intent it = new Intent();
					// Result code 103 tells the calling screen that the album was deleted.
					DeleteAlbums.this.setResult(103, it);
					DeleteAlbums.this.finish();
				}
				break;
			}
		}
	};
}
