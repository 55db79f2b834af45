/*
 * Shows a launch screen that either offers login or plays a looping slideshow of album images,
 * falling back to three bundled drawables when no album is set or the album has no image files.
 * The slideshow chains three animations whose end listeners start the next one and finally advance
 * to the next image, so it loops until the activity ends. Weibo SSO and QQ login each yield a user
 * id that LoginTask posts to userLogin.php; the reply reaches MyHandler, which stores the user and
 * studio rows, saves the uid, sets a JPush alias and switches to the slideshow. Phone login goes
 * through the Login activity and returns here via request code 101. onNext either returns result
 * 101to the caller (friend entry) or opens MainActivity with the album id, title and image paths.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dy.common.CS;
import com.dy.db.MicroAlbumsImagesDB;
import com.dy.db.PhotoStudioDB;
import com.dy.db.UserDB;
import com.dy.qq.Util;
import com.dy.sina.AccessTokenKeeper;
import com.dy.task.LoginTask;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TagAliasCallback so the activity itself can be passed to
 * JPushInterface.setAliasAndTags; the gotResult at the end ignores the outcome.
 */
public class LoadingActivity extends Activity implements TagAliasCallback{
	private LinearLayout addview;
	private ImageView imageView;
	private View view_shouye;
	private View view_login;
	private Animation mFadeIn;
	private Animation mFadeInScale ;
	private Animation mFadeOut ;
	private DisplayMetrics dm;
	private String UID;
	private int titleid=-1;
	private String WID;
	private String titleName;
	private String sTitle;
	private TextView smalltitle,title;
	private MicroAlbumsImagesDB microDB;
	private PhotoStudioDB photosDb;
	private UserDB userDb;
	private LoginTask loginTask;
	private Handler myHandler;
	/**
	 * MyHandler compares msg.arg1 against these three codes; any other value falls through the
	 * switch and is ignored.
	 */
	private final int GETJSON=3005;
	private final int ERRORINCONNECT=3013;	
	private final int TIMEOUTCONNECT=3014;
	private String SERVERURL;
	/** 微博认证授权回调类 */
	private SsoHandler mSsoHandler;
	/**
	 * Fallback frames used whenever titleid is -1; size is then set to 3 so img_position cycles 0,
	 * 1, 2.
	 */
	private int[] default_id={R.drawable.i1,R.drawable.i2,R.drawable.i3};
	private UsersAPI mUsersAPI;
	private WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken=null;
	/**
	 * Set from the "intofromfriends" extra; when 1, onNext returns a result instead of opening
	 * MainActivity.
	 */
	private int introFromFriends=0;
	//判断从哪个地方点击过来的
	private int introfromalbum=0;
    private Intent intent;
	public String mAppid;
	//qq
	  private Tencent mTencent;
	/**
	 * Clearing the field matters: onQQ and mListener only start a login while loginTask is null,
	 * so leaving a finished task here would block every later login attempt.
	 */
	private void unLoginTask() {
		if(loginTask!=null){
			loginTask.cancel(true);
			loginTask=null;
		}
	}
	  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		
		Log.v("song","----------------------LoadingActivity--------------------------");
		dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.v("song","dm.widthPixels="+dm.widthPixels);
		Log.v("song","dm.heightPixels="+dm.heightPixels);
		
		addview=(LinearLayout) findViewById(R.id.addview);
		
		// Both panels are inflated up front, but only one is in addview at a time: view_login when
		// no uid is saved, view_shouye otherwise or after a successful login.
		view_login=LayoutInflater.from(this).inflate(R.layout.loading0, null);
		view_shouye=LayoutInflater.from(this).inflate(R.layout.loading1, null);
		
		imageView=(ImageView) view_shouye.findViewById(R.id.img);
		smalltitle=(TextView) view_shouye.findViewById(R.id.textView2);
		title=(TextView) view_shouye.findViewById(R.id.textView1);
		
