/*
 * Collects a user name and password, posts them through a LoginTask and handles the reply the task
 * sends to myHandler, keyed by msg.arg1. On success the reply's user record and photo-studio
 * record go into UserDB and PhotoStudioDB. The user id is saved in default shared preferences
 * under SAVE_PERSON_UID and registered as a JPush alias, and the activity finishes with result
 * 101. A failed login shows the server's message or a connection-error or timeout string. Only one
 * task runs at a time: each handled reply, and onDestroy, cancels it and clears the field through
 * unLoginTask.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dy.common.CS;
import com.dy.db.PhotoStudioDB;
import com.dy.db.UserDB;
import com.dy.task.LoginTask;

import java.util.Set;

import org.json.JSONObject;

public class Login extends Activity implements TagAliasCallback
{
	/**
	 * Non-null while a request is pending. onLogin only starts a new task when this is null, so
	 * repeated taps on the login button don't send duplicate requests.
	 */
	private LoginTask loginTask;
	private EditText loginName, loginPassword;
	private String SERVERURL, WID;
	/**
	 * The handler only acts on messages whose arg1 equals one of these three codes. Any other
	 * value falls to the default branch and is ignored.
	 */
	final int GETJSON = 3005;
	final int ERRORINCONNECT = 3013;
	final int TIMEOUTCONNECT = 3014;

	private UserDB userDb;

	private PhotoStudioDB photosDb;

	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.arg1)
			{
			case GETJSON:
				Log.v("song", "----Login---succeed--------!");
				String isSucceed = "";
				String uData = "";
				String pData = "";
				unLoginTask();
				try
				{
					JSONObject mJsonObject = (JSONObject) msg.obj;
					Log.v("song", "message=" + msg.obj);
					// The reply uses keys "1", "2" and "3". "1" is a success flag. "2" holds the
					// user JSON as text, or the message to show on failure. "3" holds the studio
					// JSON and is read only when the flag is "1".
					isSucceed = mJsonObject.getString("1");
					uData = mJsonObject.getString("2");
					if (isSucceed.equals("1"))
					{
						pData = mJsonObject.getString("3");
					}
				}
				catch (Exception e)
				{
					// Any parse problem, such as a missing key or an obj that is not a JSONObject,
					// is treated as a failed login with an empty message.
					isSucceed = "0";
					uData = "";
				}
				// 判断用户名和密码是否验证成功
				if (isSucceed.equals("1"))
				{
					CS.refresh_photo = true;
					if (userDb == null)
					{
						userDb = new UserDB();
					}
					userDb.openDB(Login.this);

					if (photosDb == null)
					{
						// The studio table is built with the WID taken from resources in onCreate.
						photosDb = new PhotoStudioDB(WID);
					}
					photosDb.openDB(Login.this);
					Toast.makeText(Login.this, getString(R.string.login_succeed), Toast.LENGTH_SHORT).show();

					/**
					 * 保存user数据
					 */
					try
					{

						JSONObject jsonObject = new JSONObject(uData);

						// Removing any row for this uid before inserting means logging in as the
						// same user again replaces that user's row rather than adding a second
						// one.
						userDb.deletedata_item(jsonObject.getString("wedding_uid"));

						userDb.insertData(jsonObject.getString("wedding_uid"), jsonObject.getString("wedding_uname"),
								jsonObject.getString("weeding_img"), jsonObject.getString("wedding_phone"),
								jsonObject.getString("wedding_qqLogin"), jsonObject.getString("wedding_sinaLogin"));
						userDb.closeDB();
						Log.v("song", "USER_UID=" + jsonObject.getString("wedding_uid"));
						Log.v("song", "USER_NAME=" + jsonObject.getString("wedding_uname"));
						Log.v("song", "USER_IMG=" + jsonObject.getString("weeding_img"));
						Log.v("song", "USER_PHONE=" + jsonObject.getString("wedding_phone"));
						Log.v("song", "USER_QQlOGIN=" + jsonObject.getString("wedding_qqLogin"));
						Log.v("song", "USER_SINAlOGIN=" + jsonObject.getString("wedding_sinaLogin"));

						// 保存到SharedPreferences
						PreferenceManager.getDefaultSharedPreferences(Login.this).edit()
								.putString("SAVE_PERSON_UID", jsonObject.getString("wedding_uid")).commit();

						// 设置别名
						String alias = jsonObject.getString("wedding_uid");
						// The alias is only set for a non-empty uid. JPush reports the outcome to
						// gotResult below.
						if (!alias.equals("") && alias != null)
						{
							JPushInterface.setAliasAndTags(Login.this, alias, null, Login.this);
						}

						/**
						 * 保存影楼数据
						 */
						jsonObject = new JSONObject(pData);

						// Unlike the user delete above, this delete is called without a key, just
						// before the single studio insert.
						photosDb.deletedata_item();
						photosDb.insertData(jsonObject.getString("wedding_phone"), jsonObject.getString("wedding_rname"),
								jsonObject.getString("wedding_address"), jsonObject.getString("wedding_Coordinates"),
								jsonObject.getString("wedding_version"), jsonObject.getString("wedding_downUrl"),
								jsonObject.getString("wedding_weddingUrl"));
						photosDb.closeDB();

						Log.v("song", "PHOTO_PHONE=" + jsonObject.getString("wedding_phone"));
						Log.v("song", "PHOTO_NAME=" + jsonObject.getString("wedding_rname"));
						Log.v("song", "PHOTO_Address=" + jsonObject.getString("wedding_address"));
						Log.v("song", "PHOTO_Coordinates=" + jsonObject.getString("wedding_Coordinates"));
						Log.v("song", "PHOTO_version=" + jsonObject.getString("wedding_version"));
						Log.v("song", "PHOTO_downUrl=" + jsonObject.getString("wedding_downUrl"));
						Log.v("song", "PHOTO_WEDDINGURL=" + jsonObject.getString("wedding_weddingUrl"));

					}
					catch (Exception e)
					{
						// Rows written before the failure stay written. Both databases are closed
						// here because the closeDB calls inside the try may not have run.
						// setResult(101) and finish below still run, so the login counts as done.
						e.printStackTrace();
						Log.v("song", e.getMessage());
						userDb.closeDB();
						photosDb.closeDB();
					}
					// Caller receives 101 as the result code after a successful login.
					Login.this.setResult(101);
					finish();

				}
				else
				{
					// Here uData is the server's text, or "" if the reply could not be parsed.
					Toast.makeText(Login.this, uData, Toast.LENGTH_SHORT).show();
				}
				break;
			case ERRORINCONNECT:
				Toast.makeText(Login.this, getString(R.string.connectinerror), Toast.LENGTH_SHORT).show();
				// The connection flags in CS are reset on an error, the same way as on a timeout
				// below.
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unLoginTask();
				break;
			case TIMEOUTCONNECT:
				Toast.makeText(Login.this, getString(R.string.connecttimeout), Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unLoginTask();
				break;
			default:
				break;
			}
		}
	};

	private void unLoginTask()
	{
		if (loginTask != null)
		{
			loginTask.cancel(true);
			// Clearing the field lets the next tap on login start a fresh task.
			loginTask = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		loginName = (EditText) findViewById(R.id.login_name);
		loginPassword = (EditText) findViewById(R.id.login_password);
		SERVERURL = getResources().getString(R.string.app_url);
		WID = getResources().getString(R.string.app_building_wedding_id);

	}

	public void onLogin(View v)
	{
		CS.hideKeyboard(v);
		String name = loginName.getText().toString().trim();
		String password = loginPassword.getText().toString().trim();
		if (name == null || name.equals(""))
		{
			Toast.makeText(this, getResources().getString(R.string.login_name_null), Toast.LENGTH_SHORT).show();
			return;
		}
		if (password == null || password.equals(""))
		{
			Toast.makeText(this, getResources().getString(R.string.login_password_null), Toast.LENGTH_SHORT).show();
			return;
		}
		if (loginTask == null)
		{
			// Uri.encode keeps reserved characters from breaking the form body. For example, a
			// password "a&b" is sent as "a%26b" instead of being split at the "&".
			loginTask = new LoginTask(this, myHandler, "usersName=" + Uri.encode(name) + "&usersPass=" + Uri.encode(password));
			// The studio id travels as the wid query parameter, while the credentials go in the
			// task's body string.
			loginTask.execute(SERVERURL + "AppApi/login.php?wid=" + WID);
		}
	}

	public void onForgetPassword(View v)
	{
		Intent intent = new Intent(this, ForgetPasswordActivity.class);
		startActivity(intent);
	}

	public void onBack(View v)
	{
		finish();
	}

	/**
	 * Callback for setAliasAndTags. The result of the alias registration is not acted on.
	 */
	@Override
	public void gotResult(int arg0, String arg1, Set<String> arg2)
	{

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops any pending request when the screen goes away.
		unLoginTask();
	}
}
