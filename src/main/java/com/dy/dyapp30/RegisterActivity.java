/*
 * Registers a user by phone number: onGetCode validates the number and starts a GetCodeTask to
 * request a verification code, and onRegister validates the phone, code and password before
 * starting a RegisterTask. Both tasks report back through myHandler, which dispatches on msg.arg1,
 * clears the finished task and shows the result. A successful code request sets isget and starts a
 * one-second Timer whose ticks drive the countdown shown in yanzheng. onDestroy cancels both tasks
 * and the timer.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.common.CS;
import com.dy.task.GetCodeTask;
import com.dy.task.RegisterTask;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	private EditText phone;// 手机号码输入框
	private EditText yanzhengma;// 验证码输入框
	private EditText password;// 密码输入框

	/**
	 * Drives the resend countdown; it is replaced with a fresh Timer each time a code is sent and
	 * cancelled in onDestroy.
	 */
	private Timer timer;

	private TextView yanzheng;// 获取验证码按钮文字/倒计时

	private GetCodeTask getCodeTask;
	private RegisterTask registerTask;

	private String WID = "";

	private String SERVERURL = "";

	// 1.获取JSON成功 2.获取JSON_GETCODE成功 3.连接网络出错 4.连接网络超时
	private final int GETJSON = 1000, GETJSON_GETCODE = 1001,
			CONNECTINERROR_GETCODE = 900, CONNECTTIMEOUT_GETCODE = 901,
			CHANGEMESSAGE = 1002;

	/**
	 * Seconds left in the countdown: set to 60 when a code is sent and lowered by one per
	 * CHANGEMESSAGE tick, stopping at 0.
	 */
	private int time = 0;

	private int isget = 0;// 是否可以获取验证码 0.可以 1.不可以

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.register);

		// 婚礼ID
		WID = getResources().getString(R.string.app_building_wedding_id);

		// 服务器地址
		SERVERURL = getResources().getString(R.string.app_url);

		phone = (EditText) findViewById(R.id.phonenumber);
		yanzhengma = (EditText) findViewById(R.id.yanzhengcode);
		password = (EditText) findViewById(R.id.register_passwrod);
		yanzheng = (TextView) findViewById(R.id.textView3);

		if (timer == null)
			timer = new Timer();
	}

	// 获取验证码
	public void onGetCode(View v) {
		// isget is 1 while a countdown runs, so taps are ignored until the tick that finds time at
		// 0 resets it.
		if (isget == 1)
			return;
		String phone_str = phone.getText().toString().trim();// 手机号码
		if (phone_str.equals(""))
			Toast.makeText(this,
					getResources().getString(R.string.register_phone_null),
					Toast.LENGTH_SHORT).show();
		else {
			if (!isMobileNO(phone_str)) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.register_phone_error),
						Toast.LENGTH_SHORT).show();
			} else if (getCodeTask == null) {
				// The null check stops a second request from starting while one is pending;
				// unTask_code clears the field once the handler receives any outcome for it.
				getCodeTask = new GetCodeTask(this, myHandler, "phone="
						+ phone_str + "&wid=" + WID);
				getCodeTask.execute(SERVERURL + "newapi/yanzhengregister.php?");
				Log.v("song", SERVERURL + "newapi/yanzheng.php?");
				Log.v("song", "phone=" + phone_str + "&wid=" + WID);
			}

		}
	}

	// 注册
	public void onRegister(View v) {
		Log.v("song", "---注册---");
		CS.hideKeyboard(v);
		String phone_str = phone.getText().toString().trim();// 手机号码
		String yanzheng_str = yanzhengma.getText().toString().trim();// 验证码
		String password_str = password.getText().toString().trim();// 密码
		if (phone_str.equals("")) {
			Toast.makeText(this,
					getResources().getString(R.string.register_phone_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isMobileNO(phone_str)) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.register_phone_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (yanzheng_str.equals("")) {
			Toast.makeText(this,
					getResources().getString(R.string.codeinerror),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The password rules are checked in order (empty, then Chinese characters, then length)
		// and only the first failure is shown; a length of 6 to 32 characters inclusive passes.
		if (password_str.equals("")) {
			Toast.makeText(
					this,
					getResources()
							.getString(R.string.registre_password_null),
					Toast.LENGTH_SHORT).show();
		} else if (isContainChinese(password_str)) {
			Toast.makeText(this,
					getResources().getString(R.string.password_no_chinese),
					Toast.LENGTH_SHORT).show();
		} else if (password_str.length() < 6 || password_str.length() > 32) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.registre_password_length),
					Toast.LENGTH_SHORT).show();
		} else {// 注册
			// Password and code go through Uri.encode so that characters such as '&' or '=' cannot
			// split the query string; the phone is sent as is because isMobileNO already limited
			// it to 11 digits.
			registerTask = new RegisterTask(this, myHandler, "&wid=" + WID
					+ "&usersPass=" + Uri.encode(password_str) + "&phone=" + phone_str
					+ "&rand=" + Uri.encode(yanzheng_str));
			registerTask.execute(SERVERURL + "newapi/register.php?");
		}
	}

	/**
	 * 验证手机格式
	 */
	private boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits beginning with 13, 14, 15, 17 or 18, where 154 is excluded.
		// For example, 13812345678 matches as 138 plus eight digits, while 15412345678 and
		// 1381234567 do not.
		String telRegex = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * Created with the activity on the main thread, so the results of both tasks and the timer
	 * ticks are all handled here, where the views may be changed.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dispatches on arg1: 1000, 101 and 102 belong to the register task, 1001, 900 and 901
			// to the code request, and 1002 is the countdown tick.
			switch (msg.arg1) {
			case GETJSON:
				unTask();// 注册
				// id stays "0" if msg.obj lacks key "1" or is not a JSONObject, so the screen
				// stays open; only a status of "1" closes it.
				String id = "0", message = "";
				Log.v("song", "---register---OK!");
				try {
					JSONObject mJsonObject = (JSONObject) msg.obj;
					id = mJsonObject.getString("1");// 状态
					message = mJsonObject.getString("2");// 说明
				} catch (Exception e) {
				}

				Log.v("song", "" + id);
				Log.v("song", "" + message);
				Toast.makeText(RegisterActivity.this, message,
						Toast.LENGTH_SHORT).show();
				if (id.equals("1")) {
					finish();
				}
				break;
			case GETJSON_GETCODE:
				unTask_code();

				try {
					// The code reply is parsed from the string form of msg.obj; a "states" of "0"
					// means the send failed, and the server's "message" is shown.
					JSONObject obj = new JSONObject(String.valueOf(msg.obj));
					if (obj.getString("states").equals("0")) {
						Toast.makeText(RegisterActivity.this,
								obj.getString("message"), Toast.LENGTH_SHORT)
								.show();
					} else {
						isget = 1;
						Toast.makeText(
								RegisterActivity.this,
								getResources().getString(
										R.string.sendcode_success),
								Toast.LENGTH_SHORT).show();
						time = 60;
						// Cancelling and replacing the timer keeps a repeated send from running
						// two countdowns at once.
						timer.cancel();
						timer = new Timer();
						// The task runs on the timer's own thread, so it posts CHANGEMESSAGE to
						// the handler instead of touching the view; it fires at once and then
						// every 1000 ms.
						timer.schedule(new TimerTask() {
									  @Override
									  public void run() {
										  Message ms = new Message();
										  ms.arg1 = CHANGEMESSAGE;
										  myHandler.sendMessage(ms);
									  }
								  }, 0,
								1000);
					}

				} catch (JSONException e) {
					Log.v("song", e.getMessage());
				} catch (Exception e) {
					Log.v("song", e.getMessage());
				}
				unTask_code();
				break;
			case CONNECTINERROR_GETCODE:
				Toast.makeText(RegisterActivity.this,
						getString(R.string.connectinerror), Toast.LENGTH_SHORT)
						.show();
				// Resets the shared connection flags in CS after the failed request.
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask_code();
				break;
			case CONNECTTIMEOUT_GETCODE:
				Toast.makeText(RegisterActivity.this,
						getString(R.string.connecttimeout), Toast.LENGTH_SHORT)
						.show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask_code();
				break;
			case 101:// 连接网络出错
				unTask();
				Toast.makeText(RegisterActivity.this,
						getString(R.string.connectinerror), Toast.LENGTH_SHORT)
						.show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				break;
			case 102:// 连接网络超时
				unTask();
				Toast.makeText(RegisterActivity.this,
						getString(R.string.connecttimeout), Toast.LENGTH_SHORT)
						.show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				break;
			case CHANGEMESSAGE:
				// Starting from 60, successive ticks show 60, 59 and so on down to 1. The tick
				// that finds time at 0 restores the original label and re-enables onGetCode, and
				// later ticks keep reapplying that label until the timer is cancelled.
				if (time == 0) {
					yanzheng.setText(getResources().getString(R.string.yanzheng));
					isget = 0;
				} else {
					yanzheng.setText(time + "");
				}
				if (time > 0) {
					time--;
				}
				Log.v("song", "time=" + time);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 判断是否含有中文
	 */
	private boolean isContainChinese(String content) {
		int length = content.length();
		for (int i = 0; i < length; i++) {
			String strSubString = content.substring(i, i + 1);
			// Each single character is tested against the CJK range U+4E00 to U+9FA5; the first
			// hit returns true, and an empty string returns false.
			if (strSubString.matches("[\u4E00-\u9FA5]+")) {
				return true;
			}
		}
		return false;
	}

	// 返回按钮
	public void onBack(View v) {
		CS.hideKeyboard(v);
		finish();
	}

	/**
	 * Cancels any pending code request and clears the field so onGetCode can start a new one.
	 */
	private void unTask_code() {
		if (getCodeTask != null) {
			getCodeTask.cancel(true);
			getCodeTask = null;
		}
	}

	/**
	 * Same for the registration task, letting onRegister start a fresh one.
	 */
	private void unTask() {
		if (registerTask != null) {
			registerTask.cancel(true);
			registerTask = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume to report this page's session to the Umeng analytics agent.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancels pending tasks and stops the countdown timer when the screen is destroyed.
		super.onDestroy();
		unTask();
		unTask_code();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
