/*
 * Lets the signed-in user bind or unbind QQ, Weibo and phone accounts on the server, and keeps a
 * local UserDB row and the list rows in step. Button actions and network results both arrive as
 * Messages on myHandler, which picks the case by arg1: codes 1000–1005 start a login or an unbind,
 * 3005–3008 carry a server JSON reply, and 3013/3014 report connection failures. QQ and Weibo
 * logins go through their SDK callbacks to a task that calls userBound.php with type 1 or 2, and
 * unbinding calls unbundling.php. Each task field also acts as an in-flight guard, and unLoading
 * cancels and clears all of them, plus the intent guard.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.adapter.BangDingZhangHaoListViewAdapter;
import com.dy.common.CS;
import com.dy.db.UserDB;
import com.dy.qq.Util;
import com.dy.sina.AccessTokenKeeper;
import com.dy.task.BangDingTask;
import com.dy.task.BangDing_sinaTask;
import com.dy.task.UnBangDingTask;
import com.dy.task.UnBangDing_sinaTask;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 	绑定账号
 */
public class BangDingZhangHao extends Activity{
	/**
	 * Non-null while the phone binding screen is open or the activity is finishing. It blocks a
	 * second launch and both back handlers, and unLoading clears it.
	 */
	private Intent intent;
	private UsersAPI mUsersAPI;
    private Oauth2AccessToken mAccessToken;
    private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	/**
	 * Account ids from the last QQ or Weibo login, kept so the reply case can write the id it just
	 * bound into UserDB and isBangding.
	 */
	private String sinaid;
	private String qqid;
	//QQ
	private String mAppid;
	private Tencent mTencent;
	
	/**
	 * Row labels read from the zhanghao and zhanghao_eng string arrays in onCreate and handed to
	 * the adapter.
	 */
	private String[] title,stitle;
	private TextView title_textview;
	private ListView 			listview;
	private BangDingZhangHaoListViewAdapter 		adapter;
	/**
	 * A task field is non-null only while its request runs. The start methods skip when it is set,
	 * so repeated taps send one request.
	 */
	private BangDingTask bd_task;
	private UnBangDingTask unbd_task;
	private BangDing_sinaTask sina_task;
	private UnBangDing_sinaTask unsina_task;
	
	private UserDB userDb;
	/**
	 * UID comes from saved preferences, with an empty string if none is saved; WID and SERVERURL
	 * come from resources. All three go into every request.
	 */
	private String UID,WID,SERVERURL;
	  
	/**
	 * Reply codes matched against msg.arg1 in myHandler, so they must differ from the 1000–1005
	 * button codes below.
	 */
	private final 	int		GETJSON_Login				= 3005;
	private final 	int		ERRORINCONNECT				= 3013;
	private final 	int		TIMEOUTCONNECT				= 3014;
	//解绑
	private final 	int		GETJSON_UNLOGIN				= 3006;
	private final 	int		GETJSON_SINA				= 3007;
	private final 	int		GETJSON_SINAUNLOGIN			= 3008;
	
