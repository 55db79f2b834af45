/*
 * Share screen whose button handlers only log which one was pressed; onCreate keeps the "url"
 * extra in a field, and the back button finishes the activity.
 */
package com.dy.dyapp30;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class ShareAll extends Activity{

	private String url;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareall);
		
		// Null when the starting Intent carries no "url" extra.
		url	= getIntent().getStringExtra("url");
	}
	
	public void onWechatComment(View v){
		Log.v("song","----------onWechatComment--------------");
	}
	public void onWechat(View v){
		Log.v("song","----------onWechat--------------");
	}
	public void onSina(View v){
		Log.v("song","----------onSina--------------");
	}
	public void onQQ(View v){
		Log.v("song","----------onQQ--------------");
	}
	public void onQQZone(View v){
		Log.v("song","----------onQQZone--------------");
	}
	public void onMessage(View v){
		Log.v("song","----------onMessage--------------");
	}
	public void onEmail(View v){
		Log.v("song","----------onMessage--------------");
	}
	
	public void onBack(View v){
		finish();
	}
}
