/*
 * Collects an album title, asks the server whether the title can be used, and then starts the
 * image upload with the chosen music. onOK checks the name and runs SetAlbumNameTask against
 * findImgTitle.php. Its reply reaches myHandler as GETJSON_NAME, and a value of 1 starts
 * MicroMakeUploadImageTask with the image paths and music id taken from the launching Intent. A
 * GETJSON message ends the screen with result 303, failed starts the upload again, and timeout or
 * connection errors cancel the work and clear the CS network flags. While task or task_name is
 * non-null, no second request of that kind can start.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.dy.task.MicroMakeUploadImageTask;
import com.dy.task.SetAlbumNameTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MicroMakeSetAlbumName extends Activity {
	private final int GETJSON_NAME = 1002;
	private final int GETJSON = 1000;
	private String musicurl;
	private EditText album_name;
	private String WID, UID, SERVER;
	private SetAlbumNameTask task_name;
	private MicroMakeUploadImageTask task;
	private String[] path;
	String name_str;
	public ProgressDialog mProgressDialog;

	private final int TIMEOUTCONNECT = 900;
	private final int ERRORINCONNECT = 901;
	private final int failed = 1001;// 上传失败
	public int downloadid = 0;
	/**
	 * Messages are sorted on msg.arg1, not msg.what, so every sender must put its code in arg1.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case failed:
				// Cancelling and nulling the old upload first is what lets the null check below
				// build a new one.
				unTask();
				if (task == null) {
					task = new MicroMakeUploadImageTask(MicroMakeSetAlbumName.this, myHandler, path, UID, mProgressDialog);
					try {
						// Only the title is URL-encoded as UTF-8, so "my album" is sent as
						// "my+album"; musicurl is appended unchanged.
						task.execute(SERVER + "newapi/uploadImage.php?uid=" + UID + "&wid=" + WID + "&title=" + URLEncoder.encode(name_str, "utf-8") + "&music="
								+ musicurl);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						Log.v("song", "---------UnsupportedEncodingException----e=" + e.getMessage());
					} catch (Exception e) {
						Log.v("song", "-----Exception-e=" + e.getMessage());
					}

				}
				break;
			case GETJSON_NAME:
				// The name check is finished, so it is cleared to let a later onOK start another
				// one.
				if (task_name != null) {
					task_name.cancel(true);
					task_name = null;
				}

				try {
					Log.v("song", "String.valueOf(msg.obj)=="+String.valueOf(msg.obj));
					JSONObject jo = (JSONObject) msg.obj;
					// The reply's "massage" string is parsed as an int, so a missing key or a
					// non-number falls to the outer catch and shows nothing.
					int message = Integer.valueOf(jo.getString("massage"));
					Log.v("song", "Message=" + message);
					// Only 1 starts the upload; any other number shows the R.string.chongming
					// toast.
					if (message == 1) {
						if (task == null) {
							task = new MicroMakeUploadImageTask(MicroMakeSetAlbumName.this, myHandler, path, UID, mProgressDialog);
							try {
								task.execute(SERVER + "newapi/uploadImage.php?uid=" + UID + "&wid=" + WID + "&title=" + URLEncoder.encode(name_str, "utf-8") + "&music="
										+ musicurl);
							}catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								Log.v("song", "---------UnsupportedEncodingException----e=" + e.getMessage());
							} catch (Exception e) {
								Log.v("song", "-----Exception-e=" + e.getMessage());
							}
							Log.v("song", SERVER + "newapi/uploadImage.php?uid=" + UID + "&wid=" + WID + "&title=" + name_str + "&music=" + musicurl);
						}
					} else {
						Toast.makeText(MicroMakeSetAlbumName.this, getResources().getString(R.string.chongming), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.v("song", e.getMessage());
				}
				break;
			case GETJSON:
				unTask();
				Toast.makeText(MicroMakeSetAlbumName.this, getResources().getString(R.string.makesucess), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// MicroMakeSetMusic starts this screen with request 303 and finishes itself when
				// it receives result 303.
				MicroMakeSetAlbumName.this.setResult(303, intent);
				finish();
				break;
			case TIMEOUTCONNECT:
				if (task_name != null) {
					task_name.cancel(true);
					task_name = null;
				}
				Toast.makeText(MicroMakeSetAlbumName.this, getString(R.string.connecttimeout), Toast.LENGTH_SHORT).show();
				// Both shared CS flags are set back to false once the error has been shown.
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;
			case ERRORINCONNECT:
				if (task_name != null) {
					task_name.cancel(true);
					task_name = null;
				}
				Toast.makeText(MicroMakeSetAlbumName.this, getString(R.string.connectinerror), Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;
			}
		}
	};

	/**
	 * Cancels only the upload task; task_name is handled separately at each place it ends.
	 */
	private void unTask() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.micromakesetalbumname);
		// Holds the value MicroMakeSetMusic saved from its REFRESH message, or an empty string if
		// no track was picked.
		musicurl = getIntent().getStringExtra("musicid");
		path = getIntent().getStringArrayExtra("path");
		// The Intent must carry a "path" array, because its length is read at once.
		Log.v("song", "path.length=" + path.length);
		SERVER = getResources().getString(R.string.app_url);
		WID = getResources().getString(R.string.app_building_wedding_id);
		UID = CS.getSaveString(MicroMakeSetAlbumName.this, "SAVE_PERSON_UID", "");

		album_name = (EditText) findViewById(R.id.albumsname);

		mProgressDialog = new ProgressDialog(MicroMakeSetAlbumName.this);
		mProgressDialog.setMessage("制作中,请稍后...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Back cannot dismiss the dialog; only the cancel button below can make it cancelable, and
		// that button also stops the upload.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mProgressDialog.setCancelable(true);
				unTask();
			}
		});

	}

	public void onOK(View v) {
		CS.hideKeyboard(v);
		name_str = album_name.getText().toString().trim();
		// The name is trimmed, so a name of only spaces counts as empty; an 11-character name is
		// refused by the length check.
		if (name_str == null || name_str.equals("")) {
			Toast.makeText(MicroMakeSetAlbumName.this, getResources().getString(R.string.inputyouralbumname), Toast.LENGTH_SHORT).show();
		} else if (name_str.length() > 10) {
			Toast.makeText(MicroMakeSetAlbumName.this, getResources().getString(R.string.mingziout), Toast.LENGTH_SHORT).show();
		} else {
			// While a name check is pending, further taps do nothing.
			if (task_name == null) {
				// The title here is encoded with Uri.encode, while the upload URL uses URLEncoder.
				task_name = new SetAlbumNameTask(MicroMakeSetAlbumName.this, myHandler, "uid=" + UID + "&wid=" + WID + "&title=" + Uri.encode(name_str));
				task_name.execute(SERVER + "newapi/findImgTitle.php?");
			}
		}
	}

	public void onCancel(View v) {
		CS.hideKeyboard(v);
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press outside the window is consumed by returning true, so it never reaches the
		// default Activity handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// Slop widens the bounds on every side; with slop 8 and width 300, x=305 counts as inside
		// and x=309 as outside.
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running upload when the screen goes away.
		unTask();
	}
}
