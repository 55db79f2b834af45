/*
 * Lists the entries of the settingcenter array through a SettingCenterListView holder and routes
 * each tap by position. Positions 0, 1 and 2 open BangDingZhangHao, RuanJianShengJi and
 * XiangceAndFilmSet through the parent activity for a result, and position 3 shows a logout
 * confirmation dialog. activity.set_id marks a row as busy, so repeated taps do not act twice.
 */
package com.dy.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.jpush.android.api.JPushInterface;

import com.dy.dyapp30.BangDingZhangHao;
import com.dy.dyapp30.LoadingActivity;
import com.dy.dyapp30.MainLeftActivity;
import com.dy.dyapp30.R;
import com.dy.dyapp30.RuanJianShengJi;
import com.dy.dyapp30.XiangceAndFilmSet;
import com.dy.viewcache.SettingCenterListView;

public class SettingCenterListViewAdapter extends BaseAdapter {
//得到Context
private MainLeftActivity activity;
/**
 * Shared by every row's listener and reassigned on each tap, including inside the logout dialog.
 */
private Intent intent;

//创建一个LayoutInflater
private LayoutInflater mInflater;
private String[] settingcenter;
/**
 * Row positions in the order of settingcenter; a tap on any other position only marks that row
 * busy.
 */
private final int BANGDINGZHANGHAO = 0,RUANJIANSHENGJI = 1,WEIDIANYINGSHEZHI = 2,LOGINOUT = 3;
/**
* 这里为了得到Activity的Context
* @param activity
* @param settingcenter
*/
public SettingCenterListViewAdapter(MainLeftActivity activity, String[] settingcenter)
{
	this.activity = activity;
	this.mInflater = LayoutInflater.from(this.activity);
	this.settingcenter = settingcenter;
}
/**
* 得到ListView数组的长度，基本上数组有多长，ListView就有多长
*/
public int getCount() {
return settingcenter.length;
}
public Object getItem(int position) {
return settingcenter[position];
}
public long getItemId(int position) {
return position;
}


/**
* convertView参数表示改View对象为空，那么系统默认填充null
* parent指定了这些生成的View对象属于哪一个父控件
*/
public View getView(final int position, View convertView, ViewGroup parent) {
SettingCenterListView viewCache_sclv;

final int ps = position;
if(convertView == null)
{
//得到设置中心布局界面(R.layout.settingcenter_item)
convertView = mInflater.inflate(R.layout.settingcenter_item, null);
//根据布局里面的组件id，创建并填充ViewCache对象(ViewCache是一个自定义的类)
viewCache_sclv = new SettingCenterListView(convertView);
//存储数据，每次重用convertView，它就会帮我们自动存储
convertView.setTag(viewCache_sclv);

}
else
{
//每次重用convertView，它就会帮我们自动填充ViewCache对象
viewCache_sclv = (SettingCenterListView)convertView.getTag();

}

//填充设置项的文本
viewCache_sclv.getText_TextView().setText(settingcenter[ps]);
//为每个设置项设置监听器，依次为绑定账号、软件升级、微电影设置、退出登录
viewCache_sclv.getRoot().setOnClickListener(new View.OnClickListener()
{
public void onClick(View v)
{
	// A value of 2 means the row is already being handled. Tapping row 1 sets set_id[1] to 2 and
	// opens RuanJianShengJi; later taps on that row do nothing until set_id[1] changes.
	if(activity.set_id[ps] != 2)
	{
		activity.set_id[ps] = 2;
		switch(ps)
		{
		case BANGDINGZHANGHAO:
			intent = new Intent(activity, BangDingZhangHao.class);
			intent.putExtra("title", settingcenter[ps]);
			// Started through the parent activity with request code 1000, so the result is
			// delivered to the parent and not to this activity.
			activity.getParent().startActivityForResult(intent, 1000);
		break;
		case RUANJIANSHENGJI:
			intent = new Intent(activity, RuanJianShengJi.class);
			intent.putExtra("title", settingcenter[ps]);
			activity.getParent().startActivityForResult(intent, 1000);
		break;
		case WEIDIANYINGSHEZHI:
			intent = new Intent(activity, XiangceAndFilmSet.class);
			intent.putExtra("title", settingcenter[ps]);
			activity.getParent().startActivityForResult(intent, 1000);
		break;
		case LOGINOUT:
			activity.builder.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.loginout_title)
			.setMessage(R.string.loginout_str)
			.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling resets the flag to 1 so the logout row can be tapped again.
					activity.set_id[ps] = 1;
				}}
			).setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					// commit writes synchronously, so the cleared uid is stored before
					// LoadingActivity starts.
					PreferenceManager.getDefaultSharedPreferences(activity).edit()
					.putString("SAVE_PERSON_UID", "")
					.commit();
					intent = new Intent(activity, LoadingActivity.class);
					// An empty alias and null tags are sent with activity as the result callback,
					// so MainLeftActivity must implement JPush's TagAliasCallback.
					JPushInterface.setAliasAndTags(activity,
							"",
							null,
							activity);
					activity.startActivity(intent);
					activity.finish();
				}}
			).show();
		break;
		default:
		break;
		}
	}
}

});
//返回转型为绘制在屏幕上的View对象
return convertView;
}
}