	//绑定账号头 按钮监听
	private final int QQLOGIN = 1000,QQLOGINOUT=1001;//QQ登陆 QQ离线
	private final int SINALOGIN = 1002,SINALOGINOUT=1003;//新浪登陆 新浪离线
	private final int PHONELOGIN = 1004,PHONELOGINOUT=1005;//手机登陆 手机离线
	/**
	 * Per-row bound state: index 0 is the QQ id, 1 the Weibo id and 2 the phone number, and the
	 * unbind replies set an entry to the empty string. Entries are edited in place and then the
	 * adapter is notified.
	 */
	private String[] isBangding = new String[3];
	/**
	 * Public flags that unLoading resets to 1.
	 */
	public int id_sina = 1,id_qq = 1,id_phone=1;
	/**
	 * Cases are chosen by msg.arg1, not msg.what, so every sender must put its code in arg1. The
	 * adapter and each task are given this handler.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			// Both connection failures clear the CS network flags and release every guard, so the
			// user can try again.
			case ERRORINCONNECT:
				Toast.makeText(BangDingZhangHao.this, getString(R.string.connectinerror), Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unLoading();
				break;
			case TIMEOUTCONNECT:
				Toast.makeText(BangDingZhangHao.this, getString(R.string.connecttimeout), Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout = false;
				CS.canConnectNetWork = false;
				unLoading();
				break;
			// QQ bind reply. A message of "1" writes qqid through updateDB_isqq and into
			// isBangding[0], and "2" shows a failure toast. "3" means already bound and shows the
			// server's "error" text as it is.
			case GETJSON_Login:
				Log.v("song", "-------------GETJSON_Login--------------");
				try {
				JSONObject mJsonObject = (JSONObject) msg.obj;
				Log.v("song", "message="+msg.obj);
				String message = mJsonObject.getString("message");
				
				if(message.equals("1")){//绑定成功
		        	Toast.makeText(BangDingZhangHao.this, (getString(R.string.bangdsucess)), Toast.LENGTH_SHORT).show();
		        	// The database is opened and closed around this single update rather than held
		        	// open.
		        	if (userDb == null) userDb = new UserDB();
			    	userDb.openDB(BangDingZhangHao.this);
			    	userDb.updateDB_isqq(UID, qqid);
			    	userDb.closeDB();
			    	isBangding[0] = qqid;
					if(adapter!=null)adapter.notifyDataSetChanged();
				}else if(message.equals("2")){//绑定失败
		        	Toast.makeText(BangDingZhangHao.this, (getString(R.string.bangdfailed)), Toast.LENGTH_SHORT).show();
		        }else if(message.equals("3")){//已经绑定
		        	String error = mJsonObject.getString("error");
		        	Toast.makeText(BangDingZhangHao.this, (error), Toast.LENGTH_SHORT).show();
		        }
				}catch (Exception e) {
					Log.v("song", e.getMessage());
				}
				
				unLoading();
				break;
			// QQ unbind reply: "1" stores an empty QQ id in UserDB and the list. "2", or any parse
			// error, shows the failure toast.
			case GETJSON_UNLOGIN:
				try {
					JSONObject mJsonObject = (JSONObject) msg.obj;
					Log.v("song", "message="+msg.obj);
					String message = mJsonObject.getString("message");
					if(message.equals("1")){//解绑成功
			        	Toast.makeText(BangDingZhangHao.this, (getString(R.string.jiebangsucess)), Toast.LENGTH_SHORT).show();
			        	if (userDb == null) userDb = new UserDB();
			 	    	userDb.openDB(BangDingZhangHao.this);
			 	    	userDb.updateDB_isqq(UID, "");
			    		userDb.closeDB();
			    		isBangding[0] = "";
						if(adapter!=null)adapter.notifyDataSetChanged();
					}else if(message.equals("2")){//解绑失败
			        	Toast.makeText(BangDingZhangHao.this, (getString(R.string.jiebangfailed)), Toast.LENGTH_SHORT).show();
			        }
					
				}catch (Exception e) {
					Toast.makeText(BangDingZhangHao.this, (getString(R.string.jiebangfailed)), Toast.LENGTH_SHORT).show();
				}
				
				unLoading();
				break;
				
			// Handled like the QQ bind reply, but for Weibo: sinaid goes to updateDB_issina and
			// isBangding[1].
			case GETJSON_SINA:
				Log.v("song", "-------------GETJSON_Login-------sina-------");
				try {
				JSONObject mJsonObject = (JSONObject) msg.obj;
				Log.v("song", "message="+msg.obj);
				String message = mJsonObject.getString("message");
				
				if(message.equals("1")){//绑定成功
		        	Toast.makeText(BangDingZhangHao.this, (getString(R.string.bangdsucess)), Toast.LENGTH_SHORT).show();
		        	if (userDb == null) userDb = new UserDB();
			    	userDb.openDB(BangDingZhangHao.this);
			    	userDb.updateDB_issina(UID, sinaid);
			    	userDb.closeDB();
			    	isBangding[1] = sinaid;
					if(adapter!=null)adapter.notifyDataSetChanged();
				}else if(message.equals("2")){//绑定失败
		        	Toast.makeText(BangDingZhangHao.this, (getString(R.string.bangdfailed)), Toast.LENGTH_SHORT).show();
		        }else if(message.equals("3")){//已经绑定
		        	String error = mJsonObject.getString("error");
		        	Toast.makeText(BangDingZhangHao.this, (error), Toast.LENGTH_SHORT).show();
		        }
				}catch (Exception e) {
					Log.v("song", e.getMessage());
				}
				
				unLoading();
				break;	
			// Weibo unbind reply, like the QQ one but on index 1 and updateDB_issina.
			case GETJSON_SINAUNLOGIN:
				try {
					JSONObject mJsonObject = (JSONObject) msg.obj;
					Log.v("song", "message="+msg.obj);
					String message = mJsonObject.getString("message");
					if(message.equals("1")){//解绑成功
			        	Toast.makeText(BangDingZhangHao.this, (getString(R.string.jiebangsucess)), Toast.LENGTH_SHORT).show();
			        	if (userDb == null) userDb = new UserDB();
			 	    	userDb.openDB(BangDingZhangHao.this);
			 	    	userDb.updateDB_issina(UID, "");
			    		userDb.closeDB();
			    		isBangding[1] = "";
						if(adapter!=null)adapter.notifyDataSetChanged();
					}else if(message.equals("2")){//解绑失败
			        	Toast.makeText(BangDingZhangHao.this, (getString(R.string.jiebangfailed)), Toast.LENGTH_SHORT).show();
			        }
					
				}catch (Exception e) {
					Toast.makeText(BangDingZhangHao.this, (getString(R.string.jiebangfailed)), Toast.LENGTH_SHORT).show();
				}
				
				unLoading();
				break;	
				
				
			// Starts the QQ login, and on completion the "openid" value becomes qqid and is sent
			// by qq_Login. A JSONException there is only printed and no request is sent. Cancel
			// reaches BaseUiListener.onCancel, which calls unLoading.
			case QQLOGIN://QQ 登陆
				BaseUiListener requestListener = new BaseUiListener() {
					@Override
					protected void doComplete(JSONObject values) {
						try {
							qqid = values.getString("openid");
							qq_Login(qqid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				
				mTencent.loginWithOEM(BangDingZhangHao.this, "all", requestListener,
				"10000144", "10000144", "xxxx");
				break;
			case QQLOGINOUT://QQ 离线
				unQQLogin();
				
				break;
				
			case SINALOGIN://新浪 登陆
				// A new SsoHandler is built on each tap and kept in mSsoHandler, because
				// onActivityResult must forward the SSO result to it before AuthListener runs.
				mSsoHandler = new SsoHandler(BangDingZhangHao.this, mWeiboAuth);
		        mSsoHandler.authorize(new AuthListener());
				break;
			case SINALOGINOUT://新浪 离线
				unSiNaLoginOut();
				break;
				
			// Phone binding and unbinding both open PhoneBangDing with request code 101 and differ
			// only in the title and hint extras. The intent guard stops a second screen from
			// opening before the result returns.
			case PHONELOGIN:
				if (intent == null) {
					intent = new Intent(BangDingZhangHao.this, PhoneBangDing.class);
					intent.putExtra("title", getResources().getString(R.string.phonebangding_title));
					intent.putExtra("hint", getResources().getString(R.string.inputyourphone_hint));
					startActivityForResult(intent,101);
				}
				
				break;
			case PHONELOGINOUT:
				if (intent == null) {
					intent = new Intent(BangDingZhangHao.this, PhoneBangDing.class);
					intent.putExtra("title", getResources().getString(R.string.phonebangding_title2));
					intent.putExtra("hint", getResources().getString(R.string.inputyourphone_hint1));
					startActivityForResult(intent,101);
				}
				break;
				
			}
		}
		
	};
	
	/**
	 * QQ SDK listener: onComplete casts the response to JSONObject and passes it to doComplete,
	 * which does nothing unless overridden, as the QQLOGIN case does.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject)response);
		}
		
		protected void doComplete(JSONObject values) {
			
		}

		@Override
		public void onError(UiError e) {
			// An error shows a toast and closes the Util dialog but does not call unLoading,
			// unlike onCancel.
			Util.toastMessage(BangDingZhangHao.this, "onError: " + e.errorDetail);
			Util.dismissDialog();
		}

		@Override
		public void onCancel() {
			Util.toastMessage(BangDingZhangHao.this, "onCancel: ");
			Util.dismissDialog();
			unLoading();
		}
	}
	
	/**
	 * Cancels each running task and nulls its field, drops the intent guard and resets the id
	 * flags, so every button and back work again afterwards. Each step checks for null first, so
	 * with nothing running only the resets take effect.
	 */
	private void unLoading() {
		if (bd_task != null) {
			bd_task.cancel(true);
			bd_task = null;
		}  if (unbd_task != null) {
			unbd_task.cancel(true);
			unbd_task = null;
		}  if (sina_task != null) {
			sina_task.cancel(true);
			sina_task = null;
		}  if (unsina_task != null) {
			unsina_task.cancel(true);
			unsina_task = null;
		}  if (intent != null) {
			intent = null;
		}
		id_sina = 1;
		id_qq = 1;
		id_phone = 1;
	}

