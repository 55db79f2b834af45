/*
 * Collects a phone number, a verification code and a new password, and runs two network tasks that
 * both report back through one Handler. onGetCode checks the number and starts a GetCodeTask. A
 * successful code reply stores the UID, sets isget and starts a one-second Timer whose
 * CHANGEMESSAGE ticks count the code button down from 60. onSubmit checks all three fields and
 * starts a ForgetPasswordTask carrying that UID; its reply is shown as a toast and closes the
 * screen when states is "1". Each task field stays set until its reply or error arrives, so repeat
 * taps start nothing in the meantime.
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
import com.dy.task.ForgetPasswordTask;
import com.dy.task.GetCodeTask;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity{

	private EditText phone,yanzhengma,password;
	private TextView yanzheng;
	
	
	/**
	 * Values of Message.arg1 that the Handler switches on: GETJSON is the submit reply,
	 * GETJSON_GETCODE the code reply, CHANGEMESSAGE a countdown tick, and the two _GETCODE values
	 * are failures of the code task.
	 */
	private final int GETJSON=1000,GETJSON_GETCODE=1001,
			CONNECTINERROR_GETCODE = 900,CONNECTTIMEOUT_GETCODE = 901,
			CHANGEMESSAGE = 1002;
	/**
	 * Filled only from the uid field of a successful code reply and sent unchanged by onSubmit, so
	 * it stays null until that reply arrives.
	 */
	private String UID;//用户id
	private String WID;
	private String SERVERURL;
	private GetCodeTask getCodeTask;
	private ForgetPasswordTask task;
	private Timer timer;
	/**
	 * Seconds left on the code countdown: set to 60 on a successful code reply and lowered by one
	 * per tick, never below 0.
	 */
	private int time=0;
	/**
	 * While 1, onGetCode returns at once; the tick that finds time at 0 sets it back to 0.
	 */
	private int isget=0;//是否点了获取验证码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword);
		
		WID = this.getResources().getString(R.string.app_building_wedding_id);
		SERVERURL = getResources().getString(R.string.app_url);
		phone = (EditText)findViewById(R.id.phonenumber);
		yanzhengma = (EditText)findViewById(R.id.yanzhengcode);
		password = (EditText)findViewById(R.id.register_passwrod);
		yanzheng = (TextView)findViewById(R.id.textView3);
		
		// The code reply calls timer.cancel() before replacing it, so a Timer must exist from the
		// start.
		if(timer==null)
			timer = new Timer();
	}
	
	/**
	 * 判断是否有汉字
	 */
	private boolean isContainChinese(String content) {

        int length = content.length();

        for (int i = 0; i < length; i++) {
            String temp = content.substring(i, i + 1);
            if (temp.matches("[\u4e00-\u9fa5]+")) {
                return true;
            }
        }

        return false;

    }
	public void onBack(View v){
		CS.hideKeyboard(v);
		this.finish();
	}
	/**
	 * 获取验证码
	 */
	public void onGetCode(View v){
		CS.hideKeyboard(v);
		// Blocks new requests while a sent code is still counting down.
		if(isget==1)return;
		
		String phone_str = phone.getText().toString().trim();
		if (phone_str.equals("")) {
			Toast.makeText(this, this.getResources().getString(R.string.register_phone_null), Toast.LENGTH_SHORT).show();
			return;
		} else if (!isMobileNO(phone_str)) {
			Toast.makeText(this, this.getResources().getString(R.string.register_phone_error), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// getCodeTask is cleared only by the reply or error cases, so a second tap during a
		// running request does nothing.
		if(getCodeTask==null){
			getCodeTask = new GetCodeTask(ForgetPasswordActivity.this, 
					myHandler, "phone=" + phone_str+"&wid="+WID);
			getCodeTask.execute(SERVERURL+"newapi/yanzheng.php?");
			Log.v("song", SERVERURL+"newapi/yanzheng.php?");
			Log.v("song", "phone=" + phone_str+"&wid="+WID);

		}
		
	}
	/**
	 * 提交
	 */
	public void onSubmit(View v){
		Log.v("song", "---注册---");
		CS.hideKeyboard(v);
		String phone_str = phone.getText().toString().trim();
		String yanzheng_str = yanzhengma.getText().toString().trim();
		String password_str = password.getText().toString().trim();

		if (phone_str.equals("")) {
			Toast.makeText(this, this.getResources().getString(R.string.register_phone_null), Toast.LENGTH_SHORT).show();
			return;
		} else if (!isMobileNO(phone_str)) {
			Toast.makeText(this, this.getResources().getString(R.string.register_phone_error), Toast.LENGTH_SHORT).show();
			return;
		}else if(yanzheng_str.equals("")){
			Toast.makeText(this, this.getResources().getString(R.string.codeinerror), Toast.LENGTH_SHORT).show();
			return;
		}else if(password_str.equals("")){
			Toast.makeText(this, this.getResources().getString(R.string.registre_password_null), Toast.LENGTH_SHORT).show();
			return;
		}else if(isContainChinese(password_str)){
			Toast.makeText(this, this.getResources().getString(R.string.password_no_chinese), Toast.LENGTH_SHORT).show();
			return;
		}else if(password_str.length()<6||password_str.length()>32){
			Toast.makeText(this, this.getResources().getString(R.string.registre_password_length), Toast.LENGTH_SHORT).show();
			return;
		}
		

		
		
		// task is cleared only by the reply or error cases, so repeat taps during a request start
		// nothing.
		if (task == null) {
			// The code and password go through Uri.encode so characters such as & or = cannot
			// split the query; uid and wid are appended as they are.
			task = new ForgetPasswordTask(ForgetPasswordActivity.this, 
					myHandler, "uid="+UID+"&wid="+WID+"&rand="+Uri.encode(yanzheng_str)+"&pass="+Uri.encode(password_str));
			Log.v("song", "&uid="+UID+
					"&wid="+WID+
					"&rand="+yanzheng_str);
			task.execute(SERVERURL+"newapi/findPass.php?");
			Log.v("song", SERVERURL+"newapi/findPass.php?");
		}
		
		
		
		
		
	}
	/**
	 *验证手机号 
	 */
	private boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits starting 13x, 14x, 15x, 17x or 18x: "13812345678" matches,
		// while "15412345678" fails because [^4,\\D] excludes 4 as the third digit.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels both tasks and the timer so no further ticks are scheduled after the screen is
		// gone.
		unTask();
		unTask_code();
		
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}
	
	private void unTask(){
		if(task!=null){
			task.cancel(true);
			task = null;
		}
	}
	private void unTask_code(){
		if(getCodeTask!=null){
			getCodeTask.cancel(true);
			getCodeTask = null;
		}
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages are told apart by arg1, not by what.
			switch (msg.arg1) {
			case GETJSON:
				unTask();
				// If obj is not a JSONObject or lacks a field, the exception is swallowed and the
				// defaults remain: an empty toast, and the screen stays open because "0" is not
				// "1".
				String id = "0", message = "";
				Log.v("song", "---register---OK!");
				try {
					JSONObject mJsonObject = (JSONObject) msg.obj;
					id = mJsonObject.getString("states");
					message = mJsonObject.getString("message");
				} catch (Exception e) {
				}
				Log.v("song", "" + id);
				Log.v("song", "" + message);
				Toast.makeText(ForgetPasswordActivity.this, message,Toast.LENGTH_SHORT).show();
				// Only states "1" closes the screen; any other value leaves the form for another
				// try.
				if(id.equals("1"))//成功
					ForgetPasswordActivity.this.finish();
				break;
			case GETJSON_GETCODE:
				try{
					// The code reply is parsed from the text of msg.obj, whereas the submit reply
					// is cast directly; any states other than "0" counts as success.
					JSONObject obj = new JSONObject(String.valueOf(msg.obj));
					if(obj.getString("states").equals("0")){//失败
						Toast.makeText(ForgetPasswordActivity.this, obj.getString("message"),Toast.LENGTH_SHORT).show();
					}else{//成功
						isget = 1;
						Toast.makeText(ForgetPasswordActivity.this, 
								ForgetPasswordActivity.this.getResources().getString(R.string.sendcode_success),Toast.LENGTH_SHORT).show();
						
						UID = obj.getString("uid");
						Log.v("song", "UID="+UID);
						time=60;
						// A cancelled Timer cannot schedule again, so a fresh one is made. It
						// fires at once and then every 1000 ms on its own thread, posting to
						// myHandler so the text changes on the main thread.
						timer.cancel();
						timer = new Timer();
						timer.schedule(new TimerTask(){
							@Override
							public void run() {
								Message ms = new Message();
								ms.arg1=CHANGEMESSAGE;
								myHandler.sendMessage(ms);
							}
						}, 0, 1000);
						
					}
				}catch(JSONException e){
					Log.v("song", e.getMessage());
				}catch(Exception e){
					Log.v("song", e.getMessage());

				}
				// Runs after success, failure and parse errors alike, so the next tap can create a
				// new task.
				unTask_code();
				break;
			case CHANGEMESSAGE:
				// Trace: the first tick shows "60" and lowers time to 59; about 60 seconds later a
				// tick finds 0, restores the label and clears isget. time stays 0 afterwards, so
				// later ticks keep showing the label.
				if(time==0){
					yanzheng.setText(ForgetPasswordActivity.this.getResources().getString(R.string.yanzheng));
					isget = 0;
				}else{
					yanzheng.setText(""+time);
				}
				if(time>0)
				time--;
				Log.v("song", "time="+time);
				
				break;
			// The submit task's error cases reset both CS flags and drop task, so the next submit
			// creates a new request.
			case 101://连接错误
				Toast.makeText(ForgetPasswordActivity.this, 
						ForgetPasswordActivity.this.getString(R.string.connectinerror), Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;

			case 102://连接超时
				Toast.makeText(ForgetPasswordActivity.this, 
						ForgetPasswordActivity.this.getString(R.string.connecttimeout), Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask();
				break;
			// The code task's failures drop getCodeTask but leave isget at 0, so another tap may
			// request again.
			case CONNECTINERROR_GETCODE:
				Toast.makeText(ForgetPasswordActivity.this, 
						ForgetPasswordActivity.this.getString(R.string.connectinerror), Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask_code();
				break;

			case CONNECTTIMEOUT_GETCODE:
				Toast.makeText(ForgetPasswordActivity.this, 
						ForgetPasswordActivity.this.getString(R.string.connecttimeout), Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unTask_code();
				break;
				
			}
		}
	};
}
