/*
 * Lets the signed-in user bind a mobile number by checking its format, requesting an SMS code
 * through GetCodeTask, then submitting number and code through BangDing_phoneTask. Both tasks
 * report back through myHandler, which picks its branch from msg.arg1. A successful code request
 * sets isget and starts a Timer that posts a tick each second to the same handler, driving a
 * 60-second countdown on the code button. Leaving returns result code 101 with the trimmed number
 * and an isYanzheng flag, which is "1" only after the server confirms the binding.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.common.CS;
import com.dy.db.UserDB;
import com.dy.task.BangDing_phoneTask;
import com.dy.task.GetCodeTask;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机绑定界面
 */
public class PhoneBangDing extends Activity{
	private TextView title;
	private EditText phoneNumber;//手机号
	private EditText yanzhengcode;//验证码
	private TextView yanzheng;//获取验证码
	
	/**
	 * Codes compared with msg.arg1 in myHandler: GETJSON is the bind reply, and the others belong
	 * to the code request and the countdown.
	 */
	private final int GETJSON=1000;
	private final int GETJSON_GETCODE=1001;//获取验证码的连接结果处理
	private final int CONNECTINERROR_GETCODE=900;
	private final int CONNECTTIMEOUT_GETCODE=901;
	private final int CHANGEMESSAGE=1002;//倒计时刷新
	
	private String SERVERURL;
	private String WID;
	private String UID;//人id
	private GetCodeTask getCodeTask;
	private BangDing_phoneTask bd_ptask;
	private Timer timer;//获取验证码成功后，开启倒计时
	/**
	 * Seconds left in the countdown: set to 60 when a code is sent and lowered once per tick until
	 * it rests at 0.
	 */
	private int time=0;//倒计时的总时间
	/**
	 * Set to 1 once a code is sent, so onGetCode ignores clicks until the countdown sets it back
	 * to 0.
	 */
	private int isget=0;//是否获取到验证码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebangding);
		
		SERVERURL=getResources().getString(R.string.app_url);
		WID=getResources().getString(R.string.app_building_wedding_id);
		// UID is read from saved values under SAVE_PERSON_UID, with an empty string as the
		// default.
		UID=CS.getSaveString(this, "SAVE_PERSON_UID", "");
		
		title=(TextView) findViewById(R.id.textView1);
    	title.setText(getIntent().getStringExtra("title"));
    	
    	phoneNumber=(EditText) findViewById(R.id.phonenumber);
    	phoneNumber.setHint(getIntent().getStringExtra("hint"));
    	