	/**
	 * Sends the QQ bind request to userBound.php with type=1. For example, UID "42", WID "7" and
	 * id "abc" give the query "uid=42&wid=7&id=abc&type=1". The task gets myHandler, whose
	 * GETJSON_Login case handles the QQ bind reply.
	 */
	private void qq_Login(String id){
		if (bd_task == null) {
			bd_task = new BangDingTask(this, myHandler, 
					"uid="+UID+"&wid="+WID +"&id="+id+"&type=1");
			bd_task.execute(new String[] { SERVERURL + "newapi/userBound.php?" });
			Log.v("song", "uid="+UID+"&wid="+WID +"&id="+id+"&type=1");
			Log.v("song", SERVERURL + "newapi/userBound.php?");
		}
	}	
	/**
	 * Unbinding sends no account id; type=1 tells unbundling.php which binding to drop.
	 */
	private void unQQLogin(){
		if (unbd_task == null) {
			unbd_task = new UnBangDingTask(this, myHandler, 
					"uid="+UID+"&wid="+WID +"&type=1");
			unbd_task.execute(new String[] { SERVERURL + "newapi/unbundling.php?" });
		}
	}
	/**
	 * Weibo bind uses the same endpoint as QQ, but with type=2 and its own task field, so a QQ
	 * request and a Weibo request can run at the same time.
	 */
	private void siNaLogin(String id){
		if (sina_task == null) {
			sina_task = new BangDing_sinaTask(this, myHandler, 
					"uid="+UID+"&wid="+WID +"&id="+id+"&type=2");
			sina_task.execute(new String[] { SERVERURL + "newapi/userBound.php?" });
			Log.v("song", "uid="+UID+"&wid="+WID +"&id="+id+"&type=1");
			Log.v("song", SERVERURL + "newapi/userBound.php?");
		}
	}
	/**
	 * Weibo unbind, sent as type=2 to the same unbundling endpoint as QQ.
	 */
	private void unSiNaLoginOut(){
		if (unsina_task == null) {
			unsina_task = new UnBangDing_sinaTask(this, myHandler, 
					"uid="+UID+"&wid="+WID +"&type=2");
			unsina_task.execute(new String[] { SERVERURL + "newapi/unbundling.php?" });
		}
	}
	
