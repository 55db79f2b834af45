/*
 * Confirmation screen shown after a successful search: it displays the searched number and photo,
 * and onAdd sends an add-friend request through MicroQZAddFriendsTask. myHandler receives both the
 * network outcome and a message that starts the photo load. On success the friend's details from
 * the response are stored in the local MicroQuanZiDB for the current user and the screen returns
 * "ok" true with result code 103; cancelling returns "ok" false with the same code.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.bean.MicroQuanZi;
import com.dy.common.CS;
import com.dy.db.MicroQuanZiDB;
import com.dy.imgloader.core.DisplayImageOptions;
import com.dy.imgloader.core.ImageLoader;
import com.dy.imgloader.core.ImageLoaderConfiguration;
import com.dy.imgloader.core.assist.FailReason;
import com.dy.imgloader.core.assist.ImageLoadingListener;
import com.dy.task.MicroQZAddFriendsTask;

import org.json.JSONObject;

public class AddFriendsOkActivity extends Activity {
	private TextView content;
	private ImageView photo;
	private String phonestr;
	private String img_url;
	private String SERVERURL;
	private String WID;
	private String UID;

	private MicroQZAddFriendsTask task;
	private String id, name, userid;

	private MicroQuanZiDB db;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private final int GETJSON = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addfriendsok);

		SERVERURL = getResources().getString(R.string.app_url);
		WID = getResources().getString(R.string.app_building_wedding_id);
		// Read from saved settings with "" as default; it goes into the request as fuid and keys
		// the local friend database.
		UID = CS.getSaveString(this, "SAVE_PERSON_UID", "");

		img_url = getIntent().getStringExtra("img");
		Log.v("song", "img_url=" + img_url);
		phonestr = getIntent().getStringExtra("phone");

		content = (TextView) findViewById(R.id.textView1);
		content.setText(phonestr);
		photo = (ImageView) findViewById(R.id.imageView1);

		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(AddFriendsOkActivity.this));
		// Clearing both caches on every creation means the photo is fetched again from img_url
		// each time the screen opens.
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
		// A missing, empty or literal "null" url only sets the placeholder early; message 3000
		// still runs the load, which falls back to the same placeholder on failure.
		if (img_url != null && !img_url.equals("null") && !img_url.equals("")) {
			Log.v("song", "img_url != null");
		} else {
			photo.setImageResource(R.drawable.photo);
			Log.v("song", "img_url= null");
		}

		// Sending message 3000 defers the image load until the handler runs it on the main thread
		// after onCreate returns.
		Message ms = new Message();
		ms.arg1 = 3000;
		myHandler.sendMessage(ms);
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
		if (imageLoader != null) {
			imageLoader.stop();
			imageLoader = null;
		}
		unTask();
			
	}

	public void onCancel(View v) {
		Intent intent = new Intent();
		intent.putExtra("ok", false);
		setResult(103, intent);
		finish();
	}

	public void onAdd(View v) {
		// The null check blocks a second request while one is pending; unTask in the handler
		// clears it after any outcome, and the phone number goes to the task as a uname= string.
		if (task == null) {
			task = new MicroQZAddFriendsTask(AddFriendsOkActivity.this, myHandler,
					"uname=" + phonestr);
			task.execute(SERVERURL + "AppApi/addFriend.php?wid=" + WID
					+ "&fuid=" + UID);
			Log.v("song", SERVERURL + "AppApi/addFriend.php?wid=" + WID
					+ "&fuid=" + UID);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On ACTION_DOWN outside the window the touch is consumed here and super.onTouchEvent
		// never sees it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(this, event))
				return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// Coordinates are window-relative with one touch slop of margin on each side: with a
		// 600-pixel decor width and slop 16, x of 616 is inside while 617 and -17 are outside.
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			// Error and timeout both set the two CS flags to false and clear the task so add can
			// be pressed again.
			case 101:// 网络错误提示
				Toast.makeText(AddFriendsOkActivity.this,
						getString(R.string.connectinerror), Toast.LENGTH_SHORT)
						.show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;
			case 102:// 网络超时提示
				Toast.makeText(AddFriendsOkActivity.this,
						getString(R.string.connecttimeout), Toast.LENGTH_SHORT)
						.show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;
			case GETJSON:
				JSONObject obj = null;
				// "0" is the fallback, so a missing or non-JSONObject obj, or a response without
				// "message", shows the failed-add toast.
				String message = "0";
				try {
					// Unlike the search screen, obj must already be a JSONObject; a string body
					// fails this cast.
					obj = (JSONObject) msg.obj;
					message = obj.getString("message");
					Log.v("song", "message=" + message);
				} catch (Exception e) {
					Log.v("song", "--------Exception--------");
				}

				if (message.equals("0")) {
					Toast.makeText(AddFriendsOkActivity.this,
							getString(R.string.add1_failed),
							Toast.LENGTH_SHORT).show();
				} else if (message.equals("1")) {

					MicroQuanZi ms_friends = new MicroQuanZi();
					// Keys are read in order; if one is missing, the fields after it keep earlier
					// values (img_url keeps the search photo url) and the insert below still runs.
					try {
						JSONObject obj1 = obj.getJSONObject("friend");
						ms_friends.setId(obj1.getString("wedding_fid"));
						id = ms_friends.getId();
						Log.v("song", "id=" + ms_friends.getId());
						ms_friends.setUserid(obj1.getString("wedding_uid"));
						userid = ms_friends.getUserid();
						Log.v("song", "weddinguid=" + ms_friends.getUserid());
						ms_friends.setRemarkName(obj1
								.getString("wedding_fname"));
						name = ms_friends.getRemarkName();
						Log.v("song", "name=" + ms_friends.getRemarkName());
						ms_friends.setImg_url(obj1.getString("img"));
						Log.v("song", "img=" + ms_friends.getImg_url());
						img_url = ms_friends.getImg_url();
						Log.v("song", "message=" + message);
					} catch (Exception e) {
						Log.v("song", "--------Exception--------");
					}
					if (db == null) {
						db = new MicroQuanZiDB(UID);
					}
					// The database is opened, written and closed for this one insert and the
					// reference dropped, so no handle outlives the call.
					db.openDB(AddFriendsOkActivity.this);
					db.insertData(id, name, userid, img_url);
					db.closeDB();
					if (db != null) {
						db = null;
					}
					Toast.makeText(AddFriendsOkActivity.this, getString(R.string.add_sucess), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("ok", true);						
					setResult(103,intent);
					finish();
				} else if (message.equals("2")) {//已经添加过此电话
					Toast.makeText(AddFriendsOkActivity.this,
							getString(R.string.add_exit),
							Toast.LENGTH_SHORT).show();
				} else if (message.equals("3")) {
					Toast.makeText(AddFriendsOkActivity.this,
							getString(R.string.add_error),
							Toast.LENGTH_SHORT).show();
				}else if (message.equals("4")) {//不可以添加自己
					Toast.makeText(AddFriendsOkActivity.this,
							getString(R.string.add_me),
							Toast.LENGTH_SHORT).show();
				}

				// Reached for every message value, including ones matched by no branch, so another
				// add can be started while the screen stays open.
				unTask();
				break;
			case 3000:
				Log.v("song", "--------------3000--------------");
				// The listener sets the bitmap on success and the placeholder on failure; a
				// cancelled load leaves the view unchanged.
				imageLoader.displayImage(img_url, photo, options,
						new ImageLoadingListener() {

							public void onLoadingStarted() {
								Log.v("song",
										"-----------onLoadingStarted-------------");
							}

							public void onLoadingFailed(FailReason failReason) {
								photo.setImageResource(R.drawable.photo);
								Log.v("song",
										"-----------onLoadingFailed-------------");
							}

							public void onLoadingComplete(Bitmap loadedImage) {
								photo.setImageBitmap(loadedImage);
								Log.v("song",
										"-----------onLoadingComplete-------------"
												+ loadedImage);
							}

							public void onLoadingCancelled() {
							}

						});
				break;
			}
		}
	};

}
