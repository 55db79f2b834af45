/*
 * Backs the image-picking grid of SelectShareImages, with one cell per image id or file path held
 * on that activity. titleid chooses the source: -1 uses activity.img_id and any other value uses
 * activity.path, both for the cell count and for decoding each thumbnail. isShow holds a 0/1
 * selected flag per cell. A tap flips that flag, appends a selection record to the activity's
 * list_make when selecting, and reports the change to myHandler.
 */
package com.dy.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.bean.MicroMakeSelect;
import com.dy.common.CS;
import com.dy.dyapp30.R;
import com.dy.dyapp30.SelectShareImages;
import com.dy.viewcache.MicroMakeGridView;

import java.util.ArrayList;

public class SelectShareImageGridViewAdapter extends BaseAdapter {
//得到Context
private SelectShareImages activity;

//创建一个LayoutInflater
private LayoutInflater mInflater;
/**
 * One entry per cell, all 0 at start, where 1 means selected; its length sets getCount.
 */
private int[] isShow;
private Handler myHandler;
private int titleid;
/**
 * Shared by every getView call and overwritten each time, so it holds only the thumbnail decoded
 * last.
 */
private Bitmap newbit;
/**
* 这里为了得到Activity的Context
* 声明myHandler的目的主要是为了交互信息
* @param activity
* @param myHandler
* @param titleid
*/
public SelectShareImageGridViewAdapter(SelectShareImages activity, Handler myHandler, int titleid)
{
	this.activity = activity;
	this.mInflater = LayoutInflater.from(this.activity);
	this.titleid = titleid;
	if(titleid == -1)
		this.isShow = new int[activity.img_id.length];
	else
		this.isShow = new int[activity.path.length];
	this.myHandler = myHandler;
}
/**
* 得到GridView数组的长度，基本上数组有多长，GridView就有多长
*/
public int getCount() {
return isShow.length;
}
public Object getItem(int position) {
return isShow[position];
}
public long getItemId(int position) {
return position;
}


/**
* convertView参数表示改View对象为空，那么系统默认填充null
* parent指定了这些生成的View对象属于哪一个父控件
*/
public View getView(final int position, View convertView, ViewGroup parent) {
MicroMakeGridView viewCache_mmgv;
final int ps = position;
if(convertView == null)
{
//得到图片布局界面(R.layout.gridview_item)
convertView = mInflater.inflate(R.layout.gridview_item, null);
//根据布局里面的组件id，创建并填充ViewCache对象(ViewCache是一个自定义的类)
viewCache_mmgv = new MicroMakeGridView(convertView);
//存储数据，每次重用convertView，它就会帮我们自动存储
convertView.setTag(viewCache_mmgv);

}
else
{
//每次重用convertView，它就会帮我们自动填充ViewCache对象
viewCache_mmgv = (MicroMakeGridView)convertView.getTag();

}
try {
	
	// Thumbnails are decoded square, activity.w on each side. A decoding exception or a null
	// thumbnail leaves the cell empty, not with a recycled cell's picture.
	if(titleid == -1)
		newbit = CS.getImageThumbnail_id(activity, activity.img_id[ps], activity.w, activity.w);
	else
		newbit = CS.getImageThumbnail(activity.path[ps], activity.w, activity.w);
} catch (Exception e) {
	newbit = null;
}
viewCache_mmgv.getImage_ImageView().setImageBitmap(newbit);

// Only on a display exactly 540 pixels wide is the marker image replaced with select1; otherwise
// the layout's own image stays.
if(activity.dm.widthPixels == 540)
	viewCache_mmgv.getselect_ImageView().setImageResource(R.drawable.select1);

// Visibility is set on every bind, so a recycled cell never shows a marker left over from another
// position.
if(isShow[ps] == 1)
	viewCache_mmgv.getselect_ImageView().setVisibility(View.VISIBLE);
else
	viewCache_mmgv.getselect_ImageView().setVisibility(View.GONE);

// Captured so the listener changes the marker of the cell it was bound with.
final MicroMakeGridView holder = viewCache_mmgv;
//点击切换图片的选中状态
viewCache_mmgv.getRoot().setOnClickListener(new View.OnClickListener()
{
public void onClick(View v)
{
	Log.v("song", "ps == " + ps);
	if(isShow[ps] == 0)
	{
		holder.getselect_ImageView().setVisibility(View.VISIBLE);
		if(activity.list_make == null)
		{
			activity.list_make = new ArrayList<MicroMakeSelect>();
		}
		// Ids come from activity.select_id, which rises by one per selection, so tapping cells 4
		// then 2 records ids n and n+1. The url is set only for path-based images.
		MicroMakeSelect mms = new MicroMakeSelect();
		mms.setId(activity.select_id);
		mms.setPosition(ps);
		if(titleid != -1)
			mms.setUrl(activity.path[ps]);
		mms.setWeburl(activity.path_weburl[ps]);
		activity.list_make.add(mms);
		activity.select_id++;
		Message ms = new Message();
		ms.what = ps;
		ms.arg1 = 1000;
		isShow[ps] = 1;
		myHandler.sendMessage(ms);
	}
	else
	{
		// Deselecting clears the flag, hides the marker and sends 1001 with the position;
		// list_make is not changed here.
		holder.getselect_ImageView().setVisibility(View.GONE);
		Message ms = new Message();
		ms.what = ps;
		ms.arg1 = 1001;
		isShow[ps] = 0;
		myHandler.sendMessage(ms);
	}
}

});
//返回转型为绘制在屏幕上的View对象
return convertView;
}
}
