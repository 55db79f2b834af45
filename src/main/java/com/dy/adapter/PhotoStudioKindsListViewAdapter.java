/*
 * Feeds a list with exactly one row that shows photoStudioName; tapping the row opens
 * WebSiteActivity with url passed as the "url" extra. Both values are fixed at construction, so
 * there is no backing list and getItem ignores position.
 */
package com.dy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.dyapp30.R;
import com.dy.dyapp30.WebSiteActivity;
import com.dy.viewcache.PhotoStudioListView;

public class PhotoStudioKindsListViewAdapter extends BaseAdapter {
//得到Context
private Activity activity;

//创建一个LayoutInflater
private LayoutInflater mInflater;

private String photoStudioName;
private String url;
/**
* 这里为了得到Activity的Context
* @param activity
* @param photoStudioName
* @param url
*/
public PhotoStudioKindsListViewAdapter(Activity activity, String photoStudioName, String url)
{
	this.activity = activity;
	this.mInflater = LayoutInflater.from(this.activity);
	this.photoStudioName = photoStudioName;
	this.url = url;
}
/**
* ListView只有一项
*/
public int getCount() {
// Fixed at one, so getItem returns the studio name whatever index is passed.
return 1;
}
public Object getItem(int position) {
return photoStudioName;
}
public long getItemId(int position) {
return position;
}


/**
* convertView参数表示改View对象为空，那么系统默认填充null
* parent指定了这些生成的View对象属于哪一个父控件
*/
public View getView(final int position, View convertView, ViewGroup parent) {
PhotoStudioListView viewCache_pslv;

if(convertView == null)
{
//得到列表项布局界面(R.layout.mainright_listview_item)
convertView = mInflater.inflate(R.layout.mainright_listview_item, null);
//根据布局里面的组件id，创建并填充ViewCache对象(ViewCache是一个自定义的类)
viewCache_pslv = new PhotoStudioListView(convertView);
//存储数据，每次重用convertView，它就会帮我们自动存储
convertView.setTag(viewCache_pslv);

}
else
{
//每次重用convertView，它就会帮我们自动填充ViewCache对象
viewCache_pslv = (PhotoStudioListView)convertView.getTag();

}

//填充影楼名称
viewCache_pslv.getText_TextView().setText(photoStudioName);

//点击后打开网页
viewCache_pslv.getRoot().setOnClickListener(new View.OnClickListener()
{
public void onClick(View v)
{
	// The url is passed as given, and because finish is not called, this activity stays open
	// beneath the web page.
	Intent intent = new Intent(activity, WebSiteActivity.class);
	intent.putExtra("url", url);
	activity.startActivity(intent);
}

});
//返回转型为绘制在屏幕上的View对象
return convertView;
}
}
