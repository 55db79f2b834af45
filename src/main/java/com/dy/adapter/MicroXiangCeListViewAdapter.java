/*
 * Shows one row per album title and, on a tap, decides whether the album can be opened from local
 * storage. Rows are bound from list_MicroAlbums through the XiangCeListView holder kept in each
 * row's tag. The click handler checks the album's download flag, then counts .png files under the
 * album's folder with getFiles. Only a downloaded album with at least one image starts
 * LoadingActivity and closes this activity; every other case goes back to the owning screen
 * through myHandler.
 */
package com.dy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.bean.MicroAlbumTitle;
import com.dy.common.CS;
import com.dy.dyapp30.LoadingActivity;
import com.dy.dyapp30.R;
import com.dy.viewcache.XiangCeListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MicroXiangCeListViewAdapter extends BaseAdapter {
//得到Context
private Activity activity;

//创建一个LayoutInflater
private LayoutInflater mInflater;

//传递过来的List，用于存储每个相册的标题
List<MicroAlbumTitle> list_MicroAlbums;
/**
 * Receives a message whenever a tapped album cannot be opened; its what is the row position and
 * its arg1 is 1009.
 */
private Handler myHandler;
private String UID;
private String WID;
/**
 * Scratch list rebuilt by every getFiles call, including each recursive one, so it holds only the
 * result of the call that last returned.
 */
private List<File> list_file;
/**
* 这里为了得到Activity的Context
* 声明myHandler的目的主要是为了交互信息
* @param activity
* @param list_MicroAlbums
*/
public MicroXiangCeListViewAdapter(Activity activity, List<MicroAlbumTitle> list_MicroAlbums, Handler myHandler, String UID, String WID)
{
	this.activity = activity;
	this.mInflater = LayoutInflater.from(this.activity);
	this.list_MicroAlbums = list_MicroAlbums;
	this.myHandler = myHandler;
	this.UID = UID;
	this.WID = WID;
}
/**
* 得到ListView数组的长度，基本上数组有多长，ListView就有多长
*/
public int getCount() {
return list_MicroAlbums.size();
}
public Object getItem(int position) {
return list_MicroAlbums.get(position);
}
public long getItemId(int position) {
return position;
}
//统计目录下的png文件数量
private int getFiles(String Path)
{
	list_file = new ArrayList< File >();      
	int i = 0;      
	try
	{                       
	File f = new File(Path);                
	File[] files = f.listFiles();          
	Log.v("song", "files.length=" + files.length);
	if(files.length > 0)
	{             
		for (; i < files.length; i++)
		{                        
			if (files[i].isDirectory())
			{      
			// The call starts its own list; its pngs join the ones found so far.
			List<File> found = list_file;
			getFiles((files[i].getAbsolutePath()));                       
			found.addAll(list_file);
			list_file = found;
			}    
			else
			{      
			String fileName = files[i].getAbsolutePath();                  
			// The match is on the absolute path and is case-sensitive, so a file ending in ".PNG"
			// is not counted.
			if (fileName.endsWith(".png"))         
			list_file.add(files[i]);              
			}           
		}        
	}                    
	} catch (Exception e)
	{            
	}                   
	return list_file.size();
}
/**
* convertView参数表示改View对象为空，那么系统默认填充null
* parent指定了这些生成的View对象属于哪一个父控件
*/
public View getView(final int position, View convertView, ViewGroup parent) {
XiangCeListView viewCache_xclv;
final int ps = position;
if(convertView == null)
{
//得到相册列表项布局界面(R.layout.microalbum_item)
convertView = mInflater.inflate(R.layout.microalbum_item, null);
//根据布局里面的组件id，创建并填充ViewCache对象(ViewCache是一个自定义的类)
viewCache_xclv = new XiangCeListView(convertView);
//存储数据，每次重用convertView，它就会帮我们自动存储
convertView.setTag(viewCache_xclv);
}
else
{
//每次重用convertView，它就会帮我们自动填充ViewCache对象
viewCache_xclv = (XiangCeListView)convertView.getTag();
}
//填充相册界面的文本
viewCache_xclv.getText_TextView().setText(list_MicroAlbums.get(ps).getTitle());
viewCache_xclv.getSText_TextView().setText(list_MicroAlbums.get(ps).getSmallTitle());
//为每个相册设置监听器
viewCache_xclv.getRoot().setOnClickListener(new View.OnClickListener()
{
public void onClick(View v)
{
	Log.v("song", "titleid=" + Integer.valueOf(list_MicroAlbums.get(ps).getId()));
	if(list_MicroAlbums.get(ps).getIsDownLoad().equals("1"))
	{
		// The folder is SD path + WID + albums_firstpath_1 + UID + albums_firstpath_2 + "/" +
		// album id, so for album id 7 it ends in "/7". A png anywhere below it is enough.
		if(getFiles(CS.getSDPath(activity) + WID + CS.albums_firstpath_1 + UID + CS.albums_firstpath_2 + "/" + list_MicroAlbums.get(ps).getId()) > 0)
		{
			Intent intent = new Intent(activity, LoadingActivity.class);
			intent.putExtra("titleid", Integer.valueOf(list_MicroAlbums.get(ps).getId()));
			intent.putExtra("introfromalbum", 1);			intent.putExtra("title", list_MicroAlbums.get(ps).getTitle());
			intent.putExtra("stitle", list_MicroAlbums.get(ps).getSmallTitle());
			activity.startActivity(intent);
			activity.finish();
		}
		else
		{
			// Reached when the album is flagged as downloaded but holds no png. The same message
			// is sent in the branch below, so the handler cannot tell the two cases apart.
			Message ms = new Message();
			ms.what = ps;
			Log.v("song", "ms.what=" + ms.what);
			ms.arg1 = 1009;
			myHandler.sendMessage(ms);
		}
	}
	else
	{
		Message ms = new Message();
		ms.what = ps;
		Log.v("song", "ms.what=" + ms.what);
		ms.arg1 = 1009;
		myHandler.sendMessage(ms);
	}
}

});
//返回转型为绘制在屏幕上的View对象
return convertView;
}
}