		myHandler=new MyHandler();
		addview.removeAllViews();
		SERVERURL=getResources().getString(R.string.app_url);
		WID=getResources().getString(R.string.app_building_wedding_id);
		// An empty uid means no one is logged in, which selects the login panel on plain entry.
		UID=CS.getSaveString(this, "SAVE_PERSON_UID", "");
		introFromFriends=getIntent().getIntExtra("intofromfriends", 0);
		introfromalbum=getIntent().getIntExtra("introfromalbum",0);
		initAnim();
		//判断是否从入口进入相册数据
		if(introfromalbum==0&&introFromFriends==0)//从入口进来
		{
			Log.v("song","--------------从入口进入相册----------------");
			// -1 means no album was remembered, so the default drawables are shown.
			titleid=CS.getSaveInt(LoadingActivity.this, "SAVE_ALBUMS_ID", -1);
			titleName=CS.getSaveString(LoadingActivity.this, "SAVE_ALBUMS_NAME","");
			sTitle=CS.getSaveString(LoadingActivity.this, "SAVE_ALBUMS_sNAME","");
			if(UID.equals(""))
				addview.addView(view_login, 0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			else{
				addview.addView(view_shouye, 0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				if(titleid==-1)
				{
					Log.v("song","titleid="+titleid);
					// size must be set before init, because showAuto wraps img_position against it
					// and AnimateandSlideShow indexes default_id with it.
					size=default_id.length;
					titleName="";
					sTitle="";
					init();
					
				}else
				{
					Log.v("song","titleid="+titleid);
					//读取相册图片
					loadFileImages(UID);
				}
				
			}
		}
		else{
			addview.addView(view_shouye, 0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			if(introfromalbum==1)//自己的相册进入
			{
				//自己的相册进入
				Log.v("song","--------------从自己的相册进入---------------");
				titleid=getIntent().getIntExtra("titleid", -1);
				titleName=getIntent().getStringExtra("title");
				sTitle=getIntent().getStringExtra("stitle");
				// Persisting the album choice lets a later plain launch (neither extra set) reopen
				// the same album from these keys.
				PreferenceManager.getDefaultSharedPreferences(this)
	            .edit().putInt("SAVE_ALBUMS_ID", titleid).putString("SAVE_ALBUMS_NAME", titleName).putString("SAVE_ALBUMS_sNAME", sTitle).commit();
				loadFileImages(UID);
				
			}else if(introFromFriends==1)//从朋友的相册进入
			{
				Log.v("song","--------------从朋友的相册进入---------------");
				titleid=getIntent().getIntExtra("titleid", -1);
				titleName=getIntent().getStringExtra("title");
				sTitle=getIntent().getStringExtra("stitle");
				// The friend's id is passed as the uid, so images are read from the friend's
				// folder instead of the current user's.
				loadFileImages(getIntent().getStringExtra("friendid"));
			}
		}
		
		Log.v("song","titleid="+titleid);
		// Titles are hidden in default mode; otherwise each is shown only when non-empty.
		if(titleid==-1){
			smalltitle.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
		}
		else{
			if(sTitle.equals(""))
				smalltitle.setVisibility(View.GONE);
			else{
				smalltitle.setVisibility(View.VISIBLE);
				smalltitle.setText(sTitle);
			}
			if(titleName.equals(""))
				title.setVisibility(View.GONE);
			else{
				title.setVisibility(View.VISIBLE);
				title.setText(titleName);}
		}
		
		// Only used when onSina builds an SsoHandler; the scope string lists the Weibo permissions
		// requested.
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://openapi.baidu.com/social/oauth/2.0/receiver",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		
		mAppid = getResources().getString(R.string.qqappid);
        mTencent = Tencent.createInstance(mAppid, this);
	}
	
	/**
	 * Uses the database row count only as an upper bound: it probes image0.png to image(n-1).png
	 * in the album folder and keeps those that exist. Example: 4 rows with image2.png missing
	 * gives 3 paths and size 3. With no files, size becomes 0 and AnimateandSlideShow switches to
	 * the default drawables.
	 */
	private void loadFileImages(String UID)
	{
		// The database object is created once, with the uid and titleid of the first call, and
		// reused on later calls.
		if(microDB==null)
			microDB=new MicroAlbumsImagesDB(UID,String.valueOf(titleid));
		
		microDB.openDB(LoadingActivity.this);
		microDB.queryDB_Id();
		microDB.cursor.moveToFirst();
		size=microDB.cursor.getCount();
		for(int j=0;j<size;j++)
		{
			File f=new File(CS.getSDPath(LoadingActivity.this)+WID+CS.albums_firstpath_1+UID+CS.albums_firstpath_2+"/"+String.valueOf(titleid)+"/image"+j+".png");
			if(f.exists())
			{
				path.add(f.getAbsolutePath());
			}
		}
		size=path.size();
		// Cursor and database are closed before the slideshow starts, since only path is used from
		// here on.
		microDB.closeCursor();
		microDB.closeDB();
			init();
	}
	private void initAnim() {
		mFadeIn = AnimationUtils.loadAnimation(this, R.anim.guide_welcome_fade_in);
		mFadeInScale = AnimationUtils.loadAnimation(this,R.anim.guide_welcome_fade_in_scale);
		mFadeOut = AnimationUtils.loadAnimation(this, R.anim.guide_welcome_fade_out);
	}
	//记录显示照片的索引
	private int img_position=0;
	private int size=0;
	private List<String> path=new ArrayList<String>();
	//存放背景的bitmap
	private Bitmap bitmap=null;
	/**
	 * Shows the first frame and wires the listener chain that keeps the slideshow running.
	 */
	private void init()
	{
		AnimateandSlideShow();
		setListener();
	}

	/**
	 * Chains fade-in, then fade-in-scale, then fade-out on imageView; the end of fade-out calls
	 * AnimateandSlideShow, which shows the next image and starts fade-in again, forming an endless
	 * loop.
	 */
	private void setListener()
	{
		mFadeIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {	}
			
			@Override
			public void onAnimationRepeat(Animation animation) {	}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.startAnimation(mFadeInScale);
			}
		});
		mFadeInScale.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {	}
			