	/**
	 * Cancels any task still running when the activity goes away.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unLoading();
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bangdingzhanghao);
		title = getResources().getStringArray(R.array.zhanghao);
		stitle  = getResources().getStringArray(R.array.zhanghao_eng);
		
		UID = CS.getSaveString(this, "SAVE_PERSON_UID", "");
		WID = getResources().getString(R.string.app_building_wedding_id);
		SERVERURL = getResources().getString(R.string.app_url);
		
		title_textview = (TextView) findViewById(R.id.textView1);
		title_textview.setText(getIntent().getStringExtra("title"));
		listview = (ListView) findViewById(R.id.listview);
		listview.setDivider(null);
		if (userDb == null) userDb = new UserDB();
		userDb.openDB(this);
		userDb.queryDB(UID);
		// The row for UID is read right after moveToFirst. Columns 5, 6 and 4 fill isBangding 0, 1
		// and 2, so the list shows QQ, Weibo and then phone state.
		userDb.cursor.moveToFirst();
		isBangding[0] = userDb.cursor.getString(5);
		isBangding[1] = userDb.cursor.getString(6);
		isBangding[2] = userDb.cursor.getString(4);
		userDb.closeCursor();
		userDb.closeDB();
		
		// The adapter gets this array and myHandler, and later in-place edits are followed by
		// notifyDataSetChanged.
		adapter = new BangDingZhangHaoListViewAdapter(this, title, stitle, isBangding, myHandler);
		listview.setAdapter(adapter);
		
		/* 
		 * QQ
		 */
		mAppid = getResources().getString(R.string.qqappid);
		// The QQ SDK instance is created once here and reused by every QQLOGIN.
		mTencent = Tencent.createInstance(mAppid, this);
		