    	yanzhengcode=(EditText) findViewById(R.id.yanzhengcode);
    	yanzheng=(TextView) findViewById(R.id.textView3);
	}
	
	/**
	 * Cancels and clears both tasks, so the null checks in onGetCode and onBangDing allow a fresh
	 * request after each reply.
	 */
	private void unTask_code(){
		if(getCodeTask!=null){
			getCodeTask.cancel(true);
			getCodeTask=null;
		}
		if(bd_ptask!=null){
			bd_ptask.cancel(true);
			bd_ptask=null;
		}
	}
	
	public void onBack(View v){
		Intent intent=new Intent();
	    intent.putExtra("phone",phoneNumber.getText().toString().trim());
	    intent.putExtra("isYanzheng","0");
	    setResult(101,intent);
		finish();
	}
	
	/**
	 * A request starts only if no countdown is active, the number is non-empty and passes
	 * isMobileNO, and no code task is already in flight.
	 */
	public void onGetCode(View v){
		if(isget!=1){
		String phone_str=phoneNumber.getText().toString().trim();
		if(phone_str.equals("")){
			Toast.makeText(this, getResources().getString(R.string.register_phone_null), Toast.LENGTH_SHORT).show();
		}else{
			if(!isMobileNO(phone_str)){
				Toast.makeText(this, getResources().getString(R.string.register_phone_error), Toast.LENGTH_SHORT).show();
			}else{
				if(getCodeTask==null){
					getCodeTask=new GetCodeTask(this,myHandler,"phone="+phone_str+"&wid="+WID);
					getCodeTask.execute(SERVERURL+"newapi/yanzhengregister.php?");
					Log.v("song", SERVERURL+"newapi/yanzheng.php?");
					Log.v("song", "phone="+phone_str+"&wid="+WID);
				}
			}
		}
		}
	}
	
	/**
	 * 绑定手机号
	 */
	public void onBangDing(View v){
		CS.hideKeyboard(v);
		String phone_str=phoneNumber.getText().toString().trim();
		String yanzheng_str=yanzhengcode.getText().toString().trim();
		
		if(phone_str.equals("")){
			Toast.makeText(this, getResources().getString(R.string.register_phone_null), Toast.LENGTH_SHORT).show();
		}else{
			if(!isMobileNO(phone_str)){
				Toast.makeText(this, getResources().getString(R.string.register_phone_error), Toast.LENGTH_SHORT).show();
			}else if(yanzheng_str.equals("")){
				Toast.makeText(this, getResources().getString(R.string.codeinerror), Toast.LENGTH_SHORT).show();
			}else{
				if(bd_ptask==null){
					// Sends the number as id with type=3, and the code URL-encoded as rand.
					bd_ptask=new BangDing_phoneTask(this,myHandler,"uid="+UID+"&wid="+WID+"&id="+phone_str+"&type=3&rand="+Uri.encode(yanzheng_str));
					bd_ptask.execute(SERVERURL+"newapi/userBound.php?");
					Log.v("song", "uid="+UID+"&wid="+WID+"&id="+phone_str+"&type=3");
					Log.v("song", SERVERURL+"newapi/userBound.php?");
				}
			}
		}
	}
	
	
	
	/**
	 * 判断手机格式是否正确
	 */
	 private boolean isMobileNO(String mobiles) {
		        // Accepts exactly eleven digits beginning with 13, 14, 17 or 18 plus any digit, or
		        // 15 plus any digit but 4, so 15912345678 matches and 15412345678 does not.
		        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		        Matcher m = p.matcher(mobiles);

		        return m.matches();
		 }



	 /**
	  * 返回键
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result as onBack, with isYanzheng "0".
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent();
		    intent.putExtra("phone",phoneNumber.getText().toString().trim());
		    intent.putExtra("isYanzheng","0");
		    setResult(101,intent);
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the tasks and the timer here stops further ticks and requests once the screen
		// is gone.
		unTask_code();
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
	 

	private Handler myHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.arg1){
				case GETJSON:
					try{
						JSONObject mJsonObject=(JSONObject) msg.obj;
						Log.v("song", "message="+msg.obj);
						String message=mJsonObject.getString("message");
						// "1" means the number is bound: it is stored in the local user table for
						// UID and the screen closes with isYanzheng "1". "2" shows a generic
						// failure, "3" shows the server's error text, and any other value only
						// ends the task.
						if(message.equals("1")){
							Toast.makeText(PhoneBangDing.this, getString(R.string.bangdsucess), Toast.LENGTH_SHORT).show();
							if(userDb==null)
								userDb=new UserDB();
							userDb.openDB(PhoneBangDing.this);
		    				userDb.updateDB_phone(UID, phoneNumber.getText().toString().trim());
		    				userDb.closeDB();
		    				Intent intent=new Intent();
		    			    intent.putExtra("phone",phoneNumber.getText().toString().trim());
		    			    intent.putExtra("isYanzheng","1");
		    			    setResult(101,intent);
		    				finish();
						}else if(message.equals("2")){
							Toast.makeText(PhoneBangDing.this, getString(R.string.bangdfailed), Toast.LENGTH_SHORT).show();
						}else if(message.equals("3")){
							String error=mJsonObject.getString("error");
							Toast.makeText(PhoneBangDing.this,error, Toast.LENGTH_SHORT).show();
						}
					}catch(Exception e){
						Log.v("song", e.getMessage());
					}
					unTask_code();
					break;
				case CONNECTINERROR_GETCODE:
					Toast.makeText(PhoneBangDing.this, getString(R.string.connectinerror), Toast.LENGTH_SHORT).show();
					// Both failure branches reset the shared CS network flags and drop the tasks
					// so the user can try again.
					CS.isconnecttimeout=false;
					CS.canConnectNetWork=false;
					unTask_code();
					break;
				case CONNECTTIMEOUT_GETCODE:
					Toast.makeText(PhoneBangDing.this, getString(R.string.connecttimeout), Toast.LENGTH_SHORT).show();//连接超时
					CS.isconnecttimeout=false;
					CS.canConnectNetWork=false;
					unTask_code();
					break;
				case GETJSON_GETCODE:
					JSONObject mJsonObject;
					try{
						// This reply is parsed from the string form of msg.obj. A states value of
						// "0" shows the server's message and leaves isget at 0, so the user can
						// ask again.
						mJsonObject=new JSONObject(String.valueOf(msg.obj));
						String states=mJsonObject.getString("states");
						if(states.equals("0")){
							Toast.makeText(PhoneBangDing.this, mJsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}else{
							isget=1;
							Toast.makeText(PhoneBangDing.this, getResources().getString(R.string.sendcode_success), Toast.LENGTH_SHORT).show();
							time=60;
							// Any earlier timer is cancelled first so that only one countdown
							// posts ticks. The new timer fires at once and then every 1000 ms.
							if(timer!=null)
								timer.cancel();
							timer=new Timer();
							timer.schedule(new TimerTask(){

								@Override
								public void run() {
									Message ms=new Message();
									ms.arg1=CHANGEMESSAGE;
									myHandler.sendMessage(ms);
								}
								
							}, 0, 1000);
						}
					}catch(JSONException e){
						Toast.makeText(PhoneBangDing.this, getString(R.string.connectinerror), Toast.LENGTH_SHORT).show();
					}catch(Exception e){
						
					}
					unTask_code();
					break;
				case CHANGEMESSAGE:
					// Each tick shows time and then lowers it. Starting from 60, the button reads
					// 60 down to 1 over sixty ticks, and the sixty-first tick, at 0, restores the
					// label and clears isget.
					if(time==0){
						yanzheng.setText(getResources().getString(R.string.yanzheng));
						isget=0;
					}else
					yanzheng.setText(time+"");
					if(time>0)
					time--;
					Log.v("song", "time="+time);
					break;
				}
			}
		};
	/**
	 * Created on the first successful binding, then opened and closed around each update.
	 */
	private UserDB userDb;
}