			@Override
			public void onAnimationRepeat(Animation animation) {	}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.startAnimation(mFadeOut);
			}
		});
		mFadeOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
					AnimateandSlideShow();
			}
		});
	}
	/**
	 * The method calls the animations and slideshow for the images
	 */
	private void AnimateandSlideShow() {
			Log.v("song","size="+size);
			// Default mode: titleid -1 always takes this branch and indexes the three bundled
			// drawables.
			if(titleid==-1){
				imageView.setImageResource(default_id[img_position]);
				titleName="";
				showAuto();
			}
			else if(size>0)
			{
				//图片遍历
				if(introfromalbum==1)
					titleName=CS.getSaveString(LoadingActivity.this, "SAVE_ALBUMS_NAME","");
				// If decoding fails, the previous image stays on screen but the animation and
				// index still advance.
				bitmap=CS.getImage(LoadingActivity.this,path.get(img_position));
				if(bitmap!=null)
					imageView.setImageBitmap(bitmap);
				showAuto();
				
			}else
			{
				// An album with no readable files is switched to default mode for good: titleid -1
				// makes every later call take the first branch, and size 3 keeps the index inside
				// default_id.
				titleid=-1;
				size=default_id.length;
				imageView.setImageResource(default_id[img_position]);
				titleName="";
				showAuto();
			}
	}
	/**
	 * Starts the fade-in on the frame just set, then advances the index with wraparound; with size
	 * 3 it goes 0, 1, 2, 0.
	 */
	private void showAuto()
	{
		imageView.startAnimation(mFadeIn);
		if (img_position < size - 1)
			img_position++;
		else
			img_position = 0;
	}
     @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 comes from onPhone; any result other than cancel is treated as a successful
		// phone login and switches to the slideshow using the saved uid.
		if(resultCode!=RESULT_CANCELED){
			switch (requestCode) {
			case 101:
					addview.removeAllViews();
					addview.addView(view_shouye, 0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
					if(titleid==-1){
						Log.v("song","titleid="+titleid);
						size=default_id.length;
						titleName="";
						init();
						
					}
					else{
						Log.v("song","titleid="+titleid);
					 loadFileImages(CS.getSaveString(LoadingActivity.this, "SAVE_PERSON_UID", ""));	
					}
				break;

			}
			
		}
		
		 /** 微博 Web 授权接口返回，传递给 SsoHandler 对象*/
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}
	/**
	 * 新浪登入
	 */
	public void onSina(View v)
	{
		Log.v("song","-----------onSiNa---------------");
		// Starts Weibo authorization; the outcome arrives in AuthListener.
		mSsoHandler = new SsoHandler(LoadingActivity.this, mWeiboAuth);
        mSsoHandler.authorize(new AuthListener());
	}
	/**
	 * qq登入
	 */
	public void onQQ(View v)
	{
		// On success the QQ openid is posted with type=1; the null check stops a second login
		// while one is still running.
		IUiListener listener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                String openID = "";
				try {
					openID = values.getString("openid");
					if(loginTask==null){
						loginTask=new LoginTask(LoadingActivity.this, myHandler, "wid="+WID+"&id="+openID+"&type=1");
						loginTask.execute(SERVERURL+"newapi/userLogin.php");
					}
					Log.v("song","------------mListener-qq------"+openID);
				} catch (JSONException e) {
					 	Log.v("song","------------mListener-qq------"+e.getMessage());
					e.printStackTrace();
				}
              
            }
        };
		// Opens QQ login; the listener above receives the JSON reply through BaseUiListener.
		mTencent.loginWithOEM(this,"all", listener,"10000144","10000144","xxxx");
	} 
	 public void onPhone(View v)
	    {
	    	intent=new Intent(LoadingActivity.this,Login.class);
	    	// Request code 101 matches the case handled in onActivityResult.
	    	startActivityForResult(intent, 101);
	    	
	    }
	    public void onRegister(View v)
	    {
	    	intent=new Intent(LoadingActivity.this,RegisterActivity.class);
	    	startActivity(intent);
	    }
	    public void onNext(View v)
	    {
	    	
	    	 // Friend entry returns result code 101 to the caller and closes without opening
	    	 // MainActivity.
	    	 if(introFromFriends==1)
		    	{
		    		 Intent resultIntent = new Intent();
		    		 setResult(101, resultIntent);
		    		 finish();
		    	}
	    	 else{
	    		 intent=new Intent(LoadingActivity.this,MainActivity.class);
	    		 intent.putExtra("titleid", titleid);
	    		 intent.putExtra("title",titleName);
	    		 // Image paths are only passed for a real album; in default mode MainActivity gets
	    		 // just the id -1 and an empty title.
	    		 if(titleid!=-1)
	    		 {
	    			 // Copies the list into a String array for the "path" extra.
	    			 String[] path1=new String[path.size()];
	    			 for(int j=0;j<path.size();j++)
	    				 path1[j]=path.get(j);
	    			 intent.putExtra("path", path1);
	    		 }
	    		 startActivity(intent);
	    		 finish();
	    	 }
	    		
	    }
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending login so its result is not delivered to the handler after the activity
		// is gone; the bitmap reference is also dropped.
		unLoginTask();
		if(bitmap!=null){
			bitmap = null;
			
		}
		System.gc();
	}
	
	/**
	 * Handles LoginTask results. On GETJSON the reply uses key "1" as the success flag ("1" means
	 * success), key "2" as the user JSON or, on failure, the message to show, and key "3" as
	 * studio JSON only on success. Any parse error counts as failure with an empty message.
	 */
	class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject mJsonObject;
			String isSucceed="";
			String uData="";
			String pData="";
			switch(msg.arg1){
			case GETJSON:
				Log.v("song","----Login---succeed--------!");
				
				isSucceed="";
				unLoginTask();
					try{
						mJsonObject=(JSONObject)msg.obj;
						Log.v("song","message="+msg.obj);
						isSucceed=mJsonObject.getString("1");
						uData=mJsonObject.getString("2");
						if(isSucceed.equals("1"))
							pData=mJsonObject.getString("3");
					}catch(Exception e){
						isSucceed="0";
						uData="";
					}
					// On success the user row for this uid is deleted and reinserted, the uid is
					// saved, a JPush alias is set, and the studio table is cleared and refilled
					// from pData.
					if(isSucceed.equals("1")){
						CS.refresh_photo = true;
						if(userDb==null)
		            		 userDb=new UserDB();
						 userDb.openDB(LoadingActivity.this);
		            	 if(photosDb==null)
			         		photosDb = new PhotoStudioDB(WID);
		            	 photosDb.openDB(LoadingActivity.this);
						Toast.makeText(LoadingActivity.this, getString(R.string.login_succeed), Toast.LENGTH_SHORT).show();
						try{
							JSONObject jsonObject=new JSONObject(uData);
							userDb.deletedata_item(jsonObject.getString("wedding_uid"));
							userDb.insertData(jsonObject.getString("wedding_uid"), 
									jsonObject.getString("wedding_uname"),
									jsonObject.getString("weeding_img"),
									jsonObject.getString("wedding_phone"),
									jsonObject.getString("wedding_qqLogin"),
									jsonObject.getString("wedding_sinaLogin"));
							userDb.closeDB();
							PreferenceManager.getDefaultSharedPreferences(LoadingActivity.this)
				            .edit().putString("SAVE_PERSON_UID", jsonObject.getString("wedding_uid")).commit();
							String alias=jsonObject.getString("wedding_uid");
							if(!alias.equals("") && alias != null){
								JPushInterface.setAliasAndTags(LoadingActivity.this,
                                 alias, null,
                                 LoadingActivity.this
                               );
							}
							jsonObject=new JSONObject(pData);
							photosDb.deletedata_item();
							photosDb.insertData(jsonObject.getString("wedding_phone")
									, jsonObject.getString("wedding_rname"), 
									jsonObject.getString("wedding_address"), 
									jsonObject.getString("wedding_Coordinates"), 
									jsonObject.getString("wedding_version"), 
									jsonObject.getString("wedding_downUrl"),
									jsonObject.getString("wedding_weddingUrl"));
							photosDb.closeDB();
						}catch(Exception e){
							e.printStackTrace();
							Log.v("song",e.getMessage());
							userDb.closeDB();
							photosDb.closeDB();
						}
					}
					else{
						Toast.makeText(LoadingActivity.this, uData, Toast.LENGTH_SHORT).show();
						// Returning here keeps the login panel on screen so the user can try
						// again.
						return;
					}
				
				addview.removeAllViews();
				addview.addView(view_shouye, 0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				// The saved album id decides between the default drawables and the album's images
				// for the new slideshow.
				titleid=CS.getSaveInt(LoadingActivity.this, "SAVE_ALBUMS_ID", -1);
				if(titleid==-1)
				{
					Log.v("song","titleid="+titleid);
					size=default_id.length;
					titleName="";
					init();
					
				}
				else{
					Log.v("song","titleid="+titleid);
					loadFileImages(CS.getSaveString(LoadingActivity.this, "SAVE_PERSON_UID", ""));		
					Log.v("song","UID="+CS.getSaveString(LoadingActivity.this, "SAVE_PERSON_UID", ""));
				}
				break;
				
			// Both connection error codes show a toast and cancel the task, which clears loginTask
			// so a new attempt can start.
			case ERRORINCONNECT:
				Toast.makeText(LoadingActivity.this, getString(R.string.connectinerror), Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout=false;
				CS.canConnectNetWork=false;
				unLoginTask();
				break;
			case TIMEOUTCONNECT:
				Toast.makeText(LoadingActivity.this, getString(R.string.connecttimeout), Toast.LENGTH_SHORT).show();
				CS.isconnecttimeout=false;
				CS.canConnectNetWork=false;
				unLoginTask();
				break;
			}
		
		}
		
	}
	 /**
     * 登录认证对应的listener。
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
            	User user = User.parse(response);
        		Log.v("song",response);
                if (user != null) {
                	if(loginTask==null){
						loginTask=new LoginTask(LoadingActivity.this, myHandler, "wid="+WID+"&id="+user.id+"&type=2");
						loginTask.execute(SERVERURL+"newapi/userLogin.php");
						Log.v("song","wid="+WID+"&id="+user.id+"&type=2");
					}
                }else{
                	JSONObject jsonObject;
                	String id = "";
                	try {
						JSONArray mJsonArray=new JSONArray(response);
						for(int i=0;i<mJsonArray.length();i++)
						 { 
							 jsonObject= (JSONObject) mJsonArray.get(i);
							 id = jsonObject.getString("id");
						     
						 }
						if(loginTask==null){
							loginTask=new LoginTask(LoadingActivity.this, myHandler, "wid="+WID+"&id="+id+"&type=2");
							loginTask.execute(SERVERURL+"newapi/userLogin.php");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                	
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The exception message is parsed into an ErrorInfo and shown as a long toast.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(LoadingActivity.this, info.toString(), Toast.LENGTH_LONG).show();
        }
    };
    /**
     * 新浪登录认证回调
     */
	class AuthListener implements WeiboAuthListener {
		
		@Override
		public void onComplete(Bundle values) {
			// A valid token is saved, then its uid is parsed as a long to request the user's
			// profile; the reply goes to mListener.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(LoadingActivity.this, mAccessToken);
               
                if(mAccessToken != null && mAccessToken.isSessionValid()){
                	long uid = Long.parseLong(mAccessToken.getUid());
                	mUsersAPI = new UsersAPI(mAccessToken);
                	mUsersAPI.show(uid, mListener);
                }
            } else {
                        // An invalid session shows a failure toast and starts no login.
                        String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                       Toast.makeText(LoadingActivity.this, message, Toast.LENGTH_LONG).show();
            }
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoadingActivity.this, 
                    R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			 Toast.makeText(LoadingActivity.this, 
	                  "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
			
		}
	}
	   /**
	    * Casts every successful QQ reply to JSONObject and hands it to doComplete, which does
	    * nothing here; onQQ overrides it to start the server login.
	    */
	   private class BaseUiListener implements IUiListener {

	        @Override
	        public void onComplete(Object response) {
                doComplete((JSONObject)response);
            }

           protected void doComplete(JSONObject values) {
            }

            /**
             * Errors and cancels show a toast and dismiss any dialog; no login task is started.
             */
            @Override
            public void onError(UiError e) {
                Util.toastMessage(LoadingActivity.this, "onError: " + e.errorDetail);
                Util.dismissDialog();
            }

            @Override
            public void onCancel() {
                Util.toastMessage(LoadingActivity.this, "onCancel: ");
                Util.dismissDialog();
            }
        }

		/**
		 * Required by TagAliasCallback; the JPush alias result is not used.
		 */
		@Override
		public void gotResult(int arg0, String arg1, Set<String> arg2) {
		}
}