		/*
		 *  新浪
		 */
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",  
			    "https://openapi.baidu.com/social/oauth/2.0/receiver",  
			    "email,direct_messages_read,direct_messages_write," 
			    + "friendships_groups_read,friendships_groups_write,"
			    + "statuses_to_me_read,follow_app_official_microblog,"  
			    + "invitation_write");  
	}
	
	/**
	 * Layout back button, with the same rule as the back key: it finishes with result code 1000
	 * and an empty intent only when no phone screen is open.
	 */
	public void onBack(View v) {
		if (intent == null) {
			intent = new Intent();
			setResult(1000, intent);
			finish();
		}
	}
	
	 @Override  
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        super.onActivityResult(requestCode, resultCode, data);  
	        // A result code of 0 (cancelled, the phone screen ended without answering) brings no
	        // data; the intent guard is still cleared, so the buttons and the back key work again.
	        if (resultCode != RESULT_CANCELED) {
	        	switch (requestCode) {
				case 101:
					// A verified result has "isYanzheng" equal to "1"; its "phone" extra then goes
					// into isBangding[2]. Nothing is written to UserDB here.
					if (data.getStringExtra("isYanzheng").equals("1")) {
						isBangding[2] = data.getStringExtra("phone");
						Log.v("song", "isBangding[2]="+isBangding[2]);
						if(adapter!=null)adapter.notifyDataSetChanged();
					}
					// unLoading runs for every non-cancelled 101 result so that the intent guard
					// is released.
					unLoading();
					break;
				}
        	} else if (requestCode == 101) {
        		unLoading();
        	}
	        // SSO 授权回调  
	        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults  
	        if (mSsoHandler != null) {  
	            // Every result is forwarded, not only SSO ones; the SSO handler then calls
	            // AuthListener.
	            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);  
	        }  
	    }  

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // A back press finishes with result 1000 only when no guard is held. The method returns
		 // false for every key.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if (intent == null) {
					intent = new Intent();
					setResult(1000, intent);
					finish();
			 }
		 }
		return false;
	 }

	 /*
	  * 新浪相关
	  */
	 /** 
	     * 微博认证授权回调类。 
	     * 1. SSO 授权时，需要在 onActivityResult 中调用 {@link SsoHandler#authorizeCallBack} 后， 
	     *    该回调才会被执行。 
	     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。 
	     */  
	    class AuthListener implements WeiboAuthListener {  
	  
	        /**
	         * Runs once the SSO result has been forwarded. A valid token is saved with
	         * AccessTokenKeeper and used to fetch the user through UsersAPI.show, whose reply goes
	         * to mListener. An invalid token only shows a toast, without calling unLoading.
	         */
	        @Override  
	        public void onComplete(Bundle values) {  
	        	Log.v("song", "------------onComplete-----------");
	            // 从 Bundle 中解析 Token  
	            mAccessToken = Oauth2AccessToken.parseAccessToken(values);  
	            if (mAccessToken.isSessionValid()) {  
	            	Log.v("song", "------------onComplete--111---------");
	                // 保存 Token 到 SharedPreferences  
	                AccessTokenKeeper.writeAccessToken(BangDingZhangHao.this, mAccessToken);  
	                if (mAccessToken != null && mAccessToken.isSessionValid()) {  
	                    // The token's uid must parse as a long, for example "12345" gives 12345L.
	                    long uid = Long.parseLong(mAccessToken.getUid());  
	                    mUsersAPI = new UsersAPI(mAccessToken);  
	                    mUsersAPI.show(uid, mListener);  
	                }  
	            } else {  
	            	Log.v("song", "------------onComplete-222---------");
	                String message = getString(R.string.weibosdk_demo_toast_auth_failed);  
	                Toast.makeText(BangDingZhangHao.this, message, Toast.LENGTH_LONG).show();  
	                
	            }  
	        }  
	  
	        @Override  
	        public void onCancel() {  
	        	// Cancel and SDK exceptions both release the guards through unLoading.
	        	Toast.makeText(BangDingZhangHao.this,  R.string.weibosdk_demo_toast_auth_canceled,  
	                    Toast.LENGTH_LONG).show();  
	        	unLoading();
	        }  
	  
	        @Override  
	        public void onWeiboException(WeiboException e) {  
	        	Toast.makeText(BangDingZhangHao.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();  
	        	unLoading();
	        }  
	    }  
	  
	    /** 
	     * 微博 OpenAPI 回调接口。 
	     */  
	    private RequestListener mListener = new RequestListener() {
			@Override
			public void onComplete(String response) {
				// An empty response is ignored, and unLoading is not called for it.
				if (!TextUtils.isEmpty(response)) {
					Log.v("song", "------------mListener---------");
					User user = User.parse(response);
					
		            // The parsed User id is used first. If User.parse returns null, the response
		            // is read as a JSON array and the id of its last element is sent:
		            // [{"id":"a"},{"id":"b"}] gives "b", and an empty array sends an empty id.
		            if (user != null) {
		            	Log.v("song", "------------mListener--11111-------");
		            	sinaid = user.id;
		            	Log.v("song", "user.id="+user.id);
		            	siNaLogin(user.id);
		            } else {
		            	try {
		            		String id = "";
							JSONArray arr = new JSONArray(response);
							for(int i = 0; i < arr.length(); i++){
								JSONObject obj = (JSONObject) arr.get(i);
								id = obj.getString("id");
							}
							sinaid = id;
							siNaLogin(id);
							Log.v("song", "------------mListener-2222------"+id);
		            	} catch (JSONException e) {
		            		Log.v("song", "------------mListener-2222------"+e.getMessage());
							e.printStackTrace();
						}
		            }  
		        }  
			}
			@Override
			public void onWeiboException(WeiboException e) {
				// The exception message is parsed as ErrorInfo and shown, and then the guards are
				// released.
				ErrorInfo info = ErrorInfo.parse(e.getMessage());
	            Toast.makeText(BangDingZhangHao.this, info.toString(), Toast.LENGTH_LONG).show();  
	        	unLoading();
			}
	    };
}
